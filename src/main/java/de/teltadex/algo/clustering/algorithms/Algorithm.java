/*
 * Interface for algorithms that change a clustering in place through run.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;

/**
 * A clustering algorithm: changes the given clustering.
 */
public interface Algorithm {

    void run(Clustering c);
}
