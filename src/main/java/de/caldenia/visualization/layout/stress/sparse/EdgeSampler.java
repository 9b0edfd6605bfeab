/*
 * Picks sample nodes from a drawn graph, favouring nodes on the outline of the point set.
 * alphaShapeAdaptive builds the Gabriel graph of the node positions and marks as boundary those of
 * its edges that lie on an empty circle. It then adds one random endpoint of each boundary edge,
 * then of Delaunay edges, and finally random nodes. Both proximity graphs are mapped back to g by
 * node index, so their indices must match g's. The circleCenter helpers supply circle geometry,
 * and computeAvgNeighborDistance supplies the local scale for the circle radius.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.experimentalTests.RunExperimentsPointDistributionLocalStatisticsOnGraphML;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

public class EdgeSampler {
  
  /**
   * With fixed seeds the selection is deterministic for a given graph. The returned array holds
   * min(2*samples, nodeCount) distinct nodes, since the boundary and fill phases stop at
   * 2*samples, the triangulation phase stops at samples, and the set ignores repeats. Nodes chosen
   * before the fill phase are painted red in g, which must be a Graph2D.
   */
  public static Node[] alphaShapeAdaptive(LayoutGraph g, int samples) {
    
    int upperLimit = samples;
    // Twice samples: 10 samples give 20.
    int lowerLimit = (int) (samples / 0.5);
    
    Graph2D gabriel = RunExperimentsPointDistributionLocalStatisticsOnGraphML.computeGabrielGraph((Graph2D) g);
    
    NodeMap avgDist = computeAvgNeighborDistance(gabriel);
    
    // determine which edges belong on the boundary
    EdgeMap H = gabriel.createEdgeMap();
    for (Edge e : gabriel.getEdgeArray()) {
      H.setBool(e, true);
      
      Node v = e.source();
      Node w = e.target();
      
      // The radius is 0.7 times the mean of the endpoints' average neighbor distances, so it
      // adapts to local point density.
      double dist = (avgDist.getDouble(v) + avgDist.getDouble(w)) / 2.0;
      dist = dist * 0.7; // whats a good value here?
      Point2D.Double[] center = circleCenter(new Point2D.Double(gabriel.getCenterX(v), gabriel.getCenterY(v)),
              new Point2D.Double(gabriel.getCenterX(w), gabriel.getCenterY(w)), dist);
      // When the radius is below half the edge length, no circle passes through both endpoints and
      // the edge is not boundary.
      if (center == null) {
        H.setBool(e, false);
        continue;
      }
      
      // For each candidate center, the edge is cleared if a neighbor of v or w, other than v and
      // w, lies strictly inside the circle. The first empty circle keeps it as boundary.
      for (Point2D.Double c : center) {
        
        if (!H.getBool(e)) {
          H.setBool(e, true);
        }
        
        NodeCursor nc = v.neighbors();
        while (nc.ok()) {
          Node n = nc.node();
          if (!n.equals(v) && !n.equals(w)) {
            Point2D.Double pos = new Point2D.Double(gabriel.getCenterX(n), gabriel.getCenterY(n));
            // A neighbor exactly on the circle does not clear the edge; only neighbors of v and w
            // are tested, not all nodes.
            if (pos.distance(c) < dist) {
              H.set(e, false);
              
            }
            
          }
          nc.next();
        }
        
        NodeCursor mc = w.neighbors();
        while (mc.ok()) {
          Node n = mc.node();
          if (!n.equals(v) && !n.equals(w)) {
            
            Point2D.Double pos = new Point2D.Double(gabriel.getCenterX(n), gabriel.getCenterY(n));
            if (pos.distance(c) < dist) {
              H.set(e, false);
            }
            
          }
          mc.next();
        }
        if (H.getBool(e)) {
          break;
        }
        
      }
      
    }
    
    //Collect target mapped to g
    HashSet<Node> coll = new HashSet<Node>();
    Node[] map = g.getNodeArray();
    
    List<Edge> edges = Arrays.asList(gabriel.getEdgeArray());
    Random r = new Random(3);
    Collections.shuffle(edges, r);
    
    // Add samples from the boundary
    for (Edge e : edges) {
      if (!H.getBool(e)) continue;
      // This phase stops once 2*samples nodes are collected; an endpoint already in the set adds
      // nothing.
      if (coll.size() >= lowerLimit) break;
      
      // Gabriel nodes are translated to g's nodes by their shared index.
      Node v = map[e.source().index()];
      Node w = map[e.target().index()];
      if (r.nextBoolean()) {
        coll.add(v);
      } else {
        coll.add(w);
      }
    }
    
    // Add samples from the triangulation
    List<Edge> edges2 = Arrays.asList(RunExperimentsPointDistributionLocalStatisticsOnGraphML.computeDT((Graph2D) g).getEdgeArray());
    Collections.shuffle(edges2, r);
    for (Edge e : edges2) {
      
      // This phase stops at samples, which is below 2*samples, so it adds nodes only while the
      // boundary phase left fewer than samples.
      if (coll.size() >= upperLimit) {
        break;
      }
      Node v = map[e.source().index()];
      Node w = map[e.target().index()];
      if (r.nextBoolean()) {
        coll.add(v);
      } else {
        coll.add(w);
      }
    }
    // Coloring happens before the fill phase, so filler nodes keep their color.
    for (Node n : coll) {
      ((Graph2D) g).getRealizer(n).setFillColor(Color.red);
    }
    
    List<Node> nodes = Arrays.asList(g.getNodeArray());
    
    Collections.shuffle(nodes, r);
    // Fills with random unused nodes until 2*samples is reached or the graph runs out of nodes.
    for (Node n : nodes) {
      if (coll.size() >= lowerLimit) break;
      if (!coll.contains(n)) {
        coll.add(n);
      }
    }
    
    return coll.toArray(new Node[coll.size()]);
    
  }
  
  public static NodeMap computeAvgNeighborDistance(Graph2D graph) {
    
    NodeMap result = graph.createNodeMap();
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node v = nc.node();
      double d = 0;
      NodeCursor mc = v.neighbors();
      while (mc.ok()) {
        Node m = mc.node();
        double dist = graph.getCenter(v).distanceTo(graph.getCenter(m));
        // Dividing each term by the degree makes the sum the mean distance; an isolated node never
        // enters the loop and gets 0.
        d += dist / v.degree();
        mc.next();
      }
      result.set(v, d);
      nc.next();
    }
    return result;
    
  }
  
  public static java.awt.geom.Point2D.Double[] circleCenter(java.awt.geom.Point2D.Double a, java.awt.geom.Point2D.Double b, double r) {
    
    // d is half the chord ab; r must be at least d for a circle of radius r to pass through both
    // points.
    double d = a.distance(b) / 2.0;
    
    double x = (a.x + b.x) / 2.0;
    double y = (a.y + b.y) / 2.0;
    
    if (r < d) {
      return null;
    }
    
    // This is the distance from the chord midpoint to each center along the unit normal. For
    // a=(1,0), b=(1,2), r=1.2: d=1, dist=sqrt(0.44)≈0.663, normal (1,0), centers ≈(1.663,1) and
    // (0.337,1).
    double dist = Math.sqrt(r * r - d * d);
    
    double vx = a.x - b.x;
    double vy = a.y - b.y;
    
    //normal vector (vx,vy) -> (-vy,vx)
    double len = Math.sqrt(vx * vx + vy * vy);
    double nx = -vy / len;
    double ny = vx / len;
    
    Point2D.Double center1 = new Point2D.Double(x + nx * dist, y + ny * dist);
    Point2D.Double center2 = new Point2D.Double(x - nx * dist, y - ny * dist);
    
    return new Point2D.Double[]{center1, center2};
  }
  
  /**get circle center of circle through 3 points*/
  public static java.awt.geom.Point2D.Double circleCenter(java.awt.geom.Point2D.Double a, java.awt.geom.Point2D.Double b, java.awt.geom.Point2D.Double c) {
    
    // coordinate differences of chord ab
    double abDy = b.y - a.y;
    double abDx = b.x - a.x;
    
    // coordinate differences of chord bc
    double bcDy = c.y - b.y;
    double bcDx = c.x - b.x;
    
    // Filled with the circumcenter, the point at equal distance from a, b and c.
    Point2D.Double center = new Point2D.Double(0, 0); // coordinates of center of circle to be determined
    // find the intersection point between the perpendicular bisectors
    double tangent = abDy / abDx;
    
    double tangent2 = bcDy / bcDx;
    
    // Intersection of the perpendicular bisectors of ab and bc, written with the chord slopes
    // tangent and tangent2; the two chords must have different slopes.
    center.x = (tangent * tangent2 * (a.y - c.y) + tangent2 * (a.x + b.x) - tangent * (b.x + c.x))
            / (2 * (tangent2 - tangent));
    // y follows from the bisector of ab, which has slope -1/tangent and passes through the
    // midpoint of ab.
    center.y = -1 * (center.x - (a.x + b.x) / 2) / tangent + (a.y + b.y) / 2;
    
    return center;
  }
  
  public static void main(String[] args) {
    
    // Prints the two centers traced above for radius 1.2.
    System.out.println(circleCenter(new Point2D.Double(1, 0), new Point2D.Double(1, 2), 1.2));
  }
  
}
