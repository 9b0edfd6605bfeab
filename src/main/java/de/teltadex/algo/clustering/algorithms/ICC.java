/*
 * Clusters by repeated conductance cuts. A cutter with threshold 1.0 first splits the single large
 * cluster. Each resulting cluster is then refined with the phi-threshold cutter.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.graphs.cut.ConductanceCutter;

public class ICC implements Algorithm {

    private AlgorithmList algorithm = null;
    
    public ICC(double phi, ConductanceCutter.ConductanceStrategies css, boolean fixMinus) {
        ConductanceCutter cc = new ConductanceCutter(css, phi, fixMinus);
        ConductanceCutter singlesCC = new ConductanceCutter(css, 1.0, fixMinus);
        algorithm = new AlgorithmList();
        algorithm.addAlgorithm(new GraphCutAlgorithm(singlesCC));
        // Integer.MAX_VALUE as the round limit lets RefiningWrapper keep revisiting changed
        // clusters until a round leaves all of them unchanged.
        algorithm.addAlgorithm(new RefiningWrapper(new GraphCutAlgorithm(cc), Integer.MAX_VALUE));
    }
    
    public ICC(double phi) {
        this(phi, ConductanceCutter.ConductanceStrategies.Markovian, false);
    }

    public void run(Clustering c) {
        algorithm.run(c);
    }
}
