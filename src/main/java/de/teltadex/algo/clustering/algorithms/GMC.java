/*
 * Groups the connected components of the graph first, then refines each component once. The
 * refinement breaks a component into singletons and merges them back by spectral single linkage,
 * scored by a wrapped quality index. The wrapper index scores zero any clustering with more
 * clusters than the square root of the node count, so the merge search favours results within that
 * bound.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.ClusteringReference;
import de.teltadex.algo.clustering.index.Index;
import de.teltadex.algo.clustering.index.IndexFactory;

/**
 * clustering by maximizing a given quality index while limiting the cluster
 * count
 * 
 */
public class GMC implements Algorithm {

    private AlgorithmList core = null;
    
    
    /**
     * maximumClusters goes only to SpectralSingleLinkage. The bound checked inside
     * ClusterCountIndex is derived from the node count instead.
     */
    public GMC(int maximumClusters, IndexFactory qualityFunction) {
        ClusterCountIndex.Factory countQF = new ClusterCountIndex.Factory(qualityFunction);
        AlgorithmList refinement = new AlgorithmList();
        refinement.addAlgorithm(new Singletons());
        refinement.addAlgorithm(new SpectralSingleLinkage(maximumClusters, countQF));
        core = new AlgorithmList();
        core.addAlgorithm(new Components());
        core.addAlgorithm(new RefiningWrapper(refinement,1));
    }
 

    public void run(Clustering c) {
        core.run(c);
    }
    
    public static class ClusterCountIndex extends ClusteringReference implements Index {
        
        private Index index = null;
        
        private IndexFactory factory;
        
        protected ClusterCountIndex(Clustering c, IndexFactory factory) {
            super(c);
            this.factory = factory;
        }

        public double getValue() {
            // Example: with 100 nodes the bound is 10, so 11 clusters score 0, while 10 clusters
            // score 0.01+0.99*v for the wrapped value v.
            if (clustering.clusterCount() > Math.sqrt(clustering.getGraph().nodeCount()))
                return 0;
           // The wrapped index is created on the first call and reused afterwards for the same
           // clustering.
           if (index == null)
                index = factory.getIndex(clustering);
            // Rescaling maps a wrapped value of 0 to 0.01 and a value of 1 to 1.0, so a bounded
            // clustering with a wrapped value of 0 still ranks above an over-limit one.
            return 0.01+0.99*index.getValue();
        }

        public double getUnweightedValue() {
            if (clustering.clusterCount() > Math.sqrt(clustering.getGraph().nodeCount()))
                return 0;
           if (index == null)
                index = factory.getIndex(clustering);
            return 0.01+0.99*index.getUnweightedValue();
        }
        
        public static IndexFactory factory(IndexFactory unwrapped) {
            return new Factory(unwrapped);
        }
        
        public static class Factory implements IndexFactory {
            private IndexFactory factory;
            
            public Factory(IndexFactory factory) {
                this.factory = factory;
            }
            
            public Index getIndex(Clustering clustering) {
                return new ClusterCountIndex(clustering, factory);
            }
        }
    }
}
