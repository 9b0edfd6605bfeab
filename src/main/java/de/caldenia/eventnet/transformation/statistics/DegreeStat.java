/*
 * Computes a weighted degree for one end of a dyad. The base picks the ego's or the alter's node
 * by name, a cursor walks that node's edges in the configured direction, and the edge attribute's
 * values at time t are summed. An edge with no value adds nothing, so a node without edges or
 * values gives 0.0.
 */
package de.caldenia.eventnet.transformation.statistics;

import de.caldenia.eventnet.network.EventNetwork;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * The weighted degree of one node of the dyad: the sum of the values of an edge attribute over the
 * edges of the source (ego) or target (alter) node in the given direction.
 */
public class DegreeStat extends Statistic {

  private static final long serialVersionUID = 1L;

  /**
   * Whose degree: the source (ego) or the target (alter) of the dyad.
   */
  public static enum Base {SRC, TAR};

  /**
   * BASE_IDS[0] labels the source and BASE_IDS[1] the target, the same order as the constants of
   * Base.
   */
  public static final String[] BASE_IDS = new String[] {"SOURCE", "TARGET"};
  public static final String BASE_ID_SOURCE = BASE_IDS[0];
  public static final String BASE_ID_TARGET = BASE_IDS[1];

  private final String m_attrName;
  private final EventNetwork.Direction m_direction;
  private final Base m_base;

  /**
   * @param attrName name of the edge attribute summed up
   * @param direction direction of the edges counted
   * @param base whose degree
   * @param description description of the statistic, for the user
   */
  public DegreeStat(String attrName, EventNetwork.Direction direction, Base base, String description) {
    super(description);
    m_attrName = attrName;
    m_direction = direction;
    m_base = base;
  }

  @Override
  public double getValue(String egoId, String alterId, int t, EventNetwork en) {
    // SRC reads the ego's node; TAR, and any other base, reads the alter's.
    Node node = en.getNode(m_base == Base.SRC ? egoId : alterId);
    double value = 0.0;
    EdgeCursor ec = en.getEdges(node, m_direction);
    while (ec.ok()) {
      Double edgeValue = en.getEdgeValue((Edge) ec.current(), m_attrName, t);
      if (edgeValue != null) {
        value += edgeValue;
      }
      // The cursor only moves on next(), so this step is what ends the loop.
      ec.next();
    }
    return value;
  }
}
