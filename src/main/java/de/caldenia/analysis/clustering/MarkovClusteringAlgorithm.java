package de.caldenia.analysis.clustering;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.algorithms.MCL;
import de.caldenia.base.Network;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.s;

/**
 * Execute Markov Clustering. This calls into the algorithm library.
 * 
 */
public class MarkovClusteringAlgorithm extends GroupClusteringAlgorithm {

  @Override
  public s doCluster(Network net) {
    // setNetwork must come first because the graph is read from this.network.
    setNetwork(net);
    V g = this.network.getGraph2D();
    MCL mcl;
    final int inflation = 2;
    final double loop_gain_factor = 1.5;
    final int scheme = 2;
    final double addition_wp = 2.0;
    mcl = new MCL(inflation, loop_gain_factor, scheme, addition_wp);
    Clustering clu = new Clustering((h) g);
    // Every node starts as its own cluster before MCL runs. The result reaches nodeResult through
    // convertClusteringToNodeMap.
    clu.resetSingletons();
    mcl.run(clu);
    convertClusteringToNodeMap(clu);
    return nodeResult;
  }


}
