package de.caldenia.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Port;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * 
 * Provides methods of general interest to ease common tasks in navigating or
 * manipulating graphs.
 * 
 */
public class Helper4Graphs {

	/**
	 * Creates a list of the selected nodes.
	 * 
	 * @param w the graph
	 * @param all if <code>true</code> and no nodes are selected, return all
	 *        nodes.
	 * @return the resulting list.
	 */
	public static List<Node> createSelectionNodeList(Graph2D w, boolean all) {
		// Builds a new list. Falls back to all nodes only when nothing is selected and all is
		// true.
		List<Node> l = new LinkedList<Node>();
		for (NodeCursor nc = w.nodes(); nc.ok(); nc.next()) {
			if (w.isSelected(nc.node())) {
				l.add(nc.node());
			}
		}
		if (l.isEmpty() && all) {
			for (NodeCursor nc = w.nodes(); nc.ok(); nc.next()) {
				l.add(nc.node());
			}
		}
		return l;
	}

	/**
	 * Creates a cursor of the selected nodes.
	 * 
	 * @param w the graph.
	 * @param all if <code>true</code> and no nodes selected, return all nodes.
	 * @return the resulting cursor.
	 * @see #createSelectionNodeMap(Graph2D, boolean)
	 */
	public static NodeCursor createSelectionNodeCursor(Graph2D w, boolean all) {
		// Unlike the list and map variants, an empty selection with all set to false yields the
		// selected-nodes cursor itself, which is empty, rather than all nodes.
		if (all) {
			if (w.selectedNodes().size()==0) {
				return w.nodes();
			} else {
				return w.selectedNodes();
			}
		} else {
			return w.selectedNodes();
		}

	}

	/**
	 * Creates a map that maps all selected (true) and non-selected (false)
	 * nodes.
	 * 
	 * @param w the graph
	 * @param all if <code>true</code> and no nodes are selected, return all
	 *        nodes.
	 * @return the resulting node map.
	 */
	public static NodeMap createSelectionNodeMap(Graph2D w, boolean all) {
		// Every node receives an entry, true when selected and false otherwise. Only when nothing
		// is selected and all is true are all entries overwritten with true.
		NodeMap n = w.createNodeMap();
		boolean none = true;
		for (NodeCursor nc = w.nodes(); nc.ok(); nc.next()) {
			n.setBool(nc.node(), w.isSelected(nc.node()));
			if (w.isSelected(nc.node())) {
				none = false;
			}
		}
		if (none && all) {
			for (NodeCursor nc = w.nodes(); nc.ok(); nc.next()) {
				n.setBool(nc.node(), true);
			}
		}
		return n;
	}

	/**
	 * Removes all interior control points from all edges existent in the graph.
	 * 
	 * @param w the graph
	 */
	public static void removeAllBends(Graph2D w) {
		for (EdgeCursor ec = w.edges(); ec.ok(); ec.next()) {
			w.getRealizer(ec.edge()).clearBends();
		}
	}

	/**
	 * Sets all edge ports to the default value for all edges of the graph.
	 * 
	 * @param w the graph
	 */
	public static void resetAllPorts(Graph2D w) {
		for (EdgeCursor ec = w.edges(); ec.ok(); ec.next()) {
			w.getRealizer(ec.edge()).setPorts(new Port(), new Port());
		}
	}

	/**
	 * Sets all edges to straight lines. The interior control points and ports
	 * of all edges will be removed.
	 * 
	 * @param w the graph to be layouted
	 */
	public static void makeStraightLineEdges(Graph2D w) {
		Helper4Graphs.removeAllBends(w);
		Helper4Graphs.resetAllPorts(w);
	}

	/**
	 * This method determines if an edge intersects with a rectangle.
	 * 
	 * @param er an edge realizer of the edge
	 * @param rect the rectangle the edge possibly intersects
	 * @return <code>true</code> if the edge intersects the rectangle.
	 */
	public static boolean intersect(EdgeRealizer er, Rectangle rect) {
		// Builds the polyline from the source center through every bend to the target center.
		// Without bends it is a single segment.
		List<Point> list = new ArrayList<Point>();
		// The int casts truncate coordinates, e.g. 3.9 becomes 3, so the test can differ from the
		// exact geometry by under one unit.
		list.add(new Point((int) er.getSourceRealizer().getCenterX(),
				(int) er.getSourceRealizer().getCenterY()));
		for (int i = 0; i < er.bendCount(); i++) {
			list.add(new Point((int) er.getBend(i).getX(), (int) er.getBend(i)
					.getY()));
		}
		list.add(new Point((int) er.getTargetRealizer().getCenterX(),
				(int) er.getTargetRealizer().getCenterY()));
		// Tests each consecutive segment and stops at the first one that meets the rectangle.
		for (int i = 0; i < list.size() - 1; i++) {
			if (new Line2D.Double(list.get(i), list.get(i + 1))
					.intersects(rect)) {
				return true;
			}
		}
		return false;
	}
}
