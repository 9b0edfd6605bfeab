package de.caldenia.attributes;

import org.calderio.graphml.h.Node;

/**
 * The class is simply a decorator to access the source and target node.
 * 
 */
public interface Dyad {

  /**
   * Dyads are ordered: the pair from a to b is stored apart from the pair from b to a.
   */
  public Node getSource();
  
  public Node getTarget();
  
}
