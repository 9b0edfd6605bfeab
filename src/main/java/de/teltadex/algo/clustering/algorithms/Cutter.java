/*
 * Splits one large cluster in two, using a node cut that a subclass computes over the whole graph
 * and its interpretation.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeCursor;

public abstract class Cutter implements Algorithm {
    
    public void run(Clustering c) {
        
        // acquire large cluster
        Cluster cluster = c.resetLargeCluster();
        
        // get first cut
        NodeCursor ncut = getCut(c.getGraph(), c.getInterpretation());
        
        // test for success
        if (ncut.size() != c.getGraph().nodeCount() && ncut.size() != 0) {
            // The split happens only when the cut is non-empty and leaves at least one node out. A
            // cut of zero nodes or of every node would leave one side empty.
            c.split(cluster,ncut);
        }
    }

    protected abstract NodeCursor getCut(Graph graph, GraphInterpretation i);

}
