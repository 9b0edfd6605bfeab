/*
 * Makes each undirected edge of a network act as two directed edges: init marks it directed and
 * adds a reversed mirror edge, recording mirror to original in a shared map. ExpandedEdgeMap uses
 * that map so data for a mirror is read from and written to its original's entry. dispose removes
 * the mirrors and makes the originals undirected again.
 */
package de.caldenia.util;

import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;

/**
 * Temporarily turns every undirected edge of a {@link Network} into a pair of
 * opposite directed edges by inserting a mirrored edge.
 */
public class SymmetrizedGraph {

	private final Network network;
	/**
	 * Keys are mirror edges and values the original each one mirrors; init fills it, each
	 * ExpandedEdgeMap reads it and dispose empties it.
	 */
	private final Map<Edge,Edge> insertedEdges;
	
	// redirects accesses on inserted edges to their original edges
	private class ExpandedEdgeMap implements EdgeMap{

		private final DataMap map;
		
		public ExpandedEdgeMap(DataMap map){
			this.map=map;
		}

		@Override
		public Object get(Object edge) {
			// A mirror has no entry of its own in the wrapped map, so it is looked up under its
			// original; every other edge passes straight through.
			if (insertedEdges.containsKey(edge))
				return map.get(insertedEdges.get(edge));
			return map.get(edge);
		}
		
		@Override
		public boolean getBool(Object edge) {
			if (insertedEdges.containsKey(edge))
				return map.getBool(insertedEdges.get(edge));
			return map.getBool(edge);
		}
		
		@Override
		public double getDouble(Object edge) {
			if (insertedEdges.containsKey(edge))
				return map.getDouble(insertedEdges.get(edge));
			return map.getDouble(edge);
		}
		
		@Override
		public int getInt(Object edge) {
			if (insertedEdges.containsKey(edge))
				return map.getInt(insertedEdges.get(edge));
			return map.getInt(edge);
		}
		
		@Override	
		public void set(Object edge, Object value){
			if (insertedEdges.containsKey(edge))
				map.set(insertedEdges.get(edge), value);
			else
				map.set(edge, value);			
		}
		
		@Override	
		public void setBool(Object edge, boolean value){
			if (insertedEdges.containsKey(edge))
				map.setBool(insertedEdges.get(edge), value);
			else
				map.setBool(edge, value);			
		}
		
		@Override	
		public void setDouble(Object edge, double value){
			if (insertedEdges.containsKey(edge))
				map.setDouble(insertedEdges.get(edge), value);
			else
				map.setDouble(edge, value);			
		}

		@Override
		public void setInt(Object edge, int value) {
			if (insertedEdges.containsKey(edge))
				map.setInt(insertedEdges.get(edge), value);
			else
				map.setInt(edge, value);			
		}
	}
	
	/**
	 * Creates an instance of <code>SymmetrizedGraph</code> from an instance of {@link Network}. The
	 * constructor does not replicate any data such as edge weights or labels. 
	 */
	public SymmetrizedGraph(Network network){
		this.network=network;
		insertedEdges = new HashMap<>();
		init();
	}
	
	private void init(){
		// The try/finally makes sure the matching post event fires even if creating or redirecting
		// an edge throws.
		network.getGraph2D().firePreEvent();
		try{
			EdgeCursor ec = network.getGraph2D().edges();
			while(ec.ok()){
				Edge edge=ec.edge(); 
				if (!network.isDirected(edge)){
					// The mirror runs from target back to source; once the original is set
					// directed, the pair covers both directions.
					Edge mirror = network.createEdge(edge.target(), edge.source(), true);
					insertedEdges.put(mirror, edge);
					network.setDirected(edge, true);
				}
				ec.next();
			}
		}finally{
			network.getGraph2D().firePostEvent();;
		}
	}
	
	/**
	 * Undos all changes made
	 */
	public void dispose(){
		network.getGraph2D().firePreEvent();
		try{
			for (Edge edge : insertedEdges.keySet()){
				network.getGraph2D().removeEdge(edge);
				// Each original is switched back to undirected as its mirror is removed, undoing
				// the flag set in init.
				network.setDirected(insertedEdges.get(edge), false);
			}
			// After clearing, a repeated dispose has nothing to remove.
			insertedEdges.clear();
		}finally{
			network.getGraph2D().firePostEvent();
		}
	}
	
	public Network getNetwork(){
		return network;
	}
	
	/**
	 * The view reads and writes through the given map rather than a copy, and follows later
	 * changes to insertedEdges.
	 */
	public EdgeMap getExpandedEdgeWeight(DataMap weights){
		return new ExpandedEdgeMap(weights);
	}
	

}
