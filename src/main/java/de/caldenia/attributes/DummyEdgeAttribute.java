/*
 * Temporary edge-keyed store backed by an EdgeMap created on the network's graph. Values are read
 * and written unconverted, and dispose returns the map to the graph.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

public class DummyEdgeAttribute<T> extends DummyAttribute<Edge, T> {
	
	private final EdgeMap map;
	private final Graph2D graph;
	
	public DummyEdgeAttribute(Network net) {
		graph = net.getGraph2D();
		map = graph.createEdgeMap();
	}
	
	@Override
	public T get(Edge edge) {
		return (T)map.get(edge);
	}
	
	@Override
	public void set(Edge edge, T value ) {
		map.set(edge, value);
	}

	@Override
	public void dispose(){
		graph.disposeEdgeMap(map);
	}
}
