/*
 * Lays out a merged graph of time slices with a single stress function. SliceGraphCreator splits
 * the input into slice graphs, and each slice graph adds shortest-path stress terms scaled by
 * 1-stability. Every edge flagged in the "StabilityEdges" data provider adds a zero-distance term
 * of weight stability between the slice nodes of its endpoints. After the kernel runs, each input
 * node takes the position of its slice node. The core layout accepts only connected graphs.
 */
package de.caldenia.visualization.layout.stressmajorization;

import de.caldenia.visualization.layout.dynamic.SliceGraphCreator;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.MultiStageLayouter;

public class DynamicOfflineStressMajorizationLayouter extends MultiStageLayouter {

    public DynamicOfflineStressMajorizationLayouter(){
        // overwrite defaults
        ((ComponentLayouter)getComponentLayouter()).setStyle((byte)5);
        setSelfLoopLayouterEnabled(false);
    }

    /**
     * This trades slice shape against stability: at 0 the stability terms weigh nothing, and at 1
     * the slice terms weigh nothing.
     */
    public void setStability(double stability){
        this.stability = stability;
    }

    public void setDefaultEdgeLength(double defaultEdgeLength) {
        this.defaultEdgeLength = defaultEdgeLength;
    }

    @Override
    public void doLayoutCore(LayoutGraph graph) {
        // No positions are set, so every item starts at (0,0) and the kernel's first sweep places
        // items in random directions from its seeded generator.
        kernel.clear();

        createSliceGraphs(graph);

        for (LayoutGraph sliceGraph : sliceCreator.getSliceGraphs()){
            addSingleGraphStressTerms(sliceGraph);
        }

        DataProvider stabilityEdgesDap = graph.getDataProvider("StabilityEdges");
        for (Edge edge : graph.getEdgeArray()){
            if (stabilityEdgesDap.getBool(edge)){
                Node vOne = sliceCreator.getSliceNode(edge.source());
                Node vTwo = sliceCreator.getSliceNode(edge.target());
                // With target distance 0, each endpoint's iteration target is the other endpoint's
                // current position, which pulls the two slice nodes together.
                kernel.addStressTerm(vOne, vTwo, 0, stability);
            }
        }

        kernel.run();

        // store positions
        for (Node node : graph.getNodeArray()){
            // Kernel items are slice nodes, so each input node reads its position through its
            // slice node.
            Node v = sliceCreator.getSliceNode(node);
            graph.setCenter(node, kernel.getX(v),kernel.getY(v));
        }

    }

    @Override
    public boolean canLayoutCore(LayoutGraph graph) {
        return GraphConnectivity.isConnected(graph);
    }

    /**
     * This uses the same scheme as the aggregate layout: the distance comes from "EdgeLength" when
     * that provider exists, and otherwise hop count times defaultEdgeLength.
     */
    private void addSingleGraphStressTerms(LayoutGraph graph) {
        Node[] nodes = graph.getNodeArray();
        double[] distances = new double[graph.nodeCount()];
        double[] edgeLengths = null;
        DataProvider edgeLengthDap = graph.getDataProvider("EdgeLength");
        if (edgeLengthDap!=null){
            edgeLengths = new double[graph.edgeCount()];
            EdgeCursor edgeCursor = graph.edges();
            while (edgeCursor.ok()){
                Edge edge = edgeCursor.edge();
                edgeLengths[edge.index()] = edgeLengthDap.getDouble(edge);
                if (edgeLengths[edge.index()]<0){
                    throw new RuntimeException("Negative edge length");
                }
                if (Double.isNaN(edgeLengths[edge.index()])){
                    throw new RuntimeException("Edge length is NaN");
                }
                edgeCursor.next();
            }
        }
        for (int k=0;k<graph.nodeCount();k++){
            Node v1 = nodes[k];
            // get distances
            if (edgeLengths!=null){
                ShortestPaths.computeDistances(graph, v1, false, edgeLengths, distances);
            } else {
                ShortestPaths.uniform(graph, v1, false, distances);
            }
            for (int l=0;l<graph.nodeCount();l++){
                Node v2 = nodes[l];
                if (k<l){
                    if (distances[l]!=Double.POSITIVE_INFINITY){
                        double distance = distances[l];
                        if (edgeLengths==null){
                            distance*=defaultEdgeLength;
                        }
                        if (distance>0){
                            // For example, with stability 0.5 and 2 hops × 200 = 400, the weight
                            // is 1/160000 × 0.5.
                            double weight = 1/Math.pow(distance,2)*(1d-stability);
                            kernel.addStressTerm(v1, v2, distance, weight);
                        }
                    }
                }
            }
        }
    }

    private void createSliceGraphs(LayoutGraph mergeGraph) {
        sliceCreator = new SliceGraphCreator();
        sliceCreator.setMergeGraph(mergeGraph);
        sliceCreator.run();
    }

    private double stability = 0.5;

    private final StressMajorizationKernel kernel = new StressMajorizationKernel();

    private SliceGraphCreator sliceCreator;

    private double defaultEdgeLength = 200;

}
