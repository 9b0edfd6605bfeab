package de.caldenia.analysis;

import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Stores a fast lookup table for edges between pairs of nodes.
 */
public class AdjacencyTable {

	/**
	 * Outer key is each edge's src, inner key its tgt; the list holds every edge between that
	 * ordered pair, in cursor order.
	 */
	private Map<Node, Map<Node, List<Edge>>> table; 
	
	/**
	 * Creates an adjacency table for the given network
	 * @param net the network to be processed
	 */
	public AdjacencyTable(Network net) {
		table = new HashMap<Node, Map<Node, List<Edge>>>();
		
		for (EdgeCursor ec = net.getGraph2D().edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			Node src, tgt;
			src = e.source();
			tgt = e.target();
			
			Map<Node, List<Edge>> m = table.get(src);
			if (m == null) {
				float loadFactor = 0.75f;
				// Sized so src.outDegree() entries fit under the 0.75 threshold without a rehash, e.g. 6
				// gives ceil(8.0) = 8 buckets, and 6 <= 8 * 0.75.
				int initialCapacity = (int)Math.ceil(src.outDegree() / loadFactor);
				m = new HashMap<Node, List<Edge>>(initialCapacity, loadFactor);
				table.put(src, m);
			}
			
			List<Edge> el = m.get(tgt);
			if (el == null) {
				// Most pairs hold a single edge; parallel edges grow the list.
				el = new ArrayList<Edge>(1);
				m.put(tgt, el);
			}
			el.add(e);
		}
	}
	
	/**
	 * Returns whether there is a directed edge between source node and target node
	 * @param source the source node
	 * @param target the target node
	 * @return whether there is a directed edge between source and target
	 */
	public boolean containsEdge(Node source, Node target) {
		boolean result = false;
		
		Map<Node, List<Edge>> m = table.get(source);
		// A pair only gets an entry once an edge is added, so a present key always means at least
		// one edge; (a, b) and (b, a) are separate entries.
		if (m != null)
			result = m.containsKey(target);
		
		return result;
	}
	
	/**
	 * Returns all edges between source and target node
	 * @param a the source node
	 * @param b the target node
	 * @return the list of edges or an empty list if no edges exists
	 */
	public List<Edge> getEdgeList(Node a, Node b) {
		List<Edge> result = null;
		
		Map<Node, List<Edge>> m = table.get(a);
		if (m != null)
			result = m.get(b);
		
		if (result == null) {
			// The same list object is returned for every pair without edges, so a change made
			// through one result would show in all others.
			result = emptyList;
		}
		
		return result;
	}
	
	private List<Edge> emptyList = new ArrayList<Edge>(0);
}
