package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.centrality.CentralityAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * Dyad census: the proportions of mutual, asymmetric and null dyads among all
 * pairs of nodes, stored as network attributes.
 */
public class DyadCensus extends CentralityAlgorithm {


  /**
   * {@inheritDoc}
   */
  @Override
  protected void doCentralityAnalysis() {
    // The graph is read from the network at analysis time, so the census reflects the nodes and
    // edges present at that moment.
    Graph2D g = network.getGraph2D();
    getDyadCensus(network, g);

  }


  /**
   * compute dyad census for the specified graph and store it as network
   * attributes (mutual / asymmetric / null)
   * 
   * @param network
   *          the network used in this context
   * @param g
   *          the actual graph to be analyzed
   */
  public static void getDyadCensus(Network network, Graph2D g) {
    // count pair types
    double mutual = 0;
    double asym = 0;
    double null_ = 0;

    // total number of node pairs
    double total = g.nodeCount() * (g.nodeCount() - 1) / 2;

    // process node pairs
    Node[] nodeArray = g.getNodeArray();
    // With j < i each unordered pair is visited exactly once, so the counts add up to total. For
    // example, 4 nodes give 6 pairs.
    for (int i = 0; i < nodeArray.length; ++i) {
      for (int j = 0; j < i; ++j) {
        // A pair counts as null when c returns null for it. Otherwise it is mutual or asymmetric,
        // never both.
        if (nodeArray[i].getEdgeTo(nodeArray[j]) == null) {
          ++null_;
        } else {
          boolean iToj = nodeArray[i].getEdgeFrom(nodeArray[j]) != null;
          boolean jToi = nodeArray[j].getEdgeFrom(nodeArray[i]) != null;

          // A pair is mutual only when both b lookups found something. Both flags are already
          // computed, so & and && give the same result here.
          if (iToj & jToi) {
            ++mutual;
          } else {
            // i -> j or i <- j
            ++asym;
          }
        }
      }
    }

    // compute proportions
    mutual = mutual / total;
    // With fewer than two nodes total is 0, and all three proportions become NaN.
    asym = asym / total;
    null_ = null_ / total;

    // set attributes
    NetworkAttribute m = network.getNetworkAttributeManager()
        .createAttribute("mutual", AttributeStructure.AttributeType.Decimal);
    m.setWriteable(true);
    m.set(mutual);

    NetworkAttribute a = network.getNetworkAttributeManager()
        .createAttribute("asymmetric", AttributeStructure.AttributeType.Decimal);
    a.setWriteable(true);
    a.set(asym);

    NetworkAttribute n = network.getNetworkAttributeManager()
        .createAttribute("null", AttributeStructure.AttributeType.Decimal);
    n.setWriteable(true);
    n.set(null_);
  }

}
