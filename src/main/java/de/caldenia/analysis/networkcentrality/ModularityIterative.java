/*
 * Computes the modularity of a node clustering and tracks how it changes as edges are filtered
 * out, weakest first. init gathers three running statistics from the graph and the cluster map:
 * the number of edges inside a cluster, each cluster's degree sum, and the sum of the squared
 * degree sums. removeEdgeStatistics updates these for each removed edge without touching the
 * graph, so each new modularity value costs constant time. computeClusterQualityA drives this: it
 * skips edges of a maximum spanning tree and records one filter position per distinct strength
 * value. A cluster map must be set before any computation.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Analyze cluster quality. Used in filtering, to analyze cluster quality at
 * different filter positions.
 * 
 */
public class ModularityIterative extends ClusterQualityAnalysisIncremental {
  private static final String METHOD_Name = "Modularity";
  private Graph2D graph;
  private Node[] nodeArr;
  private Edge[] edgeArr;
  private int numEdges;
  /**
   * Degree sum per cluster value. Nodes without a cluster are pooled under a null key, which
   * HashMap allows, so every node's cluster is a key after init.
   */
  private HashMap<Object, Long> clusterDegSum;
  private int sumIntern;
  /**
   * Sum of the squared cluster degree sums. It is kept as a long because these squares can exceed
   * the int range.
   */
  private long sumExtern;
  private DataMap clusterAttrib;
  boolean neglectMissings = false;

  public ModularityIterative() {
    this(false);
  }

  public ModularityIterative(boolean neglectMissings) {
    this.neglectMissings = neglectMissings;

  }

  @Override
  public void setClusterAttribute(AttributeInterface<Node> ai) {
    super.setClusterAttribute(ai);
    clusterAttrib = ai.getDataMap();
  }

  /**
   * Sets only the map read by init, without going through the superclass setter.
   */
  public void setClusterAttribute(DataMap clusterAttrib) {
    this.clusterAttrib = clusterAttrib;
  }

  private void init(Graph2D graph) {
    this.graph = graph;
    numEdges = graph.edgeCount();

    nodeArr = graph.getNodeArray();
    edgeArr = graph.getEdgeArray();

    sumIntern = 0;
    for (Edge e : edgeArr) {
      // An edge counts as internal only when its source has a cluster equal to its target's
      // cluster. An unclustered target never equals a clustered source.
      if (clusterAttrib.get(e.source()) == null) {
        // no cluster information for source
      } else if (clusterAttrib.get(e.source()).equals(clusterAttrib.get(e.target()))) {
        sumIntern++;
      }
    }

    clusterDegSum = new HashMap<Object, Long>();
    for (Node node : nodeArr) {
      Object cluster = clusterAttrib.get(node);
      Long degSum = clusterDegSum.get(cluster);
      if (degSum == null) {
        degSum = 0l;
      }
      Long newDegSum = degSum + node.degree();
      clusterDegSum.put(cluster, newDegSum);
    }

    sumExtern = 0;
    for (Map.Entry<Object, Long> entry : clusterDegSum.entrySet()) {
      sumExtern += entry.getValue() * entry.getValue();
    }
  }

  /**
   * Adjust the statistics used to compute modularity. This method should be
   * called upon removing the edge from the graph.
   * 
   * @param edge
   *          the removed edge
   */
  public void removeEdgeStatistics(Edge edge) {
    Object cluster1 = clusterAttrib.get(edge.source());
    Object cluster2 = clusterAttrib.get(edge.target());
    // These lookups assume both clusters were keys at init. A cluster value that init never saw
    // yields null, and the arithmetic below then fails to unbox it.
    Long deg1 = clusterDegSum.get(cluster1);
    Long deg2 = clusterDegSum.get(cluster2);

    // When both endpoints are in the same cluster (including both unclustered), each loses one
    // degree from the same sum, so the sum drops by two. For example, a sum of 10 becomes 8 and
    // sumExtern changes by -100 + 64 = -36. The internal count falls only for a real cluster,
    // matching how init counted it.
    if (cluster1 == null ? cluster2 == null : cluster1.equals(cluster2)) {
      if (cluster1 != null) {
        sumIntern--;
      }
      sumExtern -= deg1 * deg1;
      deg1--;
      deg1--;
      sumExtern += deg1 * deg1;
      clusterDegSum.put(cluster1, deg1);
    } else {
      sumExtern -= deg1 * deg1;
      sumExtern -= deg2 * deg2;
      deg1--;
      deg2--;
      sumExtern += deg1 * deg1;
      sumExtern += deg2 * deg2;
      clusterDegSum.put(cluster1, deg1);
      clusterDegSum.put(cluster2, deg2);
    }
    numEdges--;
  }

