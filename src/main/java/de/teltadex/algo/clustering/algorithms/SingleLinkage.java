/*
 * Merges clusters along edges in the order a subclass supplies, re-scoring the clustering after
 * each merge with the subclass's quality index. Member lists are snapshotted for the best-scoring
 * state seen, starting with the input clustering. The clustering is rebuilt from that snapshot at
 * the end.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.index.Index;
import de.teltadex.algo.clustering.index.IndexFactory;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.NodeList;

/**
 * single linkage frame
 */
public abstract class SingleLinkage implements Algorithm {

    protected abstract EdgeCursor sortedEdges(Clustering c);
    
    protected abstract IndexFactory quality();
    
    public void run(Clustering c) {
        
        // get quality function
        Index qi = quality().getIndex(c);
        // The input clustering is the baseline. A later state replaces it only with a strictly
        // higher score, so on a tie the earlier, finer clustering is kept.
        double maxquality = qi.getValue();
        
        // init best
        NodeList[] best = new NodeList[c.clusterCount()];
        {
            int j = 0;
            ItemCursor cur = c.clusters();
            while (cur.ok()) {
                Cluster cl = (Cluster)cur.current();
                best[j] = new NodeList(cl.members());
                cur.next(); 
                ++j; 
            }
        }
        
        {
            EdgeCursor ec = sortedEdges(c);
            // Stops early once a single cluster remains, since no further merge is possible.
            while (ec.ok() && c.clusterCount() > 1) {
                Edge e = ec.edge();
                Cluster cl1 = c.getCluster(e.source());
                Cluster cl2 = c.getCluster(e.target());
                // Skips edges that lie within one cluster or touch a node that belongs to no
                // cluster.
                if (cl1 != cl2 & cl1 != null & cl2 != null) {
                    c.merge(cl1,cl2);
                    double nq = qi.getValue();
                    if (nq > maxquality) {
                        maxquality = nq;
                        // init best
                        best = new NodeList[c.clusterCount()];
                        int j = 0;
                        ItemCursor cur = c.clusters();
                        while (cur.ok()) {
                            Cluster cl = (Cluster)cur.current();
                            best[j] = new NodeList(cl.members());
                            cur.next(); 
                            ++j; 
                        }
                    }
                }
                ec.next();
            }
        }
        
        // we're all the way done and now reconstruct the best clustering
        c.reset();
        for (int i = 0; i < best.length; ++i) {
            c.newCluster(best[i].nodes());
        }
        
    }

}
