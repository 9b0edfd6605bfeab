/*
 * Subclasses implement doCluster, which sets the network, fills a node map with cluster numbers
 * and returns it. The analysis run calls doCluster through doMainAnalysis and stores the map as
 * nodeResult. Library clusterings are turned into that map by convertClusteringToNodeMap.
 * setNetwork skips a repeated call with the same network, so doCluster can set the network itself
 * without undoing the analysis setup.
 */
package de.caldenia.analysis.clustering;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Base class of the clustering algorithms. A clustering assigns each node a group; by default the
 * groups form a partition, written as one integer (the cluster number) per node.
 */
public abstract class GroupClusteringAlgorithm extends AnalysisAlgorithm {

  /**
   * Clusters the network.
   * 
   * @return a node map with the group(s) of each node, also kept as the node result
   */
  public abstract NodeMap doCluster(Network network);

  @Override
  protected void doMainAnalysis() {
    // The returned map becomes the node result, whose values getResultType declares as Integer.
    nodeResult = doCluster(network);
  }

  /**
   * Implementations of {@link #doCluster(Network)} set the network themselves, so that they can
   * be called on their own. Setting the network under analysis again must not drop the hiders
   * that {@link #doAnalysis()} installed (they would stay hidden), so only a different network
   * is passed on.
   */
  @Override
  public void setNetwork(Network network) {
    if (network != this.network) {
      super.setNetwork(network);
    }
  }

  /**
   * @return true if the result is a partition (one group per node); false if groups may nest or
   *         overlap
   */
  public boolean isPartitionGroup() {
    return true;
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Integer;
  }

  /**
   * Writes the clusters of the given clustering into a new node result: the nodes of the i-th
   * cluster get the number i (from 0). Nodes in no cluster keep the map's default.
   */
  protected void convertClusteringToNodeMap(Clustering clustering) {
    NodeMap result = network.getGraph2D().createNodeMap();
    // Numbers follow the order in which the clustering's cursor yields clusters, and an empty
    // cluster still uses up a number. Example: clusters {a, b}, {} and {c} give a=0, b=0, c=2.
    int index = 0;
    for (ItemCursor cc = clustering.clusters(); cc.ok(); cc.next()) {
      Cluster cluster = (Cluster) cc.current();
      for (NodeCursor nc = cluster.members(); nc.ok(); nc.next()) {
        // A node listed in two clusters ends up with the later cluster's number.
        result.setInt(nc.node(), index);
      }
      index++;
    }
    nodeResult = result;
  }
}
