/*
 * Turns each node attribute into a node of its own. Every ordinary node gets an edge to that
 * attribute node, and the edge carries the node's value for the attribute in an edge attribute of
 * the same type. A default layout runs at the end.
 */
package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.LayoutUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class NodeAttributesToNodes extends TransformationAlgorithm {

  /**
   * Holds the attribute nodes made in this run, so the edge loop skips them and attribute nodes
   * never link to each other.
   */
  private ArrayList<Node> attributeNodes;
  private String suffix;

  @Override
  protected void doTransformation() {
    Set attributes = network.getNodeAttributeManager().getAttributes();

    Graph2D graph = network.getGraph2D();

    attributeNodes = new ArrayList();

    AttributeInterface idInt =
        (AttributeInterface) network.getNodeAttributeManager().getAttribute("id");

    for (Iterator i = attributes.iterator(); i.hasNext();) {
      AttributeInterface nodeInt = (AttributeInterface) i.next();

      if (nodeInt.getName().equals("caldenia_internal_id"))
        continue;

      Node node = graph.createNode();
      idInt.set(node, nodeInt.getName());
      attributeNodes.add(node);

      AttributeInterface edgeInt = null;

      if (network.getEdgeAttributeManager().getAttribute(nodeInt.getName()) == null) {
        edgeInt = (AttributeInterface) network.getEdgeAttributeManager().createAttribute(
            nodeInt.getName(), nodeInt.getType());
      } else {
        // An edge attribute with this name already exists, so the new one gets the suffix
        // appended. With suffix "_node", "weight" becomes "weight_node".
        edgeInt =
            (AttributeInterface) network.getEdgeAttributeManager().createAttribute(
                nodeInt.getName() + suffix, nodeInt.getType());
      }
      edgeInt.setWriteable(true);
      edgeInt.setDefaultValue(nodeInt.getDefaultValue());

      // The array is fetched again for each attribute, so it also holds the attribute nodes made
      // so far, which the contains test filters out.
      Node[] nodes = graph.getNodeArray();
      for (Node currentNode : nodes) {
        if (!attributeNodes.contains(currentNode)) {
          edgeInt.set(graph.createEdge(currentNode, node), nodeInt.get(currentNode));
        }
      }

    }
    LayoutUtils.doDefaultLayout(network);
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }
}
