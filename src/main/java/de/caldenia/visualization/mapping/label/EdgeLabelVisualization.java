/*
 * Edge version of the label visualization: doLayout makes the stored attribute the label source of
 * the network's edge attribute manager, and changeRepresentation sets that manager's label
 * formatting.
 */
package de.caldenia.visualization.mapping.label;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.Network;
import de.caldenia.visualization.mapping.EdgeVisualization;

import org.calderio.graphml.h.Edge;

public class EdgeLabelVisualization extends LabelVisualization<Edge> implements EdgeVisualization {
  
  @Override
  public void changeRepresentation(Network network, AttributeManager.LabelFormatting newLabelFormatting) {
    // Works on the network given here, not the one stored by setNetwork, so it can run before
    // setNetwork.
    network.getEdgeAttributeManager().setLabelRepresentation(newLabelFormatting);
  }

  @Override
  public String getName() {
    return "Edge Label";
  }

  @Override
  public void doLayout() {
    // Reads the network stored by setNetwork, so that call must come first.
    network.getEdgeAttributeManager().setLabelAttribute(weight);
  }
  
  @Override
  public String getProperty() {
	return "Property.EdgeLabel";
  }
}
