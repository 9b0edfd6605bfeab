package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.HashMap;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public final class Helper4NodeMatching {

  private Helper4NodeMatching() {
  }

  /**
   * Generates an inverse HashMap for the node attribute with the given name.
   * 
   * @param network the network
   * @param attributeName the name of the node attribute
   * @return a map from attribute value to node
   */
  public static HashMap<Object, Node> getInverseAttrInterface(Network network, String attributeName) {
    // This is an unchecked cast. An attribute that is not keyed by nodes is not detected here.
    return getInverseAttrInterface(network.getGraph2D(), network
        .getNodeAttributeManager().getAttribute(attributeName));
  }

  /**
   * generates an inverse HashMap for an AttributeInterface. Uniqueness of the Interface is
   * needed.
   * 
   * @param layoutGraph the graph
   * @param attrInterface the node attribute
   * @return a map from attribute value to node
   */
  public static HashMap<Object, Node> getInverseAttrInterface(final LayoutGraph layoutGraph,
      final AttributeInterface<Node> attrInterface) {

    // A null attribute, for example from a name that does not exist, is rejected before any node
    // is read.
    if (attrInterface == null)
      throw new RuntimeException("There is no AttributeInterface with this specific name");

    final HashMap<Object, Node> inverseHashMap = new HashMap<Object, Node>();
    for (NodeCursor nc = layoutGraph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Object val = attrInterface.get(node);

      // A repeated value throws and no map is returned. null counts as a value too, so two nodes
      // with a null value also throw.
      if (inverseHashMap.containsKey(val))
        throw new RuntimeException("The AttributeInterface does not identify the nodes uniquely");

      inverseHashMap.put(val, node);
    }
    return inverseHashMap;
  }
}
