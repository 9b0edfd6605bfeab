package de.caldenia.visualization.mapping;

import org.calderio.graphml.h.Edge;

/**
 * An interface to implement a layout algorithm for edges.
 * 
 */
public interface EdgeVisualization extends Visualization<Edge> {

}
