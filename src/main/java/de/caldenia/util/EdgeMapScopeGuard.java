package de.caldenia.util;

import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;

/**
 * Pairs createEdgeMap with disposeEdgeMap on the same graph. Use it in try-with-resources so the
 * map is disposed on exit, also after an exception, and do not use get() after close.
 */
public class EdgeMapScopeGuard implements AutoCloseable {
	private final g map;
	private final h graph;
	
	public EdgeMapScopeGuard(h graph) {
		this.graph = graph;
		map = graph.createEdgeMap();
	}
	
	public g get() {
		return map;
	}
	
	@Override
	public void close() {
		graph.disposeEdgeMap(map);
	}
}
