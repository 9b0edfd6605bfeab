/*
 * Node version of the label visualization: doLayout makes the stored attribute the label source of
 * the network's node attribute manager, and changeRepresentation sets that manager's label
 * formatting.
 */
package de.caldenia.visualization.mapping.label;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.Network;
import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.h.Node;

public class NodeLabelVisualization extends LabelVisualization<Node> implements NodeVisualization {

  @Override
  public void changeRepresentation(Network network, AttributeManager.LabelFormatting labelFormatting) {
    // Works on the network given here, not the one stored by setNetwork, so it can run before
    // setNetwork.
    network.getNodeAttributeManager().setLabelRepresentation(labelFormatting);
  }

  @Override
  public String getName() {
    return "Node Label";
  }

  @Override
  public void doLayout() {
    // Reads the network stored by setNetwork, so that call must come first.
    network.getNodeAttributeManager().setLabelAttribute(weight);
  }

  @Override
  public String getProperty() {
	return "Property.NodeLabel";
  }
}
