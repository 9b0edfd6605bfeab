package de.caldenia.visualization.layout.dynamic;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.label.LayoutGraph;

/**
 * <p> Interface to be implemented by a merge graph for the dynamic layout. A
 * merge graph holds the nodes and edges of all time steps together with the
 * time step of each node and the stability edges that link the same node in
 * consecutive time steps. </p>
 */
public interface MergeGraph {
  /**
   * Returns a layout graph that has all the nodes and edges of all time steps.
   * Even such that are not present in all time steps (somehow overloaded).
   * 
   * @return A LayoutGraph with a complete set of nodes and edges.
   */
  public LayoutGraph getMergeGraph();

  /**
   * Returns the time data of the nodes in the merge graph.
   * 
   * @return Node data that maps each node to its integer time step.
   */
  public DataProvider getNodeTime();

  /**
   * Returns the stability data of the edges in the merge graph.
   * 
   * @return Edge data that marks the stability edges.
   */
  public DataProvider getStabilityEdges();
}
