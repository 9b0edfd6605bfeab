package de.caldenia.selection.filter;

import de.caldenia.base.Network;
import de.caldenia.selection.ComplexSelectionFilter;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

/**
 * class for selecting parallel edges
 */
public abstract class EdgeParallelFilter extends ComplexSelectionFilter<Edge> {
	/**
	 * Edge flags are filled in prepare and released in cleanup, and accept reads them in between.
	 */
	private EdgeMap parallels;

	@Override
	public void prepare(Network n) {
		super.prepare(n);
		Graph2D g = n.getGraph2D();
		// Only selected edges start a search, but addAll can flag any edge its cursor yields, so
		// unselected edges may be accepted too.
		parallels = g.createEdgeMap();

		// we consider selected edges only
		EdgeCursor iter = g.selectedEdges();
		while (iter.ok()) {
			if (!n.isDirected(iter.edge())) {
				// undirected edges are considered before directed ones
				considerUndirectedEdges(iter.edge(), n, parallels);
			}
			iter.next();
		}

		// This second pass takes directed edges from the same selection. Edges flagged in the
		// first pass skip their own search, which is why undirected edges are handled first.
		iter = g.selectedEdges();
		while (iter.ok()) {
			if (n.isDirected(iter.edge())) {
				considerDirectedEdges(iter.edge(), n, parallels);
			}
			iter.next();
		}
	}

	@Override
	public boolean accept(Edge e) {
		return parallels.getBool(e);
	}

	@Override
	public void cleanup(Network n) {
		// The map is disposed before super.cleanup, and parallels still refers to it. So prepare
		// must run again before the next accept.
		n.getGraph2D().disposeEdgeMap(parallels);
		super.cleanup(n);
	}

	@Override
	public abstract String toString();

	/**
	 * extract possibly parallel directed edges from specified edge
	 * @param e the edge under consideration
	 * @param n the network
	 * @param m the Graph2D edge map
	 */
	protected abstract void considerDirectedEdges(Edge e, Network n, EdgeMap m);
	
	
	/**
	 * extract possibly parallel undirected edges from specified edge
	 * @param e the edge under consideration
	 * @param n the network
	 * @param m the Graph2D edge map
	 */
	protected abstract void considerUndirectedEdges(Edge e, Network n, EdgeMap m);
	
	
	/**
	 * adds all edges from a node to another node to the set of valid edges
	 * @param cursor the cursor over the edges under consideration
	 * @param n current node
	 * @param opposite the node being connected to
	 * @param m the edge map describing the current edges
	 */
	protected void addAll(EdgeCursor cursor, Node n, Node opposite, EdgeMap m){
	  // Flags are only ever set, never cleared, so marks from earlier calls within the same
	  // prepare accumulate.
	  EdgeCursor acursor = cursor;
		while (acursor.ok()) {
			if (acursor.edge().opposite(n) == opposite) {
				m.setBool(acursor.edge(), true);
			}
			acursor.next();
		}
	}

	/**
	 * Undirected parallel edges (ignoring direction)
	 */
	public static final EdgeParallelFilter UNDIRECTED = new EdgeParallelFilter() {
		@Override
		protected void considerDirectedEdges(Edge e, Network n, EdgeMap m) {
			// An edge already flagged by an earlier search is not used to start another one.
			if (m.getBool(e)) {
				// we already dealt with this one
				return;
			}
			// This scans the edges from e.source().edges() for those whose opposite(e.source()) is e.target(), for directed
			// and undirected edges alike.
			addAll(e.source().edges(), e.source(), e.target(), m);
		}

		@Override
		protected void considerUndirectedEdges(Edge e, Network n, EdgeMap m) {
			if (m.getBool(e)) {
				// we already dealt with this one
				return;
			}
			addAll(e.source().edges(), e.source(), e.target(), m);
		}
		
		@Override
		public String toString() {
			return "either direction";
		}
	};

	/**
	 * Directed parallel edges where all have the same direction
	 */
	public static final EdgeParallelFilter SAME = new EdgeParallelFilter() {
		@Override
		protected void considerDirectedEdges(Edge e, Network n, EdgeMap m) {
			if (m.getBool(e)) {
				// we already dealt with this one
				return;
			}
			addAll(n.outEdges(e.source()), e.source(), e.target(), m);
		}

		@Override
		protected void considerUndirectedEdges(Edge e, Network n, EdgeMap m) {
			if (m.getBool(e)) {
				// we already dealt with this one
				return;
			}
			// An undirected edge is searched from both of its ends, whereas a directed edge is
			// searched only from e.source().
			addAll(n.outEdges(e.source()), e.source(), e.target(), m);
			addAll(n.outEdges(e.target()), e.target(), e.source(), m);
		}
		
		@Override
		public String toString() {
			return "same direction";
		}
	};

	/**
	 * Directed parallel edges where there are at least two directions
	 */
	public static final EdgeParallelFilter OPPOSITE = new EdgeParallelFilter() {
		@Override
		protected void considerDirectedEdges(Edge e, Network n, EdgeMap m) {
			if (m.getBool(e)) {
				// we already dealt with this one
				return;
			}
			// This searches the out-edges of e.target() whose opposite(e.target()) is e.source(), taking the pair the
			// other way round from SAME.
			addAll(n.outEdges(e.target()), e.target(), e.source(), m);
		}

		@Override
		protected void considerUndirectedEdges(Edge e, Network n, EdgeMap m) {
			if (m.getBool(e)) {
				// we already dealt with this one
				return;
			}
			// As in SAME, an undirected edge is searched from both ends.
			addAll(n.outEdges(e.target()), e.target(), e.source(), m);
			addAll(n.outEdges(e.source()), e.source(), e.target(), m);
		}
		
		@Override
		public String toString() {
			return "opposite direction";
		}
	};
}
