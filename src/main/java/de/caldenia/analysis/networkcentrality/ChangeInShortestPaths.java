/*
 * Tracks how shortest-path distances from a few random pivot nodes shift while edges are filtered
 * out of the graph in order of rising strength. computeClusterQualityA sorts the edges by the
 * strength map and builds a maximum spanning tree. It then walks the edges, hiding each one
 * outside the tree, and records a FilterPosition whenever the strength value changes and enough
 * edges have gone. Each recorded coefficient comes from computeShortestPathDifference, which
 * compares fresh pivot distances with those kept in oldDistances from the previous call, so the
 * calls must happen in list order. init must run first, since it resets the counters, the snapshot
 * state and the pivots.
 */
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

public class ChangeInShortestPaths extends ClusterQualityAnalysisIncremental {
    private static final String METHOD_Name = "ChangeInShortestPaths";
    private Graph2D graph;
    private Node[] nodeArr;
    /**
     * Up to ten random nodes; duplicate draws collapse in the set, so there may be fewer, and the
     * set's iteration order fixes the row order of the distance arrays.
     */
    private HashSet<Node> pivots;

    /*
     * auxiliary variables needed throughout several steps of the current step
     */
    int numEdges;
    /**
     * Edge count at init; numEdgesStart minus numEdges is the number of edges hidden so far.
     */
    private int numEdgesStart;
    private int currSnapshot;
    private int numSnapshots;
    /**
     * Pivot distance rows from the last computeShortestPathDifference call; null until the first
     * call, which therefore only stores a baseline and returns 0.
     */
    private double[][] oldDistances;

    private void init(Graph2D graph) {
        this.graph = graph;
        nodeArr = graph.getNodeArray();
        numEdges = graph.edgeCount();
        numEdgesStart = graph.edgeCount();

        numSnapshots = (int) (100 * Math.log(graph.edgeCount()));
        // The snapshot count used by addSnapshotStatistic is 100 regardless of edge count.
        numSnapshots = 100;
        currSnapshot = 0;
        oldDistances = null;

        pivots = new HashSet<>();

        int numPivotNodes = 10;
        Random r = new Random();

        for (int i = 0; i < numPivotNodes; i++) {
            // nextInt throws IllegalArgumentException when the graph has no nodes.
            pivots.add(nodeArr[r.nextInt(graph.nodeCount())]);
        }
    }

    /**
     * Computes the difference in the shortest paths.
     * For each pivot node computes the shortest path distances to all other nodes.
     * Then returns the summed difference to the last calculation, divided by the number of pivots.
     */
    private double computeShortestPathDifference(Graph2D graph, HashSet<Node> pivots) {
        double[][] distances = new double[pivots.size()][graph.nodeCount()];
        int counter = 0;

        for (Node n : pivots) {
            double[] distPivotArray = new double[graph.nodeCount()];
            ShortestPaths.uniform(graph, n, false, distPivotArray);
            distances[counter] = distPivotArray;
            counter++;
        }

        if (oldDistances == null) {
            oldDistances = distances;
            return 0.0;
        }

        double totalDifference = 0;
        int numPaths = 0;

        for (int i = 0; i < pivots.size(); i++) {
            for (int j = 0; j < distances[i].length; j++) {
                // Pairs where either the new or the old distance is positive infinity are left out
                // of the sum.
                if (j == i || distances[i][j] == Double.POSITIVE_INFINITY || oldDistances[i][j] == Double.POSITIVE_INFINITY)
                    continue;

                // Each term is divided by the pivot count: with 2 pivots and one distance going
                // from 2 to 4, the total gains (4 - 2) / 2 = 1.
                totalDifference += (distances[i][j] - oldDistances[i][j]) / pivots.size();
                numPaths++;
            }
        }

        // The new rows become the baseline, so the next call measures change since this one.
        oldDistances = distances;
        return totalDifference;
    }


    public void removeEdgeStatistics(GraphHider hider, Edge edge) {
        hider.hide(edge);
        numEdges--;
    }

    /**
     * Each call moves the distance baseline forward, so an extra call outside the snapshot flow
     * changes what the next snapshot reports.
     */
    public double getNetworkClusteringCoefficient() {
        return computeShortestPathDifference(graph, pivots);
    }

    /**
     * Sets the same inherited field as setEdgeStrength.
     */
    public void setEdgeAttribute(AttributeInterface<Edge> edgeStrength) {
        this.edgeStrength = edgeStrength;
    }

