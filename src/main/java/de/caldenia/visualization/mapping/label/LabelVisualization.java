/*
 * Shared base for node and edge label visualizations: it keeps the network and attribute handed in
 * through setNetwork and setWeight, which subclasses read in doLayout, and reports the label level
 * key.
 */
package de.caldenia.visualization.mapping.label;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.Network;
import de.caldenia.visualization.mapping.Visualization;

public abstract class LabelVisualization<GraphItem> implements Visualization<GraphItem> {
  protected Network network;
  protected AttributeInterface<GraphItem> weight;

  /**
   * Each subclass applies the formatting to the attribute manager of its own item type in the
   * network passed in.
   */
  public abstract void changeRepresentation(Network network, AttributeManager.LabelFormatting labelFormatting);

  @Override
  public void setNetwork(Network network) {
    this.network = network;
  }

  @Override
  public void setWeight(AttributeInterface<GraphItem> attribute) {
    this.weight = attribute;
  }

  @Override
  public String getLevel() {
    return "Level.Label";
  }

}
