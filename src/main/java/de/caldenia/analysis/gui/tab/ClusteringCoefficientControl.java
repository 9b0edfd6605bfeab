/*
 * Offers one numeric edge attribute and passes it, resolved against the run's network, to the
 * clustering coefficient algorithm.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.networkcentrality.ClusteringCoefficient;
import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;

import org.calderio.graphml.h.Edge;

public class ClusteringCoefficientControl extends AbstractAnalysisControl<ClusteringCoefficient> {

  AttributeStructureComboBox<Attribute<Edge>> clusterAttribute;

  public ClusteringCoefficientControl(String title, Mediator mediator,
      ClusteringCoefficient algorithm) {
    super(title, mediator, algorithm);
  }

  @Override
  protected void initializePanel() {
    // Limited to edge attributes of the Number category, so only numeric values can be chosen.
    clusterAttribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(
        AttributeStructure.AttributeScope.EDGE, false,
        AttributeStructure.AttributeCategory.Number);
    addOptionItem(clusterAttribute, "edge attribute");
  }

  @Override
  protected void setParameters(Network net) {
    // Resolved on each run, so the picked name maps onto whichever network is being analysed.
    getAlgo().setEdgeAttribute(
        clusterAttribute.getValue().getAttribute(net));
  }

}
