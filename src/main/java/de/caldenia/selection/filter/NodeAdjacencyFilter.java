package de.caldenia.selection.filter;

import de.caldenia.base.Network;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

/**
 * Marks nodes found from selected nodes over edges of the chosen direction whose confirmation
 * passes the filter.
 */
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
		 * The three cursors match the three constants. A new constant needs a case here and in
		 * toString, or both throw.
		 */
		private e getEdgeCursor(Network n, p v) {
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
	protected void getNeighbours(Network n, V g, Confirmation conf, s map) {
		q cursor = g.selectedNodes();
		while(cursor.ok()) {
			p v = cursor.node();
			e edgeCursor = direction.getEdgeCursor(n, v);
			while (edgeCursor.ok()) {
				d e = edgeCursor.edge();
				if (conf.matches(n.getConfirmation(e))) {
					// Marks e.a(v) for each passing edge. A selected node is not marked merely for
					// being selected.
					map.setBool(e.a(v), true);
				}
				edgeCursor.next();
			}
			cursor.next();
		}
	}
}
