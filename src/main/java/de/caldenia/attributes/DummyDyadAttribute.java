/*
 * Temporary pair-keyed store for callbacks. A NodeMap keyed by source node holds a WeakHashMap
 * from target to value, without type conversion, defaults or events. Both keys must be non-null, a
 * null value removes the pair, and dispose releases the NodeMap from the graph.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

import java.util.Map;
import java.util.WeakHashMap;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class DummyDyadAttribute<T> extends DummyAttribute<Dyad, T> {

	private static final String MISSING_KEY = "no keys given for attribute";
	
	private final NodeMap dataMap;
	
	private final Graph2D graph;
	
	public DummyDyadAttribute(Network net) {
		graph = net.getGraph2D();
		dataMap = graph.createNodeMap();
	}
	
	@SuppressWarnings("unchecked")
	public T get(Node keySrc, Node keyTar) {

		if (keySrc == null || keyTar == null)
			throw new NullPointerException(MISSING_KEY);
		// An unset source or target reads as null, because this store has no default.
		if (dataMap.get(keySrc) == null)
			return null;

		Map<Node, T> tmp = (Map<Node, T>) dataMap.get(keySrc);
		if (tmp.containsKey(keyTar))
			return tmp.get(keyTar);
		else
			return null;

	}

	/**
	 * @param keySrc
	 * @param keyTar
	 * @param o
	 *            sets value is source -> target
	 */
	public void set(Node keySrc, Node keyTar, T o) {
		if (keySrc == null || keyTar == null)
			throw new NullPointerException(MISSING_KEY);
		// Creates the inner map lazily on the first write for this source.
		if (dataMap.get(keySrc) == null)
			dataMap.set(keySrc, new WeakHashMap<Node, T>());
		@SuppressWarnings("unchecked")
		Map<Node, T> tmp = (Map<Node, T>) dataMap.get(keySrc);
		if (o == null) {
			tmp.remove(keyTar);
		} else {
			tmp.put(keyTar, o);
		}
	}
	
	@Override
	public void dispose() {
		graph.disposeNodeMap(dataMap);
	}

	@Override
	public T get(Dyad key) {
		return get(key.getSource(),key.getTarget());
	}

	@Override
	public void set(Dyad key, T value) {
		set(key.getSource(),key.getTarget(),value);
	}	
}
