package de.caldenia.base;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Utility class for keeping track of current in, out, and undirected degrees of nodes.
 * 
 * DegreeInfo is consistent with the graph if updated after each change to nodes and edges. As soon
 * as a node or an edges changes and no listener is attached to this change, the info becomes
 * inconsistent.
 * 
 */

public class DegreeInfo {
  private final DefaultNetwork net;
  private final Graph2D graph;
  /**
   * in and out count directed edges only. undir counts each undirected edge at both ends, so an
   * undirected self-loop adds 2 to its node.
   */
  private NodeMap in;
  private NodeMap out;
  private NodeMap undir;

  protected DegreeInfo(DefaultNetwork net) {
    this.net = net;
    graph = this.net.getGraph2D();
    in = graph.createNodeMap();
    out = graph.createNodeMap();
    undir = graph.createNodeMap();

    EdgeCursor edges = graph.edges();
    while (edges.ok()) {
      addEdge(edges.edge());
      edges.next();
    }
  }

  /**
   * After this, addEdge and removeEdge do nothing because in is null, while the getters throw a
   * NullPointerException.
   */
  protected void dispose() {
    // intern use only
    graph.disposeNodeMap(in);
    graph.disposeNodeMap(out);
    graph.disposeNodeMap(undir);
    in = null;
    out = null;
    undir = null;
  }

  /**
   * Gets the number of in edges without undirected ones.
   * 
   * @param node
   * @return the number of in edges
   */
  public int getOnlyIn(Node node) {
    return in.getInt(node);
  }

  /**
   * Gets the number of out edges without undirected ones.
   * 
   * @param node
   * @return the number of out edges
   */
  public int getOnlyOut(Node node) {
    return out.getInt(node);
  }

  /**
   * Gets the number of undirected edges.
   * 
   * @param node
   * @return the number of in undirected edges
   */
  public int getOnlyUndir(Node node) {
    return undir.getInt(node);
  }

  /**
   * Gets the in degree of a node.
   * 
   * @param node
   * @return the in degree
   */
  public int getInDegree(Node node) {
    return in.getInt(node) + undir.getInt(node);
  }

  /**
   * Gets the out degree of a node.
   * 
   * @param node
   * @return the out degree
   */
  public int getOutDegree(Node node) {
    return out.getInt(node) + undir.getInt(node);
  }

  /**
   * Gets the degree of a node.
   * 
   * @param node
   * @return the degree
   */

  public int getDegree(Node node) {
    return out.getInt(node) + undir.getInt(node) + in.getInt(node);
  }

  /**
   * add a node
   * 
   * @param node
   */
  public void addNode(Node node) {
    // Resets all three counts of the node to zero.
    in.setInt(node, 0);
    out.setInt(node, 0);
    undir.setInt(node, 0);
  }

  /**
   * Increments the degrees of the end nodes of an edge.
   * 
   * @param edge
   */
  public void addEdge(Edge edge) {
    if (in == null) {
      return;
    }
    Node n1 = edge.source();
    Node n2 = edge.target();
    // A directed edge adds to out at n1 and to in at n2.
    if (net.isDirected(edge)) {
      out.setInt(n1, out.getInt(n1) + 1);
      in.setInt(n2, in.getInt(n2) + 1);
    } else {
      undir.setInt(n1, undir.getInt(n1) + 1);
      undir.setInt(n2, undir.getInt(n2) + 1);
    }
  }

  /**
   * Decrements the degrees of the end nodes of an edge.
   * 
   * @param edge
   */
  public void removeEdge(Edge edge) {
    if (in == null) {
      return;
    }
    Node n1 = edge.source();
    Node n2 = edge.target();
    if (net.isDirected(edge)) {
      // The counts are decremented before the check, so they stay negative after the exception.
      in.setInt(n2, in.getInt(n2) - 1);
      out.setInt(n1, out.getInt(n1) - 1);
      if ((in.getInt(n2)) < 0 || (out.getInt(n1)) < 0) {
        throw new IllegalArgumentException("Degree must be >= 0. Consistency is " + this.isConsistent());
      }
    } else {
      undir.setInt(n1, undir.getInt(n1) - 1);
      undir.setInt(n2, undir.getInt(n2) - 1);
      if ((undir.getInt(n2)) < 0 || (undir.getInt(n1)) < 0) {
        throw new IllegalArgumentException("Degree must be >= 0. Consistency is " + this.isConsistent());
      }
    }

  }

  /**
   * Checks the consistency of the stored degree information.
   */
  boolean isConsistent() {
    // Each directed edge adds one to sumIn and one to sumOut, and each edge adds two in total.
    // With 3 directed and 2 undirected edges: 3 + 3 + 4 = 10 = 2 * 5.
    int sumIn = 0, sumOut = 0, sumUndir = 0;

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      sumIn += in.getInt(nc.node());
      sumOut += out.getInt(nc.node());
      sumUndir += undir.getInt(nc.node());
    }

    if (sumIn != sumOut) {
      return false;
    }
    if ((2 * graph.edgeCount()) != (sumIn + sumOut + sumUndir)) {
      return false;
    }
    return true;
  }

  /**
   * The "deg:" value is the undirected count only.
   */
  String getStatusString(Node nd) {
    StringBuffer b = new StringBuffer();
    b.append("Node ");
    b.append(net.getName(nd));
    b.append(" in: ");
    b.append(in.getInt(nd));
    b.append(" out: ");
    b.append(out.getInt(nd));
    b.append(" deg: ");
    b.append(undir.getInt(nd));
    return b.toString();
  }
}
