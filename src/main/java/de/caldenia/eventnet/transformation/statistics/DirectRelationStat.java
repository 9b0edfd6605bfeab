package de.caldenia.eventnet.transformation.statistics;

import de.caldenia.eventnet.network.EventNetwork;

/**
 * defines a statistic which evaluates to the value of the edge attributes.
 * 
 */
public class DirectRelationStat extends Statistic {

  private static final long serialVersionUID = 1L;

  private String m_attrName;
  private EventNetwork.Direction m_direction;
  
  /**
   * create a new statistic. The statistic evaluates to the value of the passed
   * in attribute, following edges in the passed in direction.
   * 
   * @param attrName
   *          name of the attribute to query
   * @param direction
   *          direction along which to query the attribute
   * @param description
   *          description of the attribute, for the user
   */
  public DirectRelationStat(String attrName, EventNetwork.Direction direction, String description) {
    super(description);
    m_attrName = attrName;
    m_direction = direction;
  }

  @Override
  public double getValue(String egoId, String alterId, int t, EventNetwork en) {
    // Any direction other than OUT or IN, SYM included, makes this statistic evaluate to 0 without
    // looking at an edge.
    if (m_direction == EventNetwork.Direction.OUT) {
      // OUT reads the edge from ego to alter, IN the edge from alter to ego; the lookup may yield
      // null when no such edge exists.
      return en.getEdgeValue(en.getEdgeOrNull(egoId, alterId), m_attrName, t);
    } else if (m_direction == EventNetwork.Direction.IN) {
      return en.getEdgeValue(en.getEdgeOrNull(alterId, egoId), m_attrName, t);
    }
    return 0;
  }
}
