package de.caldenia.eventnet.network;

/**
 * An ordered pair of node names of an {@link EventNetwork}.
 */
public class Dyad {

  private final String m_source;
  private final String m_target;

  public Dyad(String source, String target) {
    m_source = source;
    m_target = target;
  }

  public String getSource() {
    return m_source;
  }

  public String getTarget() {
    return m_target;
  }
}
