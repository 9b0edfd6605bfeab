package de.caldenia.eventnet.transformation.statistics;

import de.caldenia.eventnet.network.EventNetwork;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * a statistic for triangle measures. Evaluates the product of edge weights over
 * all triangles containing the current edge. Although the general definition of
 * this statistic allows multiple edge values to be combined, we currently only
 * employ values from two different edges for evaluation of a shared neighbor
 * edge. However, even in this case two edges may be involved (ego and alter
 * edge to the neighbor) and the valued edges of the neighbors along which the
 * values are queried can have different directions. By means of sensibly using
 * combinations of directions, it is possible to build various common triangle
 * statistics: Egotriangles, transitivity, and, by adding a controlling
 * attribute of shared membership in Lobs, shared "invents"/"knows" and shared
 * "learns" (see [Snijders]).
 * 
 * [Snijders] Snijders, T. A. B.; van de Bunt, G. G. & Steglich, C. E. G.
 * Introduction to stochastic actor-based models for network dynamics Social
 * Networks, 2010, 32, 44-60.
 * 
 */
public class TriangleStat extends Statistic {

  private static final long serialVersionUID = 1L;
  private EventNetwork.Direction m_dir1, m_dir2;
  private String m_attr1, m_attr2;

  /**
   * create a new statistic. 
   * 
   * @param dir1 the direction of the query of the first edge 
   * @param attr1 the attribute to query for the the first edge
   * @param dir2 the direction of the query of the second edge
   * @param attr2 the attributee to query for the second edge
   * @param description a short description of the statistic for the user
   */
  public TriangleStat(EventNetwork.Direction dir1, String attr1, EventNetwork.Direction dir2, String attr2, String description) {
    super(description);
    m_dir1 = dir1;
    m_dir2 = dir2;
    m_attr1 = attr1;
    m_attr2 = attr2;
  }

  @Override
  public double getValue(String egoId, String alterId, int t, EventNetwork en) {
    // Stays 0 when the two nodes share no neighbour, so the result is then sqrt(0) = 0.
    double value = 0.0;
    Node egoNode = en.getNode(egoId), tmpNode, otherNode = en.getNode(alterId);
    Edge neigborEdge, middleEdge;
    String attr1, attr2;
    EventNetwork.Direction dir1, dir2;
    // iterate over the neighborhood with the lower degree, and establish which of
    // the ego and alter edge we use 
    if (en.getDegree(egoNode, m_dir1) <= en.getDegree(otherNode, m_dir2)) {
      // Looping over the smaller neighbourhood keeps the work proportional to the lower of the two
      // degrees. When the nodes are swapped, attributes and directions are swapped together, so
      // each attribute stays paired with the direction it was given with.
      attr1 = m_attr1;
      attr2 = m_attr2;
      dir1 = m_dir1;
      dir2 = m_dir2;
    } else {
      tmpNode = egoNode;
      egoNode = otherNode;
      otherNode = tmpNode;
      attr1 = m_attr2;
      attr2 = m_attr1;
      dir1 = m_dir2;
      dir2 = m_dir1;
    }
    // Every edge of the chosen node in direction dir1 yields one candidate neighbour; only
    // neighbours that also connect to the other node add to the sum.
    EdgeCursor ec = en.getEdges(egoNode, dir1);
    while (ec.ok()) {
      neigborEdge = (Edge) ec.current();
      tmpNode = neigborEdge.opposite(egoNode);
      // retrieve edges and compute values
      if (dir2 != EventNetwork.Direction.SYM) {
        middleEdge = null;
        switch (dir2) {
          case IN:
            middleEdge = tmpNode.getEdge(otherNode);
            break;
          case OUT:
            middleEdge = tmpNode.getEdgeFrom(otherNode);
            break;
        }
        if (middleEdge != null) {
          value += en.getEdgeValue(neigborEdge, attr1, t) * en.getEdgeValue(middleEdge, attr2, t);
        }
      } else {
        // SYM checks both lookups, so a neighbour reached by both of them contributes two
        // products.
        middleEdge = tmpNode.getEdge(otherNode);
        if (middleEdge != null) {
          value += en.getEdgeValue(neigborEdge, attr1, t) * en.getEdgeValue(middleEdge, attr2, t);
        }
        middleEdge = tmpNode.getEdgeFrom(otherNode);
        if (middleEdge != null) {
          value += en.getEdgeValue(neigborEdge, attr1, t) * en.getEdgeValue(middleEdge, attr2, t);
        }
      }
      ec.next();
    }
    // The square root is taken over the summed products, e.g. products 3 and 1 give sqrt(4) = 2.
    return Math.sqrt(value);
  }

}
