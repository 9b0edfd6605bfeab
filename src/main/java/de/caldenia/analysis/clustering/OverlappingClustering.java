/*
 * Finds overlapping node clusters made of triangles that share edges. It lists every triangle of
 * the graph once, weights it by the smallest of its three edge weights and indexes it under each
 * of its edges. Starting from each unvisited triangle at or above the threshold, it then collects
 * all triangles reachable through shared edges. Clusters with more than four nodes each get their
 * own integer node attribute, so a node can belong to several clusters. setEdgeWeight must be
 * called before analysis whenever the graph has triangles.
 */
package de.caldenia.analysis.clustering;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

/**
 * Calculates an overlapping clustering for the given network. The clustering is based on
 * triangles, connected through the edges they share.
 * 
 * 
 */
public class OverlappingClustering extends AnalysisAlgorithm {


  private AttributeInterface<Edge> edgeWeight;
  /**
   * Defaults to 0, which admits every triangle whose weight is not negative.
   */
  private double thresholdVal;

  enum AggregationType {
    MIN, MAX, MEAN, GEOMETRIC_MEAN;
  }

  public void setEdgeWeight(AttributeInterface<Edge> weightAttr) {
    edgeWeight = weightAttr;
  }

  @Override
  protected void doMainAnalysis() {

    TriangleQuadrangleListingAlgorithm tqAlg =
        new TriangleQuadrangleListingAlgorithm(true, true, false, false);

    Graph2D graph = network.getGraph2D();
    Edge[] edges = graph.getEdgeArray();
    Node[] nodeArray = graph.getNodeArray();

    tqAlg.doMainAnalysis(graph);
    // Per edge, the common neighbours of its endpoints; each one closes a triangle with that edge.
    EdgeMap commonNeighborsMap = tqAlg.getCommonNeighborsMap(graph);
    // Per edge, two entries per common neighbour, used below as positions in the edges array for
    // the triangle's other two edges.
    EdgeMap commonNeighborsEdgeMap = tqAlg.getCommonNeighborsEdgeMap(graph);
    EdgeMap edgeTrianglesMap = tqAlg.getEdgeTrianglesMap(graph);

    ArrayList<Triangle> trianglesArr = new ArrayList<Triangle>();

    boolean[] nodeHasBeenVisited = new boolean[nodeArray.length];

    // maps an edge to triangles
    EdgeMap edgeTriangleMap = graph.createEdgeMap();
    for (Edge e : edges) {
      edgeTriangleMap.set(e, new HashSet<Triangle>(edgeTrianglesMap.getInt(e)));
    }


    // Each triangle is counted on all three of its edges, so this sum divided by 3 is the listed
    // triangle count printed below.
    int debugWeight = 0;
    for (Edge e : edges) {
      debugWeight += edgeTrianglesMap.getInt(e);
    }

    HashSet<Edge> edgeHasBeenVisited = new HashSet<Edge>();

    for (Node n_s : nodeArray) {
      for (EdgeCursor ec = n_s.edges(); ec.ok(); ec.next()) {
        Edge e_0 = ec.edge();
        HashSet<Triangle> trianglesOfEdgeSet = (HashSet<Triangle>) edgeTriangleMap.get(e_0);
        Node n_0 = e_0.opposite(n_s);

        // we visit all triangles connected with that edge
        int[] triagonalEdgeIterator = (int[]) commonNeighborsEdgeMap.get(e_0);
        Node[] commonNeighbors = (Node[]) commonNeighborsMap.get(e_0);

        for (int i = 0; i < commonNeighbors.length; i++) {

          Node n_1 = commonNeighbors[i];

          // oriantize the edges properly
          Edge e_1st = edges[triagonalEdgeIterator[2 * i]];
          Edge e_2nd = edges[triagonalEdgeIterator[2 * i + 1]];

          // A triangle is skipped when one of its other nodes has already finished as a start
          // node, because it was created from that node.
          if (nodeHasBeenVisited[n_1.index()] || nodeHasBeenVisited[n_0.index()]) {
            // triangles, that are already explored
            continue;
          }

          // A triangle is also skipped when either other edge was already processed as e_0,
          // because it was created from that edge.
          if (edgeHasBeenVisited.contains(e_1st) || edgeHasBeenVisited.contains(e_2nd)) {
            // triangles, that are already explored
            continue;
          }

          // After this swap e_1st joins n_0 and n_1, opposite n_s, and e_2nd joins n_s and n_1,
          // opposite n_0, matching the oppositeA and oppositeB slots of Triangle.
          if (e_1st.opposite(n_1) == n_s) {
            Edge tmp = e_1st;
            e_1st = e_2nd;
            e_2nd = tmp;
          }

          HashSet<Triangle> trianglesOf1stD = (HashSet<Triangle>) edgeTriangleMap.get(e_1st);
          HashSet<Triangle> trianglesOf2ndD = (HashSet<Triangle>) edgeTriangleMap.get(e_2nd);

          Triangle newTriangle =
              new Triangle(n_s, n_0, n_1, e_1st, e_2nd, e_0, edgeWeight.getDouble(e_1st),
                  edgeWeight.getDouble(e_2nd), edgeWeight.getDouble(e_0));

          trianglesArr.add(newTriangle);
          trianglesOfEdgeSet.add(newTriangle);
          trianglesOf1stD.add(newTriangle);
          trianglesOf2ndD.add(newTriangle);
        }
        // Marked only after all common neighbours of e_0 are handled, so every triangle on e_0 is
        // created exactly once.
        edgeHasBeenVisited.add(e_0);
      }
      nodeHasBeenVisited[n_s.index()] = true;
    }

    AttributeManager nodeAttributeManager = network.getNodeAttributeManager();

    // collect the distinct triangle weights
    HashSet<Double> thresholds = new HashSet<Double>();

    System.out.println("NumTriangles:" + trianglesArr.size() + "\t of " + debugWeight / 3);
    for (Triangle q : trianglesArr) {
      thresholds.add(q.getWeight());
    }

    // Also forms part of each attribute name, for example cluster_0.5_1.
    double clusterThreshold = thresholdVal;

    // create clusters
    HashSet<Triangle> trianglesVisit = new HashSet<Triangle>(trianglesArr.size());

    ArrayList<HashSet<Node>> constructedClusters = new ArrayList<HashSet<Node>>();

    for (Triangle q : trianglesArr) {
      // Only triangles at or above the threshold that no earlier search reached start a new
      // cluster.
      if (!trianglesVisit.contains(q) && q.getWeight() >= clusterThreshold) {
        HashSet<Node> foundSet =
            findCluster(trianglesVisit, edgeTriangleMap, q, clusterThreshold, new HashSet<Node>());
        constructedClusters.add(foundSet);
      }
    }

    int clusterId = 1;
    for (HashSet<Node> clusterSet : constructedClusters) {
      // A lone triangle has 3 nodes and two triangles sharing an edge have 4, so clusters of that
      // size get no attribute.
      if (clusterSet.size() <= 4) {
        continue;
      }
      AttributeInterface<Node> clusterAttr =
          (AttributeInterface<Node>) nodeAttributeManager.createAttribute("cluster_"
              + clusterThreshold + "_" + clusterId, AttributeStructure.AttributeType.Integer);
      for (Node n : clusterSet) {
        clusterAttr.setInt(n, clusterId);
      }
      // Ids grow only for kept clusters, so they run from 1 without gaps.
      clusterId++;
    }
  }

