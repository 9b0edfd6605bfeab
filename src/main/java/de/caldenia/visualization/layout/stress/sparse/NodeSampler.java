/*
 * Chooses sample nodes from a graph by several strategies, each returning an array of Node. Random
 * sampling draws without replacement. Min-max sampling repeatedly adds the node farthest, by
 * shortest path or by layout distance, from all nodes chosen so far. The hull strategy spaces a
 * share of the samples along the layout's convex hull perimeter, then fills the rest by min-max or
 * by clustering on distances to those hull nodes. K-means and alpha-shape sampling are delegated
 * to KMeans and EdgeSampler.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.analysis.clustering.KMeansClustering;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.sparse.partitioning.JarvisMarch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public class NodeSampler {

  private NodeSampler() {
  }

  public static Node[] kmeans(LayoutGraph graph, int samples) {
    return new KMeans().calculateKMeansClustering(graph, samples);
  }

  /*
   *  Uniformly select random nodes of the graph, as fast as it gets.
   */
  public static Node[] randomSample(LayoutGraph graph, int samples) {

    // Fixed seed 0, so the same graph with the same node order always gives the same sample.
    return randomSample(graph, samples, 0L);
  }

  /*
   *  Select nodes of the convex hull of the graph. Outliers nodes most often lie on the convex hull (outlyer)
   */
  public static Node[] convHull(LayoutGraph graph, int samples,
      AttributeInterface<Edge> attr, boolean kmeans) {
    // One third of the samples come from the hull; 30 samples, for example, give 10 hull targets.
    return convHull(graph, samples, 1d / 3d, attr, kmeans);
  }

  public static Node[] convHull(LayoutGraph graph, int samples,
      double convhullfactor, AttributeInterface<Edge> edgeCosts, boolean kmeans) {

    List hull = new JarvisMarch().convexHull(graph);
    // Appending the first hull node again closes the polygon, so both the perimeter sum and the
    // walk include the closing edge.
    hull.add(hull.get(0));
    List p2D = Helper4Layouts.getP2DLayout(graph);

    Node[] vertecesSelected = new Node[samples];

    // calc length of hull
    double len = 0.0;
    Iterator it = hull.iterator();
    P2D last = (P2D) p2D.get(((Node) it.next()).index());
    for (; it.hasNext();) {
      P2D current = (P2D) p2D.get(((Node) it.next()).index());
      len += current.calcEuclDist(last);
      last = current;
    }

    int convexHullSamples = (int) (samples * convhullfactor);
    int convexHullSamplesFound = 0;

    // A hull node is taken each time the distance walked since the last pick reaches step. A hull
    // edge longer than several steps still yields only one pick, so fewer nodes than targeted may
    // be found. Example: perimeter 12 with 4 targets gives step 3; edges of 2, 2, 2 pick the
    // second and third vertices (running sums 2, 4→1, 3→0). With 0 targets the step is infinite or
    // NaN and no hull node is picked.
    double step = len / convexHullSamples;
    double pos = 0;

    it = hull.iterator();
    last = (P2D) p2D.get(((Node) it.next()).index());

    while (it.hasNext()) {
      Node next = (Node) it.next();
      P2D current = (P2D) p2D.get(next.index());
      pos += current.calcEuclDist(last);
      last = current;

      if (pos >= step) {
        pos -= step;
        vertecesSelected[convexHullSamplesFound++] = next;
      }
    }
    // The hull picks fill slots 0 to convexHullSamplesFound − 1, and minMax fills the rest.
    return minMax(graph, vertecesSelected, convexHullSamplesFound, edgeCosts, kmeans);
  }

  /**
   * Treats the first startFrom entries as already chosen and fills the slots after them. Edge
   * costs are 1 when edgeCosts is null.
   */
  private static Node[] minMax(LayoutGraph graph,
      Node[] verticesSelected, int startFrom, AttributeInterface<Edge> edgeCosts,
      boolean kmeans) {

    NodeCursor nc = graph.nodes();

    int N = graph.nodeCount();

    double[] distToFurthestNode = new double[N];
    double infinity = Double.MAX_VALUE;
    Arrays.fill(distToFurthestNode, infinity);

    double[] distances = new double[N];

    double[] costs = new double[graph.edgeCount()];
    if (edgeCosts == null) {
      Arrays.fill(costs, 1.0); // default single unit edge costs
    } else {
      EdgeCursor ec = graph.edges();
      for (; ec.ok();) {
        costs[ec.edge().index()] = edgeCosts.getDouble(ec.edge());
        ec.next();
      }
    }

    // new pivotes
    Node pivot = null;

    double[][] distancesForKMeans = (double[][]) null;
    if (kmeans) {
      distancesForKMeans = new double[graph.nodeCount()][startFrom];
    }

    int i = 0;
    // For each fixed node, records its shortest-path distances (as column i of the k-means matrix
    // when clustering) and lowers every node's distance to its nearest chosen node.
    for (; i < startFrom; i++) {
      pivot = verticesSelected[i];
      ShortestPaths.computeDistances(graph, pivot, false, costs, distances);

      if (kmeans) {
        for (int k = 0; k < graph.nodeCount(); k++) {
          distancesForKMeans[k][i] = distances[k];
        }
      }

      distToFurthestNode[pivot.index()] = 0.0;

      for (; nc.ok();) {

        distToFurthestNode[nc.node().index()] = Math.min(distToFurthestNode[nc.node()
            .index()], distances[nc.node().index()]);

        nc.next();

      }
      nc.toFirst();
    }

    // Seeds the next pivot with the node farthest from all fixed nodes; graph.lastNode() is the
    // starting candidate when none are fixed.
    if (!kmeans) {
      if (pivot == null) {
        pivot = graph.lastNode();
      }
      for (; nc.ok();) {

        if (distToFurthestNode[pivot.index()] < distToFurthestNode[nc.node().index()]) {
          pivot = nc.node();
        }
        nc.next();
      }
      nc.toFirst();

      // Each round stores the pivot, then updates the nearest-pivot distances while keeping the
      // node with the largest one as the next pivot. The pivot's own entry was just set to 0, so
      // the comparison acts as a running maximum.
      for (; i < verticesSelected.length; i++) {
        verticesSelected[i] = pivot;
        ShortestPaths
            .computeDistances(graph, pivot, false, costs, distances);
        distToFurthestNode[pivot.index()] = 0.0;

        for (; nc.ok();) {
          int nodeIndex = nc.node().index();

          distToFurthestNode[nodeIndex] = Math.min(
              distToFurthestNode[nodeIndex],
              distances[nodeIndex]);

          if (distToFurthestNode[nodeIndex] > distToFurthestNode[pivot.index()]) {
            pivot = nc.node();
          }
          nc.next();
        }
        nc.toFirst();
      }
    } else {
      i--;

      for (; i >= 0; i--) {
      }

      // Clusters the nodes by their distance vectors to the fixed nodes, with one cluster per open
      // slot. Each result entry is used as an index into graph.getNodeArray().
      KMeansClustering alg = new KMeansClustering();
      alg.setNumbOfClusters(verticesSelected.length - startFrom);

      int[] kmeansresult = alg.calculateKMeansClustering(graph, distancesForKMeans);

      Node[] nodes = graph.getNodeArray();
      for (int j = startFrom; j < verticesSelected.length; j++) {
        verticesSelected[j] = nodes[kmeansresult[j - startFrom]];
      }
    }

    return verticesSelected;

  }

  /**
   * Each pick removes a random index from the list of remaining nodes, so no node is chosen twice.
   * samples must not exceed the node count, because Random.nextInt throws on a bound of 0.
   */
  public static Node[] randomSample(LayoutGraph graph, int samples, long seed) {
    Node[] nodes = new Node[samples];
    Random rnd = new Random(seed);
    LinkedList<Node> remaining = new LinkedList<>();
    for (NodeCursor nc = graph.nodes(); nc.ok();) {
      remaining.addLast(nc.node());
      nc.next();
    }

    for (int i = 0; i < samples; i++) {
      nodes[i] = remaining.remove(rnd.nextInt(remaining.size()));
    }
    return nodes;
  }

  public static Node[] kmeans(LayoutGraph graph, int samples, double[][] arr) {

    return new KMeans().calculateKMeansClustering(graph, samples, arr);
  }

  public static Node[] minMax(LayoutGraph graph, int samples) {
    return minMax(graph, samples, null);
  }

  /*
   * Min-max n-point-sampling
   */
  public static Node[] minMax(LayoutGraph graph, int samples,
      AttributeInterface<Edge> edgeCosts) {

    // Farthest-point sampling that starts at graph.lastNode(). Example: on a path v0–v4 with unit
    // costs and v4 as the last node, it picks v4, then v0 (distances 4,3,2,1,0), then v2
    // (nearest-pivot distances 0,1,2,1,0). Once every node is chosen all distances are 0, the
    // pivot no longer changes, and later slots repeat it.
    NodeCursor nc = graph.nodes();
    Node[] selectedNodes = new Node[samples];
    int N = graph.nodeCount();

    double[] distToFurthestNode = new double[N];
    double infinity = Double.MAX_VALUE;
    Arrays.fill(distToFurthestNode, infinity);

    double[] distances = new double[N];

    double[] costs = new double[graph.edgeCount()];
    if (edgeCosts == null) {
      Arrays.fill(costs, 1.0); // default single unit edge costs
    } else {
      EdgeCursor ec = graph.edges();
      for (; ec.ok();) {
        costs[ec.edge().index()] = edgeCosts.getDouble(ec.edge());
        ec.next();
      }
    }

    // new pivotes    
    Node pivot = graph.lastNode();

    for (int i = 0; i < samples; i++) {

      selectedNodes[i] = pivot;

      ShortestPaths.computeDistances(graph, pivot, false, costs, distances);

      distToFurthestNode[pivot.index()] = 0.0;

      for (; nc.ok();) {

        int nodeIndex = nc.node().index();

        distToFurthestNode[nodeIndex] = Math.min(distToFurthestNode[nodeIndex],
            distances[nodeIndex]);

        // some sort of min-max vertex selection
        if (distToFurthestNode[nodeIndex] > distToFurthestNode[pivot.index()])
          pivot = nc.node();
        nc.next();
      }
      nc.toFirst();
    }
    return selectedNodes;
  }

  /*
   * Simple Min-Max sampling, selects samples from new points distances.
   * 
   */
  public static Node[] minMaxDist(LayoutGraph graph, int samples) {

    Node[] selectedNodes = new Node[samples];

    Node[] nodes = graph.getNodeArray();
    ArrayList layout = Helper4Layouts.getP2DLayout(graph, nodes);

    int selectedCount = 0;
    Node pivot = nodes[0];

    double[] distToFurthestNode = new double[nodes.length];
    Arrays.fill(distToFurthestNode, Double.POSITIVE_INFINITY);

    // Starts at nodes[0] and works like minMax, but with Euclidean distances between current
    // layout positions. If every node sits at a chosen position, maxPivot stays null and the
    // previous pivot is stored again.
    while (true) {

      double maxDist = 0;
      Node maxPivot = null;

      for (int i = 0; i < nodes.length; i++) {

        distToFurthestNode[i] = Math.min(distToFurthestNode[i], ((P2D) layout.get(pivot
            .index())).calcEuclDist(((P2D) layout.get(i))));

        if (maxDist < distToFurthestNode[i]) {
          maxDist = distToFurthestNode[i];
          maxPivot = nodes[i];
        }
      }

      selectedNodes[selectedCount++] = pivot;

      if (maxPivot != null) {
        pivot = maxPivot;
      }

      if (selectedCount >= samples)
        break;
    }
    return selectedNodes;
  }

  public static Node[] alphaShapeAdaptive(LayoutGraph graph, int samples) {

    return EdgeSampler.alphaShapeAdaptive(graph, samples);
  }
}
