/*
 * A base card for visualization algorithms that lets the user pick one graph attribute and then
 * runs the wrapped visualization with that attribute's values as weights. The constructor builds
 * the attribute combo box from the scope, hasUniform() and getRequiredAttributeCategory(), so
 * subclasses change the box by overriding those two methods. It also wires the box's change
 * listener to attributeChanged. fillParameterPanel puts the attribute box ahead of the
 * superclass's items. runAlgorithm is final: it binds the network, sets the weight, lays out and
 * unbinds again.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.mapping.EdgeVisualization;
import de.caldenia.visualization.mapping.NodeVisualization;
import de.caldenia.visualization.mapping.Visualization;

public abstract class AbstractVisualizationAlgorithmCard<GraphItem, T extends Visualization<GraphItem>>
    extends AbstractVisualizationAlgoCard<T> {

  private static final String APPLY_BUTTON_LABEL = "visualize";
  protected static final String UNDEF_COLOR = "missing values";
  protected static final String MAX_COLOR = "maximum";
  protected static final String MID_COLOR = "middle";
  protected static final String MIN_COLOR = "minimum";
  protected static final String NODE_WEIGHT = "attribute";
  protected static final String EDGE_WEIGHT = "attribute";
  protected static final String SELECTION = "group name";
  protected static final String LABEL_FORMAT = "label format";
  protected static final String ORIENTATION = "orientation";
  protected static final String SCOPE = "scope";
  protected static final String ORDER = "order";
  protected static final String METHOD = "method";
  protected static final String COLOR = "color";
  protected static final String SHAPE = "shape";
  protected static final String SCHEME = "scheme";
  protected static final String IGNORED = "ignored";
  protected static final String IGNOREDVALUE = "ignored color";
  protected static final String DEFAULTCOLOR = "ignore color";
  protected static final String DEFAULTTIP = "ignore default attribute value";
  protected static final String IGNOREDTIP = "Choose the color for ignored values";
  protected static final String ATTDEFAULT = "default value";


  protected final AttributeStructureComboBox<AttributeInterface<GraphItem>> attributeBox;

  /**
   * @deprecated
   * 
   * pass the {@link AttributeScope} to {@link #AbstractVisualizationAlgorithmCard(String, Mediator, AttributeScope, Visualization)}
   */
  @Deprecated
  public AbstractVisualizationAlgorithmCard(String name, Mediator m, T visualization) {
    // The scope is derived from the visualization's type, so a visualization that is neither a
    // node nor an edge visualization makes this constructor throw IllegalArgumentException.
    this(name, m, guessScope(visualization), visualization);
  }

  private static <T> AttributeScope guessScope(T visualization) {
    // Node visualization is tested first, so an object implementing both interfaces gets NODE
    // scope.
    if (visualization instanceof NodeVisualization) {
      return AttributeScope.NODE;
    } else if (visualization instanceof EdgeVisualization) {
      return AttributeScope.EDGE;
    }

    throw new IllegalArgumentException(visualization + " implements neither NodeVisualization nor EdgeVisualization");
  }

  public AbstractVisualizationAlgorithmCard(String name, Mediator m, AttributeScope scope, T visualization) {
    super(name, m, visualization);
    // hasUniform and getRequiredAttributeCategory are invoked here, during construction and before
    // any subclass field is assigned, so overrides must return values that do not depend on
    // subclass state.
    attributeBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(scope, hasUniform(), getRequiredAttributeCategory());
    attributeBox.addValueChangeListener(new ValueChangeListener() {
      @Override
      public void valueChanged(boolean changed) {
        // The changed flag is ignored; every notification forwards the box's current value, which
        // may be null, to attributeChanged.
        attributeChanged(attributeBox.getValue());
      }
    });
  }

  @Override
  public String getApplyText() {
    return APPLY_BUTTON_LABEL;
  }

  /**
   * Hook called with the newly selected attribute factory on every change of the box; empty here,
   * so subclasses override it only when they must react.
   */
  protected void attributeChanged(AttributeFactory<AttributeInterface<GraphItem>> factory) {

  }

  @Override
  protected void fillParameterPanel() {
    // Added before super.fillParameterPanel so the attribute selector appears ahead of the
    // parameters that the superclass adds.
    addOptionItem(attributeBox, NODE_WEIGHT);
    super.fillParameterPanel();
  }

  @Override
  public abstract void initializePanel();

  protected AttributeFactory<AttributeInterface<GraphItem>> getSelectedAttribute() {
    return attributeBox.getValue();
  }

  /**
   * Passed to the combo box factory at construction; true unless a subclass overrides it.
   */
  protected boolean hasUniform() {
    return true;
  }

  /**
   * @return the required {@link AttributeCategory} of the attribute to be
   *         selected for this card's visualization
   */
  protected AttributeCategory getRequiredAttributeCategory() {
    // Subclasses may widen this, as the color card does with Simple and the label card with All.
    return AttributeCategory.Number;
  }

  @Override
  public final void runAlgorithm(Network network) {
    // The network is set only for the duration of one layout and cleared afterwards, so the
    // algorithm keeps no network between runs. The weight is the selected attribute resolved
    // against this network, so a selection must exist when this runs.
    algorithm.setNetwork(network);
    algorithm.setWeight(attributeBox.getValue().getAttribute(network));
    algorithm.doLayout();
    algorithm.setNetwork(null);
  }


}