  /**
   * 
   * @return current modularity of the graph
   */
  public double getNetworkClusteringCoefficient() {
    // Modularity is the fraction of internal edges minus the sum of (clusterDegSum / 2m)^2, where
    // m is the current edge count. For the graph in main, 10 internal edges out of 12 and degree
    // sums 10, 7 and 7 give 10/12 - 198/576 ≈ 0.490.
    double coefficient = (1d / numEdges) * sumIntern - sumExtern / (4.0 * numEdges * numEdges);
    // With no edges the formula divides by zero, so its non-finite result is replaced by 0.
    if (numEdges == 0) {
      coefficient = 0;
    }
    return coefficient;
  }

  public void setEdgeAttribute(AttributeInterface<Edge> edgeStrength) {
    this.edgeStrength = edgeStrength;
  }

  @Override
  protected void doMainAnalysis() {
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.DecimalList;
  }

  @Override
  public String getDefaultAttributeName() {
    return "ClusterCoefficientIncremental";
  }

  @Override
  double computeClusterQuality(Graph2D graph, DataMap clusters) {
    return 0.0;
  }

  @Override
  public ArrayList<FilterPosition> computeClusterQualityIncremental() {
    // Stores the network's graph, then delegates with the edgeStrength map, which must already be
    // set.
    this.graph = network.getGraph2D();
    return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
  }

  /**
   * Main computation method
   * 
   * @param graph
   * @param edgeStrength
   * @return list of filter positions with edge count and modularity, ordered by
   *         decreasing edge count
   */
  public ArrayList<FilterPosition> computeClusterQualityA(Graph2D graph, final DataMap edgeStrength) {
    init(graph);

    ArrayList<FilterPosition> modIndex = new ArrayList<FilterPosition>(graph.edgeCount() + 1);
    // The first position describes the unfiltered graph with threshold -1. Without a strength map
    // it is the only entry.
    modIndex.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), -1));

    if (edgeStrength == null) {
      return modIndex;
    }

    // sort edges
    Edge[] edgeArray = graph.getEdgeArray();
    // Edges are sorted in ascending order of strength, so the weakest edges are dropped first.
    Arrays.sort(edgeArray, new Comparator<Edge>() {
      @Override
      public int compare(Edge o1, Edge o2) {
        return Double.compare(edgeStrength.getDouble(o1), edgeStrength.getDouble(o2));
      }
    });

    // mark backbone edges (using max MST)
    EdgeMap spanningTree = SpanningTrees.MaxMST(graph, edgeStrength, true, false);

    double last = 0;
    double curr = 0;
    for (int i = 0; i < edgeArray.length; i++) {
      Edge edge = edgeArray[i];
      last = curr;
      curr = edgeStrength.getDouble(edge);

      // A position is recorded once all edges of the previous strength are handled. For example,
      // strengths 1, 1, 2 with no backbone edges give (1 edge, threshold 1) here and then (0
      // edges, threshold 2) at the end.
      if (i > 0 && last != curr) {
        modIndex.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), last));
      }
      // Maximum spanning tree edges stay in the statistics at every threshold, so numEdges never
      // falls below their count.
      if (!spanningTree.getBool(edge)) {
        // backbone edges are never removed
        removeEdgeStatistics(edge);
      }

      if (i == edgeArray.length - 1) {
        modIndex.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), curr));
      }
    }
    return modIndex;
  }

  /**
   * Builds three triangles joined by bridge edges and assigns them to clusters. It then runs the
   * computation without strengths, so only the initial modularity position is produced, and that
   * result is discarded.
   */
  public static void main(String args[]) {
    Graph2D graph = new Graph2D();
    Node n1 = graph.createNode();
    Node n2 = graph.createNode();
    Node n3 = graph.createNode();
    Node n4 = graph.createNode();
    Node n5 = graph.createNode();
    Node n6 = graph.createNode();
    Node n7 = graph.createNode();
    Node n8 = graph.createNode();
    Node n9 = graph.createNode();
    Node n10 = graph.createNode();

    graph.createEdge(n1, n2);
    graph.createEdge(n2, n3);
    graph.createEdge(n3, n1);

    graph.createEdge(n4, n3);
    graph.createEdge(n4, n5);
    graph.createEdge(n5, n6);
    graph.createEdge(n6, n7);
    graph.createEdge(n7, n5);

    graph.createEdge(n8, n9);
    graph.createEdge(n9, n10);
    graph.createEdge(n8, n10);

    graph.createEdge(n4, n8);

    NodeMap clusterMap = graph.createNodeMap();
    clusterMap.set(n1, 1);
    clusterMap.set(n2, 1);
    clusterMap.set(n3, 1);
    clusterMap.set(n4, 1);
    clusterMap.set(n5, 2);
    clusterMap.set(n6, 2);
    clusterMap.set(n7, 2);
    clusterMap.set(n8, 3);
    clusterMap.set(n9, 3);
    clusterMap.set(n10, 3);

    ModularityIterative fmca = new ModularityIterative();
    fmca.setClusterAttribute(clusterMap);
    fmca.computeClusterQualityA(graph, null);
  }
}
