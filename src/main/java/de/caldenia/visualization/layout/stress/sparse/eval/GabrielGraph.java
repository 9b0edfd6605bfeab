/*
 * Turns a graph into the Gabriel graph of its node positions. All existing edges are deleted,
 * BowyerWatson.triangulate runs on the graph, and computeGabrielGraph then removes each resulting
 * edge whose diametral circle strictly contains a neighbour of either endpoint.
 */
package de.caldenia.visualization.layout.stress.sparse.eval;

import de.caldenia.visualization.layout.stress.sparse.eval.delaunay.BowyerWatson;

import java.util.HashSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public class GabrielGraph {

  /**
   * Replaces the edges of the graph by the Gabriel graph of its node positions.
   */
  public LayoutGraph gabrielGraphTransformation(Graph2D g) {
    // The pre and post events bracket every edge change, and the finally block fires the post
    // event even if triangulation throws.
    g.firePreEvent();
    try {
      EdgeCursor ec = g.edges();
      while (ec.ok()) {
        g.removeEdge(ec.edge());
        ec.next();
      }
      computeGabrielGraph(g);
      return g;
    } finally {
      g.firePostEvent();
    }
  }

  private void computeGabrielGraph(Graph2D g) {
    BowyerWatson bw = new BowyerWatson();
    bw.triangulate(g);

    // Removals are collected first so that every test still sees all neighbours from the
    // triangulation.
    HashSet<Edge> remove = new HashSet<Edge>();
    Edge[] edgeArray = g.getEdgeArray();
    for (Edge edge : edgeArray) {
      Node v = edge.source();
      Node w = edge.target();
      // The circle has the edge as its diameter. For v=(0,0) and w=(4,0) the centre is (2,0) and
      // the radius is 2; a neighbour at (2,1) removes the edge, while one at (2,2) lies on the
      // circle and keeps it.
      double radius = g.getCenter(v).distanceTo(g.getCenter(w)) / 2;
      double midpX = (g.getCenterX(v) + g.getCenterX(w)) / 2;
      double midpY = (g.getCenterY(v) + g.getCenterY(w)) / 2;
      NodeCursor nc = v.neighbors();
      while (nc.ok()) {
        Node u = nc.node();
        if (!u.equals(v) && !u.equals(w)) {
          if (g.getCenter(u).distanceTo(midpX, midpY) < radius) {
            remove.add(edge);
            break;
          }
        }
        nc.next();
      }
      nc = w.neighbors();
      while (nc.ok()) {
        Node u = nc.node();
        if (!u.equals(v) && !u.equals(w)) {
          if (g.getCenter(u).distanceTo(midpX, midpY) < radius) {
            remove.add(edge);
            break;
          }
        }
        nc.next();
      }
    }

    for (Edge edge : remove) {
      g.removeEdge(edge);
    }
  }

}
