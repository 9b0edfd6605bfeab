// Stand-in for the missing graph library: base of the subtree placers of the tree layout, written from its
// callers. It visits a tree (edges directed from parent to child) children first and lets the subclass lay out
// each node with the shapes of its children's subtrees.
package org.calderio.graphml.radial;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

public abstract class AbstractSubtreePlacer {

  /** The graph being laid out. */
  protected LayoutGraph graph;

  private final Map<Node, TreeLayouter.SubtreeShape> shapes = new HashMap<Node, TreeLayouter.SubtreeShape>();

  /** Lays out the node, whose children's subtrees are laid out already; portSide from getPortSide(node). */
  protected abstract TreeLayouter.SubtreeShape layoutNode(Node node, byte portSide);

  /** The side the edge to the node's parent leaves the node's subtree. */
  protected abstract byte getPortSide(Node node);

  /** A new shape holding the node alone. */
  protected TreeLayouter.SubtreeShape createNodeShape(Node node) {
    return new TreeLayouter.SubtreeShape(graph, node);
  }

  /** The shape of the laid-out subtree of the node. */
  protected TreeLayouter.SubtreeShape getSubtreeShape(Node node) {
    return shapes.get(node);
  }

  /** Lays out the tree below root (following out-edges), children before parents; the root's shape. */
  public TreeLayouter.SubtreeShape placeSubtree(LayoutGraph graph, Node root) {
    this.graph = graph;
    shapes.clear();
    List<Node> order = new ArrayList<Node>();
    Deque<Node> stack = new ArrayDeque<Node>();
    stack.push(root);
    while (!stack.isEmpty()) {
      Node node = stack.pop();
      order.add(node);
      for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        stack.push(edge.target());
      }
    }
    // reversed pre-order: every child comes before its parent
    for (int i = order.size() - 1; i >= 0; i--) {
      Node node = order.get(i);
      shapes.put(node, layoutNode(node, getPortSide(node)));
    }
    return shapes.get(root);
  }
}
