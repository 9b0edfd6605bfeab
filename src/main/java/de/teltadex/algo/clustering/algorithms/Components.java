package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.NodeList;

/**
 * puts all components that contain more than one vertex into a cluster
 * 
 */
public class Components implements Algorithm {

    public void run(Clustering c) {
        // Starts from scratch. Single-vertex lists are skipped, so those vertices stay
        // unclustered.
        c.reset();
        NodeList[] lists = GraphConnectivity.connectedComponents(c.getGraph());
        for (int i = 0; i < lists.length; ++i) {
            if (lists[i].size() > 1)
                c.newCluster(lists[i].nodes());
        }
    }

}
