/*
 * Gives each node its depth in the manual hierarchy. Nodes with no parent, or whose parent is
 * themselves, get 1. A breadth-first walk starting from the roots' children then gives each node
 * its parent's level plus one. Children are queued only for roots and for group nodes.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.HierarchyNetwork;

import java.util.LinkedList;
import java.util.Queue;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * 
 * Gets a manual Hierarchy and returns the levels at which the nodes are
 * 
 */
public class NodeHierarchyLevelAlgorithm extends AnalysisAlgorithm {

  private static final int ROOT_NODE_VALUE = 1;

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Integer;
  }

  @Override
  protected void doMainAnalysis() {

    // Without a network nothing is computed and nodeResult is left unset.
    if (this.network == null) {
      return;
    }
    HierarchyNetwork hn = (HierarchyNetwork) this.network;
    Graph2D g = hn.getGraph2D();
    NodeList roots = new NodeList();
    this.nodeResult = hn.getGraph2D().createNodeMap();
    for (NodeCursor c = g.nodes(); c.ok(); c.next()) {
      Node n = c.node();
      Node parent = hn.getParentNode(n);
      if (parent == null || parent == n) {
        roots.add(n);
      }
    }

    Queue<Node> nodes = new LinkedList<Node>();

    for (NodeCursor c = roots.nodes(); c.ok(); c.next()) {
      Node root = c.node();
      this.nodeResult.setInt(root, ROOT_NODE_VALUE);
      NodeCursor children = hn.getChildren(root);
      while (children.ok()) {
        nodes.add(children.node());
        children.next();
      }
    }

    while (!nodes.isEmpty()) {
      Node n = nodes.poll();
      Node parent = hn.getParentNode(n);
      // A node is queued only while its parent is being handled, so the parent's level is always
      // set first. For example: root 1, its child 2, grandchild 3.
      int nodeLevel = this.nodeResult.getInt(parent) + 1;
      this.nodeResult.setInt(n, nodeLevel);
      if (hn.isGroupNode(n)) {
        NodeCursor children = hn.getChildren(n);
        while (children.ok()) {
          nodes.add(children.node());
          children.next();
        }
      }
    }
  }

}
