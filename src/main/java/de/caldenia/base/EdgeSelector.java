/*
 * Callers ask isSelected for each edge, then call dispose once they are finished with the
 * selector.
 */
package de.caldenia.base;

import org.calderio.graphml.h.Edge;

/**
 * Chooses a subset of the edges of a graph (see EdgeSelectorFactory). dispose() frees what the
 * selector holds in the graph.
 */
public interface EdgeSelector {

  boolean isSelected(Edge e);

  void dispose();

}
