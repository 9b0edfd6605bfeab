/*
 * Groups a Graph2D's edges into lists keyed by their (source, target) node pair and keeps the
 * groups current by listening to graph events. Edges are created, reinserted or removed either
 * through events or through the public add and remove methods, and each change updates the
 * affected list. PRE_EVENT and POST_EVENT are counted so that a redraw of the whole
 * ParallelEdgeDrawer happens only when no event block is open. Both public add and remove redraw
 * just the changed node pair.
 */
package de.caldenia.util;

import de.caldenia.gui.view.ParallelEdgeDrawer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Groups edges by their node pair (e.source(), e.target()). A graph listener keeps the groups in step with
 * the graph and triggers drawer redraws.
 */
public class ParallelEdgesMap implements GraphListener {

	/**
	 * Each value is the list of edges sharing one node pair, and a list is dropped from the map
	 * once it becomes empty.
	 */
	private final HashMap2DUnsorted<Node, ArrayList<Edge>> map;
	private final Graph2D graph;
	private ParallelEdgeDrawer drawer;

	/**
	 * Nesting depth of open PRE_EVENT blocks. Event-driven redraws happen only at depth zero.
	 */
	private int graphEventPreCount;
	/**
	 * Set whenever an event changes the map, and checked against the depth after each event.
	 */
	private boolean graphEventPostActionNeeded;

	public ParallelEdgesMap(Graph2D graph) {
		this.graph = graph;
		this.map = new HashMap2DUnsorted<Node, ArrayList<Edge>>();
		graphEventPreCount = 0;
		graphEventPostActionNeeded = false;

		// After registering, the constructor loads every existing edge directly through addEdge,
		// which does not redraw.
		this.graph.addGraphListener(this);
		for (EdgeCursor ec = this.graph.edges(); ec.ok(); ec.next()) {
			this.addEdge(ec.edge());
		}
	}

	public void dispose() {
		this.graph.removeGraphListener(this);
		if (drawer != null) {
			this.removeDrawer();
		}
	}

	public void setDrawer(ParallelEdgeDrawer drawer) {
		this.drawer = drawer;
	}

	public ParallelEdgeDrawer getDrawer() {
		return drawer;
	}

	/**
	 * After this call the drawer is null. add, remove and map-changing events call drawer.redraw
	 * without a null check, so a drawer must be set before they run.
	 */
	public ParallelEdgeDrawer removeDrawer() {
		ParallelEdgeDrawer oldDrawer = this.drawer;
		this.drawer = null;
		return oldDrawer;
	}

	public boolean containsEdge(Node n1, Node n2) {
		return this.map.containsKey(n1, n2);
	}

	public ArrayList<Edge> getEdgeList(Node n1, Node n2) {
		return this.map.get(n1, n2);
	}

	public IncidentEdges getEdgeLists(Node n) {
		return new IncidentEdges(n);
	}

	public AllEdges getEdgeLists() {
		return new AllEdges();
	}

	/**
	 * The list must not be empty. The reference node comes from the map's first key for the first
	 * edge's source and target.
	 */
	public Node getReferenceNode(List<Edge> list) {
		Edge e = list.get(0);
		return this.map.getFirstKey(e.source(), e.target());
	}

	public ArrayList<Edge> remove(Edge e) {
		ArrayList<Edge> res = removeEdge(e);
		drawer.redraw(e.source(), e.target());
		return res;
	}

	public ArrayList<Edge> add(Edge e) {
		ArrayList<Edge> res = addEdge(e);
		drawer.redraw(e.source(), e.target());
		return res;
	}

	/**
	 * For an unknown pair this returns a new empty list that is not stored. When the last edge of
	 * a pair is removed, the pair's key is removed too.
	 */
	private ArrayList<Edge> removeEdge(Edge e) {
		Node n1 = e.source();
		Node n2 = e.target();
		ArrayList<Edge> res = this.map.get(n1, n2);
		if (res == null) {
			res = new ArrayList<Edge>();
		} else {
			res.remove(e);
			if (res.isEmpty()) {
				this.map.remove(n1, n2);
			}
		}
		return res;
	}

	/**
	 * The list for a pair is created on its first edge, and later edges are appended in order.
	 */
	private ArrayList<Edge> addEdge(Edge e) {
		Node n1 = e.source();
		Node n2 = e.target();
		ArrayList<Edge> list = this.map.computeIfAbsent(n1, n2, (x, y) -> new ArrayList<Edge>());
		list.add(e);
		return list;
	}

	/**
	 * Edge creation and reinsertion add the edge, post-removal removes it, and block events adjust
	 * the depth. Any other event only reaches the redraw check.
	 */
	@Override
	public void onGraphEvent(GraphEvent e) {
		switch (e.getType()) {
			// event types after which the edge is (re)inserted into the map
			case GraphEvent.EDGE_CREATION:
			case GraphEvent.EDGE_REINSERTION:
				addEdge((Edge) e.getData());
				graphEventPostActionNeeded = true;
				break;
			// event type after which the edge is taken out of the map
			case GraphEvent.POST_EDGE_REMOVAL:
				removeEdge((Edge) e.getData());
				graphEventPostActionNeeded = true;
				break;
			// opening and closing of an event block
			case GraphEvent.PRE_EVENT:
				++graphEventPreCount;
				break;
			case GraphEvent.POST_EVENT:
				--graphEventPreCount;
				break;
		}
		// For example, PRE_EVENT raises the depth to 1, an EDGE_CREATION inside it sets the flag
		// without redrawing, and the closing POST_EVENT brings the depth to 0 and triggers the
		// redraw.
		if ((graphEventPreCount == 0) && (graphEventPostActionNeeded)) {
			drawer.redraw();
		}
	}

	public class AllEdges implements Iterable<ArrayList<Edge>> {
		private AllEdges() {
		}

		@Override
		public Iterator<ArrayList<Edge>> iterator() {
			return map.iterator();
		}

	}

	public class IncidentEdges implements Iterable<ArrayList<Edge>> {

		private final Node n;

		private IncidentEdges(Node n) {
			this.n = n;
		}

		@Override
		public Iterator<ArrayList<Edge>> iterator() {
			return new IncidentEdgesIterator(n);
		}

	}

	/**
	 * Walks n's neighbors and, for each one, returns whatever the map holds for (n, neighbor).
	 * That is null when no list is stored under that pair. remove() does nothing.
	 */
	private class IncidentEdgesIterator implements Iterator<ArrayList<Edge>> {
		private final Node n;
		private final NodeCursor cursor;

		public IncidentEdgesIterator(Node n) {
			this.n = n;
			this.cursor = n.neighbors();
		}

		@Override
		public boolean hasNext() {
			return this.cursor.ok();
		}

		@Override
		public ArrayList<Edge> next() {
			ArrayList<Edge> list = map.get(n, cursor.node());
			this.cursor.next();
			return list;
		}

		@Override
		public void remove() {
		}
	}

}