  /**
   * A triangle of the network. The weight of the simplex is computed and stored
   * 
   */
  private class Triangle {

    Node nodeA, nodeB, nodeC;

    /**
     * edges opposite to the respective nodes
     */
    Edge oppositeA, oppositeB, oppositeC;

    /**
     * The three edge weights in the same order as the opposite edges.
     */
    private final double weightA, weightB, weightC;
    private final double weightAggregate;

    private int hash;


    /**
     * Triangle does not override equals or hashCode, so the sets above compare triangles by
     * identity, which works because each triangle is created once.
     */
    public Triangle(Node n0, Node n1, Node n2, Edge lowH, Edge highH, Edge core, double weightA,
        double weightB, double weightC) {
      this.nodeA = n0;
      this.nodeB = n1;
      this.nodeC = n2;

      this.oppositeA = lowH;
      this.oppositeB = highH;
      this.oppositeC = core;

      this.weightA = weightA;
      this.weightB = weightB;
      this.weightC = weightC;

      // The weakest edge decides the weight, so weights 0.9, 0.4 and 0.7 give 0.4.
      weightAggregate = Math.min(Math.min(weightA, weightB), weightC);

      // Sorted ascending by three compare-and-swap steps; for example 7, 2, 5 becomes 2, 7, 5 and
      // then 2, 5, 7.
      nodeIndices = new int[3];
      nodeIndices[0] = n0.index();
      nodeIndices[1] = n1.index();
      nodeIndices[2] = n2.index();

      // sort the indices
      if (nodeIndices[0] > nodeIndices[1]) {
        swap(nodeIndices, 0, 1);
      }
      if (nodeIndices[0] > nodeIndices[2]) {
        swap(nodeIndices, 0, 2);
      }
      if (nodeIndices[1] > nodeIndices[2]) {
        swap(nodeIndices, 1, 2);
      }
    }

