package org.calderio.graphml.editor;

import java.util.Map;

/**
 * Interface for hierachical datastores.
 * 
 */
public interface NestedStore
{
  /**
   * Stores the given map below the given prefix. Nested maps are stored
   * as subtrees of that prefix.
   */
  public void putSubtree(String prefix, Map values);

  /**
   * Gets a subtree of this store. The prefix will be used to select the keys
   * from the store. Keys starting with the prefix get the prefix stripped;
   * the remaining key parts form nested maps.
   */
  public Map getSubtree(String prefix);
}
