package de.caldenia.util;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.h.Graph;

/**
 * This class acts as a hider/unhider for a graph on which it can be used with try-with-resources.
 */
public class ScopedGraphHider extends GraphHider implements AutoCloseable{

	/**
	 * Creates a new {@link ScopedGraphHider} for a graph.
	 * @param graph graph to hide parts of
	 */
	public ScopedGraphHider(Graph graph) {
		super(graph);
	}
	
	@Override
	public void close(){
		// Everything hidden through this hider reappears when the try block exits, even on an
		// exception.
		unhideAll();
	}
	
}
