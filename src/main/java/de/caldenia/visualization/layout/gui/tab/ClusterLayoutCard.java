/*
 * Collects the settings for a cluster layouter and hands them over before a run. initializePanel
 * builds a numeric node-attribute chooser, three enum dropdowns and a link-length field.
 * setParameters passes the network first, then reads each item and resolves the chosen attribute
 * against that same network.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.layout.ClusterLayouter;

import org.calderio.graphml.h.Node;

public class ClusterLayoutCard<T extends ClusterLayouter> extends AbstractLayoutAlgorithmCard<T> {

  private AttributeStructureComboBox<Attribute<Node>> m_clusterAttributeBox;
  private DropdownOptionItem<ClusterLayouter.ClusterLayoutMethod> m_layoutMethodBox;
  private DropdownOptionItem<ClusterLayouter.ClusterDistances> m_clusterDistancesBox;
  private DropdownOptionItem<ClusterLayouter.InitialLayout> m_initalLayoutBox;
  private EdgeAttributeComboBox m_weightBox;
  private LengthOptionItem m_linkLength;
  private DoubleOptionItem m_clusterStability;

  public ClusterLayoutCard(String name, Mediator m, T clusterLayouter) {
    super(name, m, clusterLayouter);
  }

  @Override
  public void setParameters(Network n) {
    // The network is set before the cluster attribute, which getAttribute(n) looks up in the same
    // network.
    algorithm.setNetwork(n);
    algorithm.setClusterAttribute(m_clusterAttributeBox.getValue().getAttribute(n));
    algorithm.setMethod(m_layoutMethodBox.getValue());
    algorithm.setClusterDistances(m_clusterDistancesBox.getValue());
    algorithm.setInitialLayout(m_initalLayoutBox.getValue());
    algorithm.setEdgeLength(m_linkLength.getValue());
    // Cluster stability is passed as the fixed value 0.0005 rather than being read from an option
    // item.
    algorithm.setClusterStability(0.0005);
  }

  @Override
  protected void initializePanel() {
    // Only node-scoped attributes of the Number category are offered as cluster attributes.
    m_clusterAttributeBox =
        CollectionComboBoxFactory.<Attribute<Node>>getComboBoxForAttributeScope(
            AttributeStructure.AttributeScope.NODE, false,
            AttributeStructure.AttributeCategory.Number);
    addOptionItem(m_clusterAttributeBox, "(integer) cluster attribute");

    m_layoutMethodBox =
        new DropdownOptionItem<ClusterLayouter.ClusterLayoutMethod>(
            ClusterLayouter.ClusterLayoutMethod.values());
    addOptionItem(m_layoutMethodBox, "layout method");

    m_clusterDistancesBox =
        new DropdownOptionItem<ClusterLayouter.ClusterDistances>(
            ClusterLayouter.ClusterDistances.values());
    addOptionItem(m_clusterDistancesBox, "cluster distances");

    m_initalLayoutBox =
        new DropdownOptionItem<ClusterLayouter.InitialLayout>(
            ClusterLayouter.InitialLayout.values());
    addOptionItem(m_initalLayoutBox, "initial layout");

    addHeading("stress minimization");

    // The default desired link length of 200.0 is passed to setEdgeLength and listed under the
    // stress minimization heading.
    m_linkLength = new LengthOptionItem(200.0);
    addOptionItem(m_linkLength, "desired link length");

  }

  @Override
  protected void toggleOptionItemsEnabled() {}

}
