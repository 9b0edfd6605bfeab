/*
 * Creates an edge map on the given graph and disposes it in close, so a try-with-resources block
 * frees the map on exit.
 */
package de.caldenia.util;

import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

public class EdgeMapScopeGuard implements AutoCloseable {
	private final EdgeMap map;
	private final Graph graph;
	
	public EdgeMapScopeGuard(Graph graph) {
		this.graph = graph;
		map = graph.createEdgeMap();
	}
	
	public EdgeMap get() {
		return map;
	}
	
	@Override
	public void close() {
		graph.disposeEdgeMap(map);
	}
}
