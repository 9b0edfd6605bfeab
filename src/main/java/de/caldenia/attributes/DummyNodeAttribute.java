/*
 * Temporary node-keyed store backed by a NodeMap created on the network's graph. Values are read
 * and written unconverted, and dispose returns the map to the graph.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class DummyNodeAttribute<T> extends DummyAttribute<Node, T> {

	private final NodeMap map;
	private final Graph2D graph;
	
	public DummyNodeAttribute(Network net) {
		graph = net.getGraph2D();
		map = graph.createNodeMap();
	}
	
	@Override
	public T get(Node node) {
		return (T)map.get(node);
	}
	
	@Override
	public void set(Node node, T value ) {
		map.set(node, value);
	}

	@Override
	public void dispose(){
		graph.disposeNodeMap(map);
	}
}
