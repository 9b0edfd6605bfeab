/*
 * Narrows the visualization contract to nodes, so weights are read per graph node.
 */
package de.caldenia.visualization.mapping;

import org.calderio.graphml.h.Node;

public interface NodeVisualization extends Visualization<Node> {

}
