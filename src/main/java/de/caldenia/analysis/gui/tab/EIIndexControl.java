/*
 * Extends the centrality options with a scope choice of nodes, cluster or network and a node
 * attribute holding group labels, and passes both to the E-I index algorithm. The chosen scope
 * also becomes part of the result attribute name.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.EIIndex;
import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;

import org.calderio.graphml.h.Node;

public class EIIndexControl extends CentralityControl<EIIndex> {

  public EIIndexControl(String title, Mediator mediator, EIIndex algo) {
    super(title, mediator, algo);
  }

  /**
   * setParameters compares these strings by text, so renaming one changes the scope it maps to.
   */
  DropdownOptionItem<String> menu = new DropdownOptionItem<String>(new String[] { "nodes",
      "cluster", "network" });
  AttributeStructureComboBox<Attribute<Node>> clusterAttribute;

  @Override
  public void initializePanel() {
    super.initializePanel();
    addOptionItem(menu, "group attribute");
    affectsOthers(menu);
    clusterAttribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(
        AttributeStructure.AttributeScope.NODE, false,
        AttributeStructure.AttributeCategory.All);
    addOptionItem(clusterAttribute, "node labels");
  }

  @Override
  public void setParameters(Network net) {
    super.setParameters(net);
    // scope: 0 = nodes, 1 = cluster, 2 = network
    if (menu.getValue().equals("nodes"))
      getAlgo().setScope(0);
    else if (menu.getValue().equals("cluster"))
      getAlgo().setScope(1);
    else
      getAlgo().setScope(2);

    // Looked up by name in the network's node attribute manager.
    getAlgo().setClusterAttribute(
        net.getNodeAttributeManager().getAttribute(
            clusterAttribute.getValue().getName()));
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // Sets the base name before the super call, which may then append a suffix: scope "cluster"
    // with percent checked gives "E-I index cluster (%)".
    resultAttribute.setValue("E-I index " + menu.getValue());
    super.toggleOptionItemsEnabled();
  }

}
