/*
 * Algorithm that calls the clustering's resetSingletons, giving every node its own cluster.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;

/**
 * Puts every node into a cluster of its own.
 */
public class Singletons implements Algorithm {

    public void run(Clustering c) {
        c.resetSingletons();
    }
}
