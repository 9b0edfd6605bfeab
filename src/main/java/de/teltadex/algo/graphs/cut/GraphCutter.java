package de.teltadex.algo.graphs.cut;

import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Graph;

/**
 * Finds a cut of a graph.
 */
public interface GraphCutter {

	/**
	 * @return the cut found; its inner side is empty if the graph should not be cut
	 */
	Cut getCut(Graph graph, GraphInterpretation interpretation);
}
