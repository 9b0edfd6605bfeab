package de.caldenia.selection.filter;

import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * A selection filter to mark nodes which have a specific relationship to selected edges.
 * 
 */
public class NodeIncidenceFilter extends NodeNeighborhoodFilter<NodeIncidenceFilter.Direction> {
	
	/**
	 * enumeration holding the possible kinds of incidence relationships to be considered during filtering
	 */
	public static enum Direction {
		UNDIRECTED, INCOMING, OUTGOING;

		@Override
		public String toString() {
			switch (this) {
			case INCOMING:
				return "incoming link is selected";
			case OUTGOING:
				return "outgoing link is selected";
			case UNDIRECTED:
				return "incident link is selected";
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * constructor
	 * @param d the kind of incident relationship we are looking for
	 * @param c a constraint on possible mutual links between the node and selected links
	 */
	public NodeIncidenceFilter(Direction d, Confirmation c) {
		super(d, c);
	}

	@Override
	protected void getNeighbours(Network n, Graph2D g, Confirmation conf, NodeMap map) {
		// Only selected edges are examined, so an unselected edge never marks a node.
		EdgeCursor cursor = g.selectedEdges();
		Edge edge;
		while (cursor.ok()) {
			edge = cursor.edge();
			// Edges failing the confirmation constraint mark nothing.
			if (conf.matches(n.getConfirmation(edge))) {
				// An undirected edge marks both ends whatever direction is chosen. Only directed
				// edges are narrowed, to source() for OUTGOING or target() for INCOMING.
				if(direction == Direction.UNDIRECTED || !n.isDirected(edge)) {
					map.setBool(edge.source(), true);
					map.setBool(edge.target(), true);
				} else if(direction == Direction.OUTGOING) {
					map.setBool(edge.source(), true);
				} else if(direction == Direction.INCOMING) {
					map.setBool(edge.target(), true);
				}
			}
			cursor.next();
		}
	}

}
