/*
 * Turns each node and edge of a network into the string fields of a gw record. The constructor
 * picks the label and value attributes once, preferring the configured vsnLabel and vsnValue names
 * and otherwise falling back to the id attribute and a map from UniformWeightMapFactory. The two
 * encode methods then read those attributes for each element. Edge records also map directedness
 * and confirmation level to a structure number and the edge's line colour to the nearest colour
 * index from VSNIOHandler.
 */
package de.caldenia.io;

import de.teltadex.algo.io.GWParameterEncoder;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.UniformWeightMapFactory;
import org.calderio.graphml.P.Graph2D;

/**
 * This class encodes graphs into gw strings
 * 
 */
public class VSNParameterEncoder implements GWParameterEncoder {

  private final Network net;

  private final AttributeInterface<Node> nodeLabel;
  private final AttributeInterface<Node> nodeValue;
  private final AttributeInterface<Edge> edgeLabel;
  private final AttributeInterface<Edge> edgeValue;

  public VSNParameterEncoder(Network net) {
    this.net = net;

    AttributeManager am = this.net.getNodeAttributeManager();
    // Falls back to the id attribute when the node manager has no attribute under the configured
    // label name, so nodes still get a label.
    this.nodeLabel = am.isAttribute(ConfigurationManager.getString("attributes.vsnLabel"))
        ? (AttributeInterface<Node>) am
            .getAttribute(ConfigurationManager.getString("attributes.vsnLabel"))
        : (AttributeInterface<Node>) am.getAttribute("id");
    this.nodeValue = am.isAttribute(ConfigurationManager.getString("attributes.vsnValue"))
        ? (AttributeInterface<Node>) am
            .getAttribute(ConfigurationManager.getString("attributes.vsnValue"))
        : UniformWeightMapFactory.getUniformNodeMap(am);

    // The same lookup is repeated on the edge attribute manager, since nodes and edges keep
    // separate attribute sets.
    am = this.net.getEdgeAttributeManager();
    this.edgeLabel = am.isAttribute(ConfigurationManager.getString("attributes.vsnLabel"))
        ? (AttributeInterface<Edge>) am.getAttribute(ConfigurationManager
            .getString("attributes.vsnLabel"))
        : (AttributeInterface<Edge>) am.getAttribute("id");
    this.edgeValue = am.isAttribute(ConfigurationManager.getString("attributes.vsnValue"))
        ? (AttributeInterface<Edge>) am.getAttribute(ConfigurationManager
            .getString("attributes.vsnValue"))
        : UniformWeightMapFactory.getUniformEdgeMap(am);
  }

  public void start(Graph2D g2d) {

  }

  public void end() {

  }

  /**
   * Node records have three fields: label, value and a constant "1"; getString is passed "" as its
   * fallback for each attribute read.
   */
  public String[] encode(Node node) {
    String[] s = new String[3];
    s[0] = this.nodeLabel.getString(node, "");
    s[1] = this.nodeValue.getString(node, "");
    s[2] = "1";
    return s;
  }

  /**
   * Edge records have five fields ordered label, structure, value, line style and colour, which is
   * why s[2] is filled before s[1].
   */
  public String[] encode(Edge edge) {
    String[] s = new String[5];
    s[0] = this.edgeLabel.getString(edge, "");
    s[2] = this.edgeValue.getString(edge, "");
    boolean directed = this.net.isDirected(edge);
    int confirmation = this.net.getConfirmation(edge);
    // visualone structure number
    s[1] = "4";
    // Undirected edges get "4"; a directed edge with confirmation 2 gets "2", and a directed edge
    // whose confirmation is not 1, 2 or 3 keeps the initial "4".
    if (!directed) {
      s[1] = "4";
    } else {
      // caldenia structure number
      if (confirmation == 1) {
        s[1] = "1";
      }
      if (confirmation == 2) {
        s[1] = "2";
      }
      if (confirmation == 3) {
        s[1] = "3";
      }
    }
    // visualone line style number
    s[3] = "3";
    // visualone colour number
    s[4] = String.valueOf(VSNIOHandler.getNearestColorIndex(this.net.getGraph2D().getRealizer(
        edge).getLineColor()));
    return s;
  }

  /**
   * Both type strings are fixed as "unknown", whatever the network holds.
   */
  public String getEdgeTypeString() {
    return "unknown";
  }

  public String getNodeTypeString() {
    return "unknown";
  }
}
