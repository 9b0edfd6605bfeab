package org.calderio.graphml.parser;

/**
 * API definition for key handlers with a priority. The core parser sorts key handlers by their
 * priority; key handlers not implementing this interface count as priority 0. The key handlers
 * providing a negative getPriority value are being asked for parsing before elements are parsed,
 * the others get called after elements are parsed.
 */
public interface Prioritized {

  /**
   * Lower values are applied earlier. Differences between priorities must fit in an int.
   */
  public int getPriority();
}
