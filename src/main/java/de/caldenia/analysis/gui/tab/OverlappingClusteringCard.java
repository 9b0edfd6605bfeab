/*
 * Card for overlapping clustering, offering a selector limited to numeric edge attributes and a
 * cut-off threshold. setParameters hands the network, the edge weight and the threshold to the
 * algorithm given at construction.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.OverlappingClustering;
import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;

import org.calderio.graphml.h.Edge;

public class OverlappingClusteringCard extends AbstractAnalysisControl<OverlappingClustering> {

  DoubleOptionItem m_threshold;

  private AttributeStructureComboBox<Attribute<Edge>> m_edgeAttr;

  public OverlappingClusteringCard(String name, Mediator mediator, OverlappingClustering clustering) {
     super(name, mediator, clustering);
  }

  @Override
  protected void setParameters(Network network) {
    // The network is set first; the weight is then looked up by the selected structure's name in
    // that network's edge attribute manager, so it resolves against the network being analysed.
    getAlgo().setNetwork(network);

    (getAlgo()).setEdgeWeight((AttributeInterface) network.getEdgeAttributeManager().getAttribute(m_edgeAttr.getValue().getName()));
    getAlgo().setThresholdValue(m_threshold.getValue());

  }

  @Override
  protected void initializePanel() {
    m_edgeAttr = CollectionComboBoxFactory.getComboBoxForAttributeScope(
        AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);

    m_threshold = new DoubleOptionItem(0.14, 0.1);

    addOptionItem(m_edgeAttr, "edge attribute");
    addOptionItem(m_threshold, "<html>cut off value <br> threshold</html>");

  }

}
