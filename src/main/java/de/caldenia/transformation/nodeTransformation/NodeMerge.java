/*
 * Merges nodes through the AbstractMerge flow. getItems supplies the candidates, which are the
 * selected nodes, or all nodes when none is selected. doMerge handles each list it is given. With
 * keepAsGroup set, the list becomes the content of a new group node that takes the merged
 * attributes. Otherwise the first node absorbs the others and they are removed.
 */
package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.transformation.AbstractMerge;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public final class NodeMerge extends AbstractMerge<Node> {
  /**
   * Read by doMerge: true wraps the nodes in a group node, false folds them into one node.
   */
  private boolean keepAsGroup;

  public void setKeepAsGroup(boolean keepAsGroup) {
    this.keepAsGroup = keepAsGroup;
  }

  @Override
  protected AttributeManager<Node> getAttributeManager(Network network) {
    return network.getNodeAttributeManager();
  }
  
  @Override
  protected ArrayList<Node> getItems() {
    ArrayList<Node> companions = new ArrayList<Node>();
    // if something is selected, then only take that 
    NodeCursor selectedNodesCursor = network.getGraph2D().selectedNodes();
    // An empty selection makes the whole graph the candidate set.
    if (selectedNodesCursor.size() == 0) {
      nodeCursorToList(companions, network.getGraph2D().nodes());
    } else {
      nodeCursorToList(companions, selectedNodesCursor);
    }
    return companions;
  }
  
  private void nodeCursorToList(ArrayList<Node> companions, NodeCursor nodeCursor) {
    for (; nodeCursor.ok(); nodeCursor.next()) {
      companions.add(nodeCursor.node());
    }
  }

  @Override
  protected void doMerge(List<Node> s) {
    if (keepAsGroup) {
      doGroupNodes(s);
    } else {
      doMergeNodes(s);
    }
  }
  
  private Node doMergeNodes(List<Node> s) {
    // The list must not be empty. Its first node survives and gets the merged attribute values
    // before the other nodes are removed.
    Node first = s.get(0);
    mergeAttributes(s, first);

    for (Node node : s) {
      if (node == first) continue;
      // Edges are redirected to the surviving node before the node is removed, so its connections
      // carry over.
      for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        network.redirectEdge(ec.edge(), node, first);
      }
      network.getGraph2D().removeNode(node);
    }
    return first;
  }
  
  private Node doGroupNodes(List<Node> s) {
    HierarchyNetwork hnetwork = (HierarchyNetwork) network;
    NodeList nodes = new NodeList(s.iterator());
    // The cast picks the Node-parameter overload of createGroupNode.
    Node groupNode = hnetwork.createGroupNode((Node) null);
    hnetwork.groupSubgraph(nodes, groupNode);
    mergeAttributes(s, groupNode);
    return groupNode;
  }

}
