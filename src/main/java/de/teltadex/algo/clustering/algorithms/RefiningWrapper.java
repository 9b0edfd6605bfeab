/*
 * Runs a wrapped algorithm on each cluster's cached subgraph and maps the result back onto the
 * outer clustering. The cluster may be deleted, have nodes extracted, or be split.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.addon.Subgraphs;
import de.teltadex.algo.util.GYCursor;
import de.teltadex.algo.util.GYList;
import de.teltadex.algo.util.MappedNodeCursor;
import org.calderio.graphml.h.NodeMap;

public class RefiningWrapper extends Wrapper {

    private int iterations;
    
    public RefiningWrapper(Algorithm alg, int iterations) {
        super(alg);
        this.iterations = iterations;
    }
    
    public void run(Clustering c) {
        Subgraphs sg = Subgraphs.getInstance(c);
        GYList<Cluster> todo = new GYList<Cluster>(c.clusters());
        GYList<Cluster> done = new GYList<Cluster>();
        int iteration = 1;
        while (!todo.isEmpty()) {
            Cluster cl = todo.popElement();
            // When the last queued cluster is taken and rounds remain, the clusters changed so far
            // become the new queue. With iterations set to 1, only the initial clusters are
            // processed.
            if (todo.isEmpty() && iteration < iterations) {
                ++iteration;
                todo = done;
                done = new GYList<Cluster>();
            }
            // The inner clustering works on the cached subgraph, and the outer changes below are
            // made only after the inner run has finished with it.
            Clustering internalC = new Clustering(sg.getGraph(cl), sg.getInterpretation(cl));
            NodeMap reverseRef = sg.getReverseNodes(cl);
            pass(internalC);
            internalC.disposeAllListeners();
            // When the inner pool is as large as the cluster, the whole cluster is removed from
            // the outer clustering.
            if (internalC.poolSize() == cl.size()) {
                c.delete(cl);
            } else {
                boolean stable = true;
                if (internalC.poolSize() != 0) {
                    stable = false;
                    c.extract(cl, new MappedNodeCursor(internalC.poolNodes(), sg.getReverseNodes(cl)));
                }
                if (internalC.clusterCount() > 1) {
                    stable = false;
                    GYCursor split = internalC.clusters();
                    // The first inner cluster stays in cl, and each further inner cluster is split
                    // off and queued.
                    split.next();
                    while (split.ok()) {
                        Cluster c2 = (Cluster) split.active();
                        done.add(c.split(cl, new MappedNodeCursor(c2.members(),reverseRef)));
                        split.next();
                    }
                }
                // Only changed clusters are queued; a cluster left as it was is not visited again.
                if (!stable) {
                    done.add(cl);
                }
            }
            internalC.dispose();
        }
    }

}