    /**
     * Left empty, so unlike the base class no network attribute is written.
     */
    protected void doMainAnalysis() {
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
    double computeClusterQuality(Graph2D graph, DataMap clusters) {
        return 0;
    }

    @Override
    public ArrayList<FilterPosition> computeClusterQualityIncremental() {
        graph = network.getGraph2D();
        // edgeStrength must be set beforehand, as its data map is read here.
        return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
    }

    public ArrayList<FilterPosition> computeClusterQualityA(Graph2D graph, DataMap edgeStrength) {
        init(graph);
        double prevET;
        double currET;

        ArrayList<FilterPosition> list = new ArrayList<>(graph.edgeCount() + 1);

        // The starting entry has threshold -1 and, because the first distance call only stores a
        // baseline, coefficient 0.
        list.add(new FilterPosition("ChangeInShortestPaths", numEdges, getNetworkClusteringCoefficient(), -1));

        // Without a strength map only the starting entry is returned.
        if (edgeStrength == null)
            return list;

        Edge[] edgesSortedEt = graph.getEdgeArray();
        // Ascending by strength, so the weakest edges are visited first.
        Arrays.sort(edgesSortedEt, new Comparator<Edge>() {
            public int compare(Edge e1, Edge e2) {
                return Double.compare(edgeStrength.getDouble(e1), edgeStrength.getDouble(e2));
            }
        });

        EdgeMap maxTree = SpanningTrees.MaxMST(graph, edgeStrength, true, false);

        prevET = 0;
        currET = 0;


        try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
            for (int i = 0; i < edgesSortedEt.length; i++) {
                Edge e = edgesSortedEt[i];
                prevET = currET;
                currET = edgeStrength.getDouble(e);

                // snapshot in case ET has changed
                if (i > 0 && prevET != currET) {
                    // The snapshot is taken before the edge with the new value is handled and is
                    // labelled with the previous value; strengths 1, 1, 2 give a possible snapshot
                    // at 1 on reaching the third edge.
                    addSnapshotStatistic(list, prevET);
                }

                // remove edges that are not in the maximum spanning tree
                if (!maxTree.getBool(e)) {
                    // Edges marked true in maxTree are kept, so the spanning tree stays while the
                    // others are hidden.
                    removeEdgeStatistics(hider, e);
                }
                // snapshot after the last edge
                if (i == edgesSortedEt.length - 1) {
                    // Final possible snapshot after the last edge, labelled with its strength.
                    addSnapshotStatistic(list, currET);
                }
            }
        }
        return list;
    }

    /**
     * @param list : Resulting List
     * @param ET   : current threshold value
     */
    private void addSnapshotStatistic(ArrayList<FilterPosition> list, double ET) {
        // A snapshot is taken only once hidden edges exceed currSnapshot steps of (numEdgesStart -
        // nodeCount) / numSnapshots, and the 1. makes that division floating point. With 1000
        // edges, 100 nodes and 100 snapshots the step is 9, so snapshot k needs more than 9k
        // hidden edges. Each call adds at most one entry.
        if (numEdgesStart - numEdges > currSnapshot * (numEdgesStart - graph.nodeCount()) * 1. / numSnapshots) {
            currSnapshot++;
            list.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), ET));
        }
    }

    public static void main(String[] args) {
        Graph2D graph = new Graph2D();

        Node p1 = graph.createNode();
        Node p2 = graph.createNode();
        Node p3 = graph.createNode();
        Node p4 = graph.createNode();
        Node p5 = graph.createNode();
        Node p6 = graph.createNode();
        Node p7 = graph.createNode();
        Node p8 = graph.createNode();
        Node p9 = graph.createNode();
        Node p10 = graph.createNode();

        // Three triangles, p1-p2-p3, p5-p6-p7 and p8-p9-p10, with p4 joining p3, p5 and p8.
        graph.createEdge(p1, p2);
        graph.createEdge(p2, p3);
        graph.createEdge(p3, p1);
        graph.createEdge(p4, p3);
        graph.createEdge(p4, p5);
        graph.createEdge(p5, p6);
        graph.createEdge(p6, p7);
        graph.createEdge(p7, p5);
        graph.createEdge(p8, p9);
        graph.createEdge(p9, p10);
        graph.createEdge(p8, p10);
        graph.createEdge(p4, p8);

        NodeMap nm = graph.createNodeMap();
        nm.set(p1, 1);
        nm.set(p2, 1);
        nm.set(p3, 1);
        nm.set(p4, 1);
        nm.set(p5, 2);
        nm.set(p6, 2);
        nm.set(p7, 2);
        nm.set(p8, 3);
        nm.set(p9, 3);
        nm.set(p10, 3);

    }
}