    public double getWeight() {
      return weightAggregate;
    }

    @Override
    public String toString() {
      List<Integer> l = new ArrayList<Integer>(3);
      l.add(nodeA.index());
      l.add(nodeB.index());
      l.add(nodeC.index());
      Collections.sort(l);
      return l.toString();
    }

    private void swap(int[] nodeArr, int i0, int i1) {
      int tmp = nodeArr[i0];
      nodeArr[i0] = nodeArr[i1];
      nodeArr[i1] = tmp;
    }

    int[] nodeIndices;

  }

  /**
   * collects the nodes of all triangles that are reachable from the given triangle through shared
   * edges, considering only triangles with a weight of at least the threshold value
   * 
   * @param alreadyVisited a list of triangles already visited
   * @param edgeTriangleMap a map from edges to triangles
   * @param q the current triangle to process
   * @param threshold the threshold value to be used
   * @param nodeSet the output set of nodes in that cluster
   * @return the hashset of all nodes of the cluster
   */
  private HashSet<Node> findCluster(HashSet<Triangle> alreadyVisited, EdgeMap edgeTriangleMap,
      Triangle q, double threshold, HashSet<Node> nodeSet) {
    // Depth-first search with an explicit stack instead of recursion, so large connected groups of
    // triangles do not deepen the call stack.
    ArrayDeque<Triangle> stack = new ArrayDeque<Triangle>();
    stack.push(q);
    while (!stack.isEmpty()) {
      q = stack.pop();
      if (alreadyVisited.contains(q)) {
        continue;
      }

      // A triangle is marked before its weight check, so one below the threshold is visited once
      // and its neighbours are not explored through it.
      alreadyVisited.add(q);

      if (q.getWeight() < threshold) {
        continue;
      }

      nodeSet.add(q.nodeA);
      nodeSet.add(q.nodeB);
      nodeSet.add(q.nodeC);

      // Every triangle sharing any of the three edges is pushed, including q itself, which the
      // visited check then skips.
      HashSet<Triangle> trianglesA = (HashSet<Triangle>) edgeTriangleMap.get(q.oppositeA);
      for (Triangle qnew : trianglesA) {
        stack.push(qnew);
      }

      HashSet<Triangle> trianglesC = (HashSet<Triangle>) edgeTriangleMap.get(q.oppositeB);
      for (Triangle qnew : trianglesC) {
        stack.push(qnew);
      }


      HashSet<Triangle> trianglesG = (HashSet<Triangle>) edgeTriangleMap.get(q.oppositeC);
      for (Triangle qnew : trianglesG) {
        stack.push(qnew);
      }
    }
    return nodeSet;
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return null;
  }

  public void setThresholdValue(Double thresholdValue) {
    // The Double is unboxed here, so a null argument throws a NullPointerException.
    this.thresholdVal = thresholdValue;
  }



}
