/*
 * Runs a sequence of algorithms on one clustering in the order they were added, each starting from
 * the state its predecessor left. An empty list leaves the clustering as it was.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.util.GYCursor;
import de.teltadex.algo.util.GYList;

public class AlgorithmList implements Algorithm {

    private GYList<Algorithm> algorithms = null;

    public AlgorithmList() {
        algorithms = new GYList<Algorithm>();
    }
    
    public void addAlgorithm(Algorithm a) {
        algorithms.addLast(a);
    }
    
    public void run(Clustering c) {
        GYCursor run = algorithms.elements();
        while (run.ok()) {
            ((Algorithm) run.active()).run(c);
            run.next();
        }
    }

}
