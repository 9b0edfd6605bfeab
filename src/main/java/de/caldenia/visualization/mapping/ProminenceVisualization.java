/*
 * Shared base for prominence layouts that brackets graph changes between a pre-event and a
 * post-event. init fires the pre-event, removes all bends and resets all ports. If either step
 * throws, init fires the post-event itself. Otherwise the event stays open until clear disposes
 * the model and fires it in a finally block, so callers pair init with a later clear.
 */
package de.caldenia.visualization.mapping;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.util.Helper4Graphs;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;

public abstract class ProminenceVisualization implements NodeVisualization {

  private static final Logger logger = Logger.getLogger(ProminenceVisualization.class);
  protected Network net;
  protected AttributeInterface<Node> nodeWeight;
  protected ProminenceModel model;

  protected void init() {
    net.getGraph2D().firePreEvent();
    boolean noErrors = false;
    try {
      Helper4Graphs.removeAllBends(net.getGraph2D());
      Helper4Graphs.resetAllPorts(net.getGraph2D());

      noErrors = true;
    } finally {
      if (!noErrors) {
        net.getGraph2D().firePostEvent();
      }
    }
  }

  protected void clear() {
    try {
      model.dispose();
    } finally {
      net.getGraph2D().firePostEvent();
    }

  }

  @Override
  public void setNetwork(final Network net) {
    this.net = net;
  }

  @Override
  public void setWeight(final AttributeInterface<Node> nodeWeight) {
    this.nodeWeight = nodeWeight;
  }

  @Override
  public String getLevel() {
    return "Level.Prominence";
  }

}
