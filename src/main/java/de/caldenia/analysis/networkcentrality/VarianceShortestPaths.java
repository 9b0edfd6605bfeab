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
 * A graph clustering quality measure that determines the variance of the
 * shortest path lengths from randomly chosen pivot nodes.
 * 
 * 
 * It contains two methods:
 * 1) The method that computes the clustering coeff. (getNetworkClusteringCoefficient())
 * 2) The method that removes all edges sorted after edge weight and that stores
 * snapshots of the current clustering coeff. for the filter events
 * 
 *
 */
public class VarianceShortestPaths extends ClusterQualityAnalysisIncremental {

 
  private static final String METHOD_Name = "VarianceShortestPaths";

  private Graph2D graph;
  private Node[] nodeArr;
  private HashSet<Node> pivots;
  int numEdges;
  // number of edges in the network at the beginning
  private int numEdgesStart;
  
  // current number of snapshots that have been computed in ClusterQualityA(...)
  private int currSnapshot;
  
  // number of graph snapshots that ClusterQualityA(...) should compute
  private int numSnapshots;
  
  @Override
  protected void doMainAnalysis() 
  { 

  }

  private void init(Graph2D graph) {    
    this.graph = graph;
    
    nodeArr = graph.getNodeArray();
    
    numEdges = graph.edgeCount();
    
    numEdgesStart = graph.edgeCount();
    
    numSnapshots = (int)(100*Math.log(graph.edgeCount()));
    numSnapshots = 100;

    currSnapshot = 0;
    
    pivots = new HashSet<Node>();
    // number of randomly chosen pivot nodes
    int numPivots = 10;
        
    // Without a seed, the pivots and so the results can differ from run to run.
    Random r = new Random();
    for (int i = 0; i < numPivots; i++) {
      // The HashSet drops repeated picks, so there can be fewer than ten pivots. An empty graph
      // makes nextInt throw.
      pivots.add(nodeArr[r.nextInt(graph.nodeCount())]);    
    }
  }
 
  private double computeVarianceShortestPath(Graph2D graph, HashSet<Node> pivots) {
    
    // mean
    double mean = 0;
    int numEntries = 0;
    ArrayList<Double> sumLengthPath = new ArrayList<Double>();
    
    for (Node node : pivots) {
      double[] distances = new double[graph.nodeCount()];
      ShortestPaths.uniform(graph, node, false, distances);
      
      for (int i = 0; i < distances.length; i++) {
        // Infinite distances are left out, so unreachable nodes do not affect the mean or the
        // variance.
        if ((i != node.index()) && distances[i] != Double.POSITIVE_INFINITY) {
          mean += distances[i];
          sumLengthPath.add(distances[i]);
          numEntries++;
        }
      }
      
    }
    mean /= numEntries;
    
    double variance = 0;
    for (Double curr : sumLengthPath) {
      // This divides by the count, not by count-1. For lengths 1, 1 and 2 the mean is 4/3 and the
      // variance is (1/9+1/9+4/9)/3 ≈ 0.222.
      variance += ((curr-mean)*(curr-mean))/sumLengthPath.size();  
    }
    
    return variance;
  }

  public void removeEdgeStatistics(GraphHider hider, Edge edge) {
    hider.hide(edge);
    // numEdges falls only for hidden edges, and this count drives the snapshot test.
    numEdges--;
    
    /**
     *  TODO Adapt shortest paths
     */
  }
  
  public double getNetworkClusteringCoefficient() {
    return computeVarianceShortestPath(graph, pivots);
  }

  public void setEdgeAttribute(AttributeInterface<Edge> edgeAttribute) {
    this.edgeStrength = edgeAttribute;
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.DecimalList;
  }

  @Override
  public String getDefaultAttributeName() {
    return METHOD_Name;
  }

  @Override
  double computeClusterQuality(Graph2D graph, DataMap DataMap) {
    return 0;
  }
  
  @Override
  public ArrayList<FilterPosition> computeClusterQualityIncremental() {
    graph = network.getGraph2D();
    // edgeStrength must have been set through setEdgeAttribute, or getDataMap is called on null.
    return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
  }
  
