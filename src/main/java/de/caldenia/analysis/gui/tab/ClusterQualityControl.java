/*
 * Lets the user pick a node attribute holding cluster labels and, when the constructor flag is
 * set, an edge weight. It then hands both to a ClusterQualityAnalysis together with the target
 * attribute name. The node picker offers every attribute category.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis;
import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class ClusterQualityControl extends AbstractAnalysisControl<ClusterQualityAnalysis> {

  AttributeStructureComboBox<Attribute<Node>> clusterAttribute;
  EdgeAttributeComboBox edgeAttribute;
  /**
   * Fixed at construction; decides whether initializePanel creates edgeAttribute at all.
   */
  final boolean disWeiOpt;

  public ClusterQualityControl(String title, Mediator mediator, boolean isDirectedWeighted,
      ClusterQualityAnalysis algorithm) {
    super(title, mediator, algorithm);
    disWeiOpt = isDirectedWeighted;
  }

  @Override
  protected void initializePanel() {
    clusterAttribute = CollectionComboBoxFactory.getComboBoxForAttributeScope(
        AttributeStructure.AttributeScope.NODE, false,
        AttributeStructure.AttributeCategory.All);
    addOptionItem(clusterAttribute, "node labels");
    if (disWeiOpt) {
      edgeAttribute = CollectionComboBoxFactory.getEdgeWeightComboBox();
      addOptionItem(edgeAttribute, "edge weight");
    }
    // Prefills the result name with the algorithm's default.
    resultAttribute.setValue(getAlgo().getDefaultAttributeName());
  }

  @Override
  protected void setParameters(Network net) {
    getAlgo().setTargetAttributeName(getTargetAttributeName());
    // The cluster attribute is looked up by name in the network's node attribute manager.
    getAlgo().setClusterAttribute(
        net.getNodeAttributeManager().getAttribute(
            clusterAttribute.getValue().getName()));

    // edgeAttribute stays null when the weight option was never created, and then no weights are
    // passed.
    if (edgeAttribute != null)
      getAlgo().setEdgeWeights(
          edgeAttribute.getValue().getAttribute(net));
  }

}
