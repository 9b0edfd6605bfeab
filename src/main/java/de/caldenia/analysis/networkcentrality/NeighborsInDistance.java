package de.caldenia.analysis.networkcentrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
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
public class NeighborsInDistance extends ClusterQualityAnalysisIncremental {
  int pathDistance = 1;
  /**
   * An instance field, because the constructor appends the distance to it.
   */
  private String METHOD_Name = "NeighborsInDist";
  private Graph2D graph;
  private Node[] nodeArr;
  private HashSet<Node> pivots;
  int numEdges;

  private int numEdgesStart;
  private int currSnapshot;
  private int numSnapshots;

  public NeighborsInDistance(int pathDistance) {
    this.pathDistance = pathDistance;
    // For example, distance 2 gives the label "NeighborsInDist_2".
    METHOD_Name += "_" + this.pathDistance;
  }

  /**
   * Resets counters and draws new pivots, so each run starts from the full graph.
   */
  private void init(Graph2D graph) {
    this.graph = graph;
    nodeArr = graph.getNodeArray();
    numEdges = graph.edgeCount();
    numEdgesStart = graph.edgeCount();

    numSnapshots = (int) (100 * Math.log(graph.edgeCount()));
    numSnapshots = 100;
    currSnapshot = 0;

    // Picks may repeat and the set drops duplicates, so there can be fewer than 10 pivots. The
    // Random is unseeded, so results differ between runs. nextInt throws on a graph with no nodes.
    pivots = new HashSet<>();
    int numPivots = 10;
    Random random = new Random();
    for (int i = 0; i < numPivots; i++) {
      pivots.add(nodeArr[random.nextInt(graph.nodeCount())]);
    }
  }

  /**
   * 
   * @param graph
   *          the graph
   * @param pivots
   *          the pivot nodes
   * @return average number of nodes at distance (pathDistance) to the pivot
   *         nodes
   */
  private double computeNeighborsInDistance(Graph2D graph, HashSet<Node> pivots) {
    // This recomputes from the current graph state, running one search per pivot for every
    // snapshot.
    int neighbors = 0;

    for (Node pivot : pivots) {
      double[] distances = new double[graph.nodeCount()];
      ShortestPaths.uniform(graph, pivot, false, distances);

      for (int i = 0; i < distances.length; i++) {
        if (i == pivot.index()) {
          continue;
        }
        // Only entries whose truncated value equals pathDistance count, so 1.5 counts as 1.
        // Entries left at infinity are excluded.
        if (distances[i] != Double.POSITIVE_INFINITY && (int) distances[i] == pathDistance) {
          neighbors++;
        }
      }
    }

    // Divides by the distinct pivot count, not by 10.
    return (double) neighbors / pivots.size();
  }

  /**
   * Hides the edge and updates the edge count.
   * 
   * @param gh
   *          hider used to hide the edge
   * @param edge
   *          the removed edge
   */
  public void removeEdgeStatistics(GraphHider gh, Edge edge) {
    gh.hide(edge);
    --numEdges;
  }

  /**
   * 
   * @return current average number of neighbors of the pivot nodes
   */
  public double getNetworkClusteringCoefficient() {
    return computeNeighborsInDistance(graph, pivots);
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
    return "VarianceShortestPaths";
  }

  @Override
  double computeClusterQuality(Graph2D graph, DataMap clusters) {
    return 0.0;
  }

  @Override
  public ArrayList<FilterPosition> computeClusterQualityIncremental() {
    this.graph = network.getGraph2D();
    return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
  }

  /**
   * Main computation method
   * 
   * @param graph
   * @param edgeStrength
   * @return list of filter positions with edge count and neighbor statistic,
   *         ordered by decreasing edge count
   */
  public ArrayList<FilterPosition> computeClusterQualityA(final Graph2D graph, final DataMap edgeStrength) {
    init(graph);

    ArrayList<FilterPosition> snapshots = new ArrayList<FilterPosition>(graph.edgeCount() + 1);
    snapshots.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), -1));

    if (edgeStrength == null) {
      return snapshots;
    }

    // sort edges
    Edge[] edgeArray = graph.getEdgeArray();
    // Ascending weight, so the weakest edges are hidden first.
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
    // removed edges stay hidden only during this computation
    try (ScopedGraphHider gh = new ScopedGraphHider(graph)) {
      for (int i = 0; i < edgeArray.length; i++) {
        Edge edge = edgeArray[i];
        last = curr;
        curr = edgeStrength.getDouble(edge);

        // Snapshots are taken only when the weight changes, so tied edges are never split.
        if (i > 0 && last != curr) {
          addSnapshotStatistic(snapshots, last);
        }
        if (!spanningTree.getBool(edge)) {
          // backbone edges are never removed
          removeEdgeStatistics(gh, edge);
        }

        if (i == edgeArray.length - 1) {
          addSnapshotStatistic(snapshots, curr);
        }
      }
    }
    return snapshots;
  }

  /**
   * We do not store a value for every edge, but just a few interesting values
   * 
   * @param snapshots
   * @param last
   */
  private void addSnapshotStatistic(ArrayList<FilterPosition> snapshots, double last) {
    // A snapshot is taken only once the removed count passes the next step of (numEdgesStart - N)
    // / numSnapshots. For example, 1000 edges, 200 nodes and 100 snapshots give steps of 8 removed
    // edges. The first call needs just one removal.
    if (numEdgesStart - numEdges > currSnapshot * (numEdgesStart - graph.nodeCount()) * 1.0 / numSnapshots) {
      currSnapshot++;
      snapshots.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), last));
    }
  }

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

  }
}
