/*
 * Turns a tree into a nested group hierarchy. Each node with children becomes a group node holding
 * its children, and each node gets its depth from the root in an Integer node attribute.
 * doTransformation checks that the graph is a tree, picks a root if none was set, and runs the
 * recursion. The recursion removes the edges it passes, so by the end the graph has no edges and
 * the structure lives only in the grouping. After a run on a tree all working fields are cleared,
 * so a root from setRootNode applies to one run only and setToAttribute must be called before each
 * run.
 */
package de.caldenia.transformation.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.Trees;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public class TreeToHierarchy extends TransformationAlgorithm {

  private static Logger logger = Logger.getLogger(TreeToHierarchy.class);

  private Node root;

  private Graph2D graph;
  private HierarchyNetwork hierarchyNetwork;
  private AttributeInterface<Node> attribute;
  private String attName;

  @Override
  protected void doTransformation() {
    graph = network.getGraph2D();
    // A graph that is not a tree is left unchanged apart from the warning.
    if (!Trees.isTree(graph)) {
      logger.warn("graph is not a tree");
      graph = null;
      return;
    }
    hierarchyNetwork = (HierarchyNetwork) network;
    attribute = initToAttribute();
    // With ties, the first such node in getNodeArray order is kept, since the comparison is
    // strict.
    if (root == null) {
      // use the node with the largest degree() value as root
      int depth = -1;
      for (Node n : graph.getNodeArray()) {
        if (n.degree() > depth) {
          depth = n.degree();
          root = n;
        }
      }
    }
    computeTreeHierarchyRecursevly(root, 0);
    graph = null;
    attribute = null;
    hierarchyNetwork = null;
    root = null;
    attName = null;
  }

  @Override
  public void doTransformation(Network network, String prefix) {
    super.doTransformation(network, prefix);
  }

  /**
   * computes tree hierarchy recursively
   * 
   * @param n node to be computed
   * @param level level in tree
   */
  private void computeTreeHierarchyRecursevly(Node n, int level) {
    // set level attribute
    attribute.set(n, level);
    // create list with child nodes
    NodeCursor nodeCursor = n.neighbors();
    NodeList childList = new NodeList();
    while (nodeCursor.ok()) {
      childList.add((Node) nodeCursor.current());
      nodeCursor.next();
    }
    // delete all edges of a node
    EdgeCursor edges = n.edges();
    // Edges are copied to a list first, so the cursor is not walked while its edges are being
    // removed.
    ArrayList<Edge> edgeslist = new ArrayList<Edge>(edges.size());
    while (edges.ok()) {
      edgeslist.add((Edge) edges.current());
      edges.next();
    }
    // Removing the edge to the parent before recursing is what keeps a child from treating its
    // parent as another child.
    for (Edge e : edgeslist) {
      graph.removeEdge(e);
    }
    // recursively call method for all childs
    if (childList.size() > 0) {
      for (Node c : (Iterable<Node>) childList) {
        // The recursion goes as deep as the tree is high below the root.
        computeTreeHierarchyRecursevly(c, level + 1);
      }
      // A node becomes a group only after its children are done, so children that are groups
      // themselves end up nested inside it.
      hierarchyNetwork.convertToGroupNode(n);
      hierarchyNetwork.groupSubgraph(childList, n);

      network.getGraph2D().getRealizer(n).repaint();
    }
  }

  public void setRootNode(Node n) {
    root = n;
  }

  public void setToAttribute(String attName) {
    this.attName = attName;
  }

  public AttributeInterface<Node> initToAttribute() {
    AttributeInterface<Node> att;
    AttributeManager<Node> na = network.getNodeAttributeManager();
    // An existing attribute is reused only if its type is Integer; otherwise createAttribute is
    // called with the same name.
    if (na.isAttribute(attName) && na.getAttribute(attName).getType().equals(AttributeType.Integer)) {
      att = na.getAttribute(attName);
    } else {
      System.out.println("attname:" + attName);
      att = na.createAttribute(attName, AttributeType.Integer);
    }
    return att;
  }
}
