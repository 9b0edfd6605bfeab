/*
 * Runs Markov clustering on the network's graph through the algorithm library with fixed
 * parameters, then converts the library's clustering into the inherited per-node result.
 */
package de.caldenia.analysis.clustering;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.algorithms.MCL;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

import de.caldenia.base.Network;
import org.calderio.graphml.P.Graph2D;

/**
 * Execute Markov Clustering. This calls into the algorithm library.
 * 
 */
public class MarkovClusteringAlgorithm extends GroupClusteringAlgorithm {

  @Override
  public NodeMap doCluster(Network net) {
    setNetwork(net);
    Graph2D g = this.network.getGraph2D();
    MCL mcl;
    final int inflation = 2;
    final double loop_gain_factor = 1.5;
    final int scheme = 2;
    final double addition_wp = 2.0;
    // The four values are passed positionally, so their order has to match the library
    // constructor.
    mcl = new MCL(inflation, loop_gain_factor, scheme, addition_wp);
    Clustering clu = new Clustering((Graph) g);
    clu.resetSingletons();
    mcl.run(clu);
    convertClusteringToNodeMap(clu);
    // Returns the inherited nodeResult field, so the result depends on convertClusteringToNodeMap
    // filling it from clu.
    return nodeResult;
  }


}