  /**
  *  Method that removes one edge after the other sorted
  *  after the specified edge strength; 
  *  makes a snapshot of the state of the clustering coefficient
  *  each time a further share of the removable edges has been removed
  *  
  */
  public ArrayList<FilterPosition> computeClusterQualityA(Graph2D g, DataMap edgeWeight) {    
    init(g);
    
    ArrayList<FilterPosition> filterPositions = new ArrayList<FilterPosition>(g.edgeCount()+1);
    
    // The first entry holds the full edge count and threshold -1, taken before any edge is hidden.
    filterPositions.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), -1));
    
    if (edgeWeight==null) {
      // no edge attribute specified => no edge sorting possible
      return filterPositions;
    }
    
    Edge[] sortedEdges = g.getEdgeArray();
    
    // The sort is ascending, so the weakest edges are hidden first.
    java.util.Arrays.sort(sortedEdges,
        new Comparator<Edge>() {
      @Override
      public int compare(Edge o1, Edge o2) {
        return Double.compare(edgeWeight.getDouble(o1), edgeWeight.getDouble(o2));
      }
    });
    
    // Spanning-tree edges are never hidden, so every node the tree connects stays reachable and
    // keeps a finite distance.
    EdgeMap maxSpanningTree = SpanningTrees.MaxMST(g, edgeWeight, true, false);

    double threshold = 0;
    double weight = 0;
    
    try (ScopedGraphHider hidden = new ScopedGraphHider(g)) 
    {
      for (int currEdgeNr = 0; currEdgeNr < sortedEdges.length; currEdgeNr++)
      {
        Edge edge = sortedEdges[currEdgeNr];
        
        // threshold keeps the previous edge's weight, so a snapshot at a weight change is labelled
        // with the old weight and taken before any edge of the new weight is hidden.
        threshold = weight;
        weight = edgeWeight.getDouble(edge);
        
        // just after the change of edge strength
        if (currEdgeNr > 0 && threshold != weight) {
          addSnapshotStatistic(filterPositions, threshold);
        }
        
        // Always remove an edge that is not in the maximum spanning tree,
        // no matter if a significant change in edge weight occurred
        if (! maxSpanningTree.getBool(edge)) {
          removeEdgeStatistics(hidden, edge);
        }
        
        // after consideration of all the edges, still take a snapshot of the final 'filter position'!
        if (currEdgeNr == sortedEdges.length-1) {
          // The final snapshot still goes through the share test in addSnapshotStatistic, so it
          // may not be added.
          addSnapshotStatistic(filterPositions, weight);
        }
      }
    }
    return filterPositions;
  }
  
  /**
   * This methods takes a snapshot of the current network filter position
   * This snapshot can than be inspected for local maxima in the cluster coefficient.
   * A snapshot is given by a number of edges and its related cluster coefficient.
   * The filter positions are added to the given list.
   */
  private void addSnapshotStatistic(ArrayList<FilterPosition> filterPositions, double threshold) {
    // take a snapshot each time a further share of the removable edges has been removed
    if ( (numEdgesStart-numEdges) > (currSnapshot * (numEdgesStart-graph.nodeCount())*(1.0)/numSnapshots) ) {
      // With 1000 edges at the start, 200 nodes and 100 snapshots, snapshot k is taken once more
      // than 8*k edges are gone. Each call adds at most one snapshot, even if several steps have
      // been passed.
      currSnapshot++;

      FilterPosition currFilterPos = new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), threshold);
      filterPositions.add(currFilterPos);
    }
  }

  public static void main(String[] args) {
    // construct test data 
    Graph2D  g = new Graph2D();
    Node v0 = g.createNode();
    Node v1 = g.createNode();
    Node v2 = g.createNode();
    Node v3 = g.createNode();
    Node v4 = g.createNode();
    Node v5 = g.createNode();
    Node v6 = g.createNode();
    Node v7 = g.createNode();
    Node v8 = g.createNode();
    Node v9 = g.createNode();
    
    // edges
    g.createEdge(v0, v1);
    g.createEdge(v1, v2);
    g.createEdge(v2, v0);
    
    g.createEdge(v3, v2);
    g.createEdge(v3, v4);
    g.createEdge(v4, v5);
    g.createEdge(v5, v6);
    g.createEdge(v6, v4);
    
    g.createEdge(v7, v8);
    g.createEdge(v8, v9);
    g.createEdge(v7, v9);
    
    g.createEdge(v3, v7);
    
    // groups
    NodeMap nm = g.createNodeMap();
    nm.set(v0, 1);
    nm.set(v1, 1);
    nm.set(v2, 1);
    nm.set(v3, 1);
    nm.set(v4, 2);
    nm.set(v5, 2);
    nm.set(v6, 2);
    nm.set(v7, 3);
    nm.set(v8, 3);
    nm.set(v9, 3);
  
  }
  
}
