/*
 * Adapts a GraphCutter to the Cutter frame. The inner nodes of the cut it computes on the whole
 * graph become the side that Cutter splits off.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.graphs.GraphInterpretation;
import de.teltadex.algo.graphs.cut.GraphCutter;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeCursor;

public class GraphCutAlgorithm extends Cutter {
    
    private GraphCutter graphCutter;

    public GraphCutAlgorithm(GraphCutter g) {
        super();
        graphCutter = g;
    }

    protected NodeCursor getCut(Graph graph, GraphInterpretation i) {
        // get unrestricted cut
        return graphCutter.getCut(graph, i).getInnerNodes();
   }

}
