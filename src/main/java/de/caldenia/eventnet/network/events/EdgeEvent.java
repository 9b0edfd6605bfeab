/*
 * Immutable value for one event, read through getters by the processing and statistics code, with
 * a readable one-line form for logs.
 */
package de.caldenia.eventnet.network.events;

import java.io.Serializable;

/**
 * An event between two nodes at a point in time: it has a type (which decides, through the event
 * processor, which edge attributes it changes) and a weight.
 */
public class EdgeEvent implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String m_source;
  private final String m_target;
  /**
   * In whatever unit the reader derived: row number, whole units of calendar time, or rounded
   * numeric values.
   */
  private final long m_eventTime;
  private final String m_eventType;
  private final double m_eventWeight;
  /**
   * Whether the event goes from source to target only.
   */
  private final boolean m_directed;
  /**
   * Free text that came with the event.
   */
  private final String m_comment;

  /**
   * @param source name of the source node
   * @param target name of the target node
   * @param eventTime the time of the event (in time units)
   * @param eventType the name of the event type
   * @param eventWeight the weight handed to the weight functions of the type
   * @param directed whether the event goes from source to target only
   * @param comment free text that came with the event
   */
  public EdgeEvent(String source, String target, long eventTime, String eventType, double eventWeight,
      boolean directed, String comment) {
    // The configuration manager builds every event directed and with an empty comment, so its
    // events show neither part in toString.
    m_source = source;
    m_target = target;
    m_eventTime = eventTime;
    m_eventType = eventType;
    m_eventWeight = eventWeight;
    m_directed = directed;
    m_comment = comment;
  }

  public String getSource() {
    return m_source;
  }

  public String getTarget() {
    return m_target;
  }

  public long getEventTime() {
    return m_eventTime;
  }

  public String getEventType() {
    return m_eventType;
  }

  public double getEventWeight() {
    return m_eventWeight;
  }

  @Override
  public String toString() {
    // E.g. 5: a -> b (call, 1.0); an undirected event adds ", undirected" and a non-empty comment
    // is appended the same way.
    return m_eventTime + ": " + m_source + " -> " + m_target + " (" + m_eventType + ", " + m_eventWeight
        + (m_directed ? "" : ", undirected") + (m_comment == null || m_comment.isEmpty() ? "" : ", " + m_comment) + ")";
  }
}
