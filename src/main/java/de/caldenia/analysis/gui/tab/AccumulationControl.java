/*
 * Task card that lets the user pick a numeric edge, node or dyad attribute and a result prefix,
 * then hands them to an Accumulation algorithm. initializePanel builds the option items and passes
 * the scope dropdown and the three attribute boxes to affectsOthers. toggleOptionItemsEnabled
 * reads those values to show only the box that matches the scope and to rebuild the prefix.
 * setParameters copies the choices into the algorithm for the working network, and runAlgorithm
 * then only calls doAnalysis, so the algorithm must already have been configured by setParameters.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.networkcentrality.Accumulation;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.DyadAttributeComboBox;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;

public class AccumulationControl extends AbstractAlgorithmTaskCard {

  /**
   * Chooses which kind of attribute is accumulated. toString gives the lowercase label that
   * becomes the first word of the default prefix. The throw after the switch only satisfies the
   * compiler, since every constant returns inside it.
   */
  public enum Scope {
    EDGE, NODE, DYAD;

    @Override
    public String toString() {
      switch(this) {
      case NODE:
        return "node";
      case EDGE:
        return "edge";
      case DYAD:
        return "dyad";
      }
      throw new IllegalArgumentException();
    }
  }

  private final static String SCOPE = "domain";
  private final static String ATTRIBUTE = "attribute";
  private final static String ATTR_PREFIX = "attribute prefix";
  private final static String DIAGONAL = "ignore diagonal of dyad attribute matrix";

  private final Accumulation algorithm;
  private DropdownOptionItem<Scope> scope;
  private EdgeAttributeComboBox edgeAttr;
  private NodeAttributeComboBox nodeAttr;
  private DyadAttributeComboBox dyadAttr;
  private AttributeNameOptionItem prefix;
  private BooleanOptionItem ignoreDiagonal;

  public AccumulationControl(String title, Mediator mediator, Accumulation algorithm) {
    super(title, mediator);
    this.algorithm = algorithm;
  }

  @Override
  public void initializePanel() {
    scope = new DropdownOptionItem<Scope>(Scope.values());
    edgeAttr = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
    nodeAttr = new NodeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
    dyadAttr = new DyadAttributeComboBox(AttributeStructure.AttributeCategory.Number);
    prefix = new AttributeNameOptionItem(AttributeStructure.AttributeScope.NODE);
    ignoreDiagonal = new BooleanOptionItem();

    // Node scope is preselected, and the diagonal of a dyad matrix is ignored by default.
    ignoreDiagonal.setValue(true);
    scope.setValue(Scope.NODE);
    this.addOptionItem(prefix, ATTR_PREFIX);
    this.addOptionItem(scope, SCOPE);
    // All three attribute boxes share one label; toggleOptionItemsEnabled keeps only the one
    // matching the scope visible.
    this.addOptionItem(edgeAttr, ATTRIBUTE);
    this.addOptionItem(nodeAttr, ATTRIBUTE);
    this.addOptionItem(dyadAttr, ATTRIBUTE);
    this.addOptionItem(ignoreDiagonal, DIAGONAL);

    this.affectsOthers(scope);
    this.affectsOthers(edgeAttr);
    this.affectsOthers(nodeAttr);
    this.affectsOthers(dyadAttr);
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    edgeAttr.setVisible(scope.getValue() == Scope.EDGE);
    nodeAttr.setVisible(scope.getValue() == Scope.NODE);
    dyadAttr.setVisible(scope.getValue() == Scope.DYAD);
    // The diagonal option applies only to dyad matrices, so it is hidden for node and edge scope.
    ignoreDiagonal.setVisible(scope.getValue() == Scope.DYAD);

    // Rebuilds the prefix as "<scope> <attribute name>", but only when the visible box
    // hasValue(true). For example, NODE with attribute "age" gives "node age". Each call
    // overwrites any prefix the user typed.
    switch(scope.getValue()) {
    case NODE:
      if(nodeAttr.hasValue(true)) {
        prefix.setValue(scope.getValue().toString() + " " + nodeAttr.getValue().getName());
      }
      break;
    case EDGE:
      if(edgeAttr.hasValue(true))
        prefix.setValue(scope.getValue().toString() + " " + edgeAttr.getValue().getName());
      break;
    case DYAD:
      if(dyadAttr.hasValue(true))
        prefix.setValue(scope.getValue().toString() + " " + dyadAttr.getValue().getName());
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public void runAlgorithm(Network workingNetwork) {
    // Network, attribute, scope, name and diagonal flag all come from setParameters.
    algorithm.doAnalysis();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void setParameters(Network workingNetwork) {
    // Node and edge attributes are cast to AttributeInterface, which is why unchecked warnings are
    // suppressed. The dyad attribute is passed as returned, and the scope is passed alongside it.
    // The diagonal flag is set for every scope.
    switch (scope.getValue()) {
      case NODE:
        algorithm.setAttribute((AttributeInterface)nodeAttr.getValue().getAttribute(workingNetwork));
        algorithm.setScope(Scope.NODE);
        break;
      case EDGE:
        algorithm.setAttribute((AttributeInterface)edgeAttr.getValue().getAttribute(workingNetwork));
        algorithm.setScope(Scope.EDGE);
        break;
      case DYAD:
        algorithm.setAttribute(dyadAttr.getValue().getAttribute(workingNetwork));
        algorithm.setScope(Scope.DYAD);
        break;
      default:
        throw new IllegalArgumentException();
    }
    algorithm.setName(prefix.getValue());
    algorithm.setNetwork(workingNetwork);
    algorithm.setDiagonalTreatment(ignoreDiagonal.getValue());
  }
}
