/*
 * Selects nodes joined to a currently selected node by an edge running in the chosen direction
 * whose confirmation value passes the chosen Confirmation. The inherited prepare hands a fresh
 * node map to getNeighbours, which marks those nodes, and accept then reads the mark.
 */
package de.caldenia.selection.filter;

import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class NodeAdjacencyFilter extends NodeNeighborhoodFilter<NodeAdjacencyFilter.Direction> {
	
	public static enum Direction {
		UNDIRECTED, PREDECESSOR, SUCCESSOR;
		
		@Override
		public String toString() {
			switch(this) {
			case UNDIRECTED: return "neighbors";
			case PREDECESSOR: return "predecessors";
			case SUCCESSOR: return "successors";
			default: throw new IllegalArgumentException();
			}
		}
		
		/**
		 * Maps each direction to the network's cursor over all, incoming or outgoing edges of v,
		 * so getNeighbours needs no switch of its own.
		 */
		private EdgeCursor getEdgeCursor(Network n, Node v) {
			switch(this) {
			case UNDIRECTED: return n.edges(v);
			case PREDECESSOR: return n.inEdges(v);
			case SUCCESSOR: return n.outEdges(v);
			default: throw new IllegalArgumentException();
			}
		}
	}
	
	public NodeAdjacencyFilter(Direction d, Confirmation c) {
		super(d, c);
	}

	@Override
	protected void getNeighbours(Network n, Graph2D g, Confirmation conf, NodeMap map) {
		NodeCursor cursor = g.selectedNodes();
		while(cursor.ok()) {
			Node v = cursor.node();
			EdgeCursor edgeCursor = direction.getEdgeCursor(n, v);
			while (edgeCursor.ok()) {
				Edge e = edgeCursor.edge();
				if (conf.matches(n.getConfirmation(e))) {
					// Marks e.opposite(v) for each passing edge. A selected node is not marked merely for
					// being selected.
					map.setBool(e.opposite(v), true);
				}
				edgeCursor.next();
			}
			cursor.next();
		}
	}
}
