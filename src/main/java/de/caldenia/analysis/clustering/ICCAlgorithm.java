/*
 * doCluster wraps the network's graph in a library clustering that is reset to singletons and runs
 * ICC on it with the current granularity. It then converts the resulting clusters into the integer
 * node result through the base class and disposes the clustering before returning that result.
 */
package de.caldenia.analysis.clustering;

import de.caldenia.base.Network;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.algorithms.ICC;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

/**
 * Iterative conductance cutting (ICC). This calls into the algorithm library: clusters are cut
 * along cuts of low conductance as long as a cut below the granularity is found.
 */
public class ICCAlgorithm extends GroupClusteringAlgorithm {

  /** conductance bound of the cuts, between 0 and 0.5 */
  private double granularity = 0.2;

  /**
   * There is no range check here; the value goes unchanged to ICC on the next doCluster.
   */
  public void setGranularity(double granularity) {
    this.granularity = granularity;
  }

  @Override
  public NodeMap doCluster(Network net) {
    // setNetwork must come first because the graph is read from this.network.
    setNetwork(net);
    Graph2D g = this.network.getGraph2D();
    Clustering clu = new Clustering((Graph) g);
    clu.resetSingletons();
    new ICC(granularity).run(clu);
    convertClusteringToNodeMap(clu);
    // releases the maps the clustering and its listeners keep on the graph
    clu.dispose();
    return nodeResult;
  }
}
