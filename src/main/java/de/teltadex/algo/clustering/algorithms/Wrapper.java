/*
 * Base for algorithms that delegate to another algorithm. A subclass decides which clustering to
 * hand over and calls pass, which runs the stored algorithm on it.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;

/**
 * An algorithm that runs another algorithm, e.g. on parts of the clustering.
 */
public abstract class Wrapper implements Algorithm {

    private final Algorithm algorithm;

    protected Wrapper(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Runs the wrapped algorithm on the given clustering.
     */
    protected void pass(Clustering c) {
        algorithm.run(c);
    }
}
