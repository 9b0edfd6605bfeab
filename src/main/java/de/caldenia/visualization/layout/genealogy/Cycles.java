/*
 * Picks edges whose reversal breaks directed cycles, using a greedy node ordering on a scratch
 * copy of the graph. Nodes are copied with their realizers into a new Graph2D, and edgeMap ties
 * each copied edge to its original, so edges chosen on the copy can be applied to net's graph.
 * Once the copy is emptied, each chosen edge is reversed and drawn magenta. getEdgesToReverse
 * returns the chosen set, and setNetwork must be called before mainrun.
 */
package de.caldenia.visualization.layout.genealogy;

import de.caldenia.base.Network;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class Cycles {

  /**
   * Original edges picked for reversal, kept as a set so each is recorded once; it stays null
   * until mainrun runs.
   */
  private Set<Edge> list;

  protected Network net;

  public void setNetwork(Network net) {
    this.net = net;
  }

  protected void mainrun() {

    Graph2D graph = net.getGraph2D();
    list = new HashSet<Edge>();

    Graph2D copy = new Graph2D();

    NodeMap cache = graph.createNodeMap();

    for (Node oldNode : graph.getNodeArray()) {
      Node n = copy.createNode(graph.getRealizer(oldNode).createCopy());
      cache.set(oldNode, n);
    }

    // Links copy edges back to net's edges, so in-edges found on the copy can be recorded as
    // originals.
    EdgeMap edgeMap = copy.createEdgeMap();
    for (Edge e : graph.getEdgeArray()) {
      Node src = (Node) cache.get(e.source());
      Node trg = (Node) cache.get(e.target());
      Edge loose = copy.createEdge(src, trg);

      edgeMap.set(loose, e);
    }

    // Each round strips nodes with inDegree() == 0 and then with outDegree() == 0 until none are left. It then
    // removes the node with the largest outDegree() - inDegree() and records its inEdges() edges. At least one node
    // goes per round.
    while (copy.nodeCount() > 0) {
      boolean isDirty = true;
      while (isDirty) {
        isDirty = false;
        for (Node n : copy.getNodeArray()) {
          if (n.inDegree() == 0) {
            isDirty = true;
            copy.removeNode(n);
          }
        }
      }
      isDirty = true;
      while (isDirty) {
        isDirty = false;
        for (Node n : copy.getNodeArray()) {
          if (n.outDegree() == 0) {
            isDirty = true;
            copy.removeNode(n);
          }
        }
      }
      for (Node n : copy.getNodeArray()) {
        if (n.degree() == 0) {
          copy.removeNode(n);
        }
      }

      // Stops once stripping leaves nothing; otherwise the selection below always finds a node,
      // because any score beats Integer.MIN_VALUE.
      if (copy.nodeCount() == 0) {
        break;
      }

      Node sink = null;
      int sinkScore = Integer.MIN_VALUE;

      for (Node n : copy.getNodeArray()) {
        // Strict > keeps the first node in array order on ties. Reversing its in-edges from the
        // remaining nodes makes it a source among them.
        if (n.outDegree() - n.inDegree() > sinkScore) {
          sinkScore = n.outDegree() - n.inDegree();
          sink = n;
        }
      }
      for (EdgeCursor cursor = sink.inEdges(); cursor.ok(); cursor.next()) {
        list.add((Edge) edgeMap.get(cursor.edge()));
      }

      copy.removeNode(sink);
    }

    // Reversal touches net's graph only after the copy is empty, so it never changes the degrees
    // the loop read.
    for (Edge e : list) {
      net.getGraph2D().reverseEdge(e);
      net.getGraph2D().getRealizer(e).setLineColor(Color.MAGENTA);
    }
    net.getGraph2D().updateViews();
  }

  public Set<Edge> getEdgesToReverse() {
    return list;
  }
}
