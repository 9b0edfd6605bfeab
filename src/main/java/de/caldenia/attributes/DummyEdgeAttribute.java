package de.caldenia.attributes;

import de.caldenia.base.Network;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;

public class DummyEdgeAttribute<T> extends DummyAttribute<d, T> {
	
	private final g map;
	private final V graph;
	
	/**
	 * Creates an edge map on the graph; dispose releases it, and get casts stored values unchecked
	 * to T.
	 */
	public DummyEdgeAttribute(Network net) {
		graph = net.getGraph2D();
		map = graph.createEdgeMap();
	}
	
	@Override
	public T get(d edge) {
		return (T)map.get(edge);
	}
	
	@Override
	public void set(d edge, T value ) {
		map.set(edge, value);
	}

	@Override
	public void dispose(){
		graph.disposeEdgeMap(map);
	}
}
