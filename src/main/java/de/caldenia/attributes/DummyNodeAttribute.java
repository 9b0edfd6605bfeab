package de.caldenia.attributes;

import de.caldenia.base.Network;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

public class DummyNodeAttribute<T> extends DummyAttribute<p, T> {

	private final s map;
	private final V graph;
	
	/**
	 * Creates a node map on the graph; dispose releases it, and get casts stored values unchecked
	 * to T.
	 */
	public DummyNodeAttribute(Network net) {
		graph = net.getGraph2D();
		map = graph.createNodeMap();
	}
	
	@Override
	public T get(p node) {
		return (T)map.get(node);
	}
	
	@Override
	public void set(p node, T value ) {
		map.set(node, value);
	}

	@Override
	public void dispose(){
		graph.disposeNodeMap(map);
	}
}
