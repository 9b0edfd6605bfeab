/*
 * Builds edge comparators from realizer state and applies one by moving edges to the end of the
 * graph's edge order.
 */
package de.teltadex.algo.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

/**
 * Orders graph elements, e.g. the edges of a graph by their line thickness, which decides which
 * edge is drawn on top.
 */
public final class Helper4SortingGraphElement {

	private Helper4SortingGraphElement() {
	}

	/**
	 * Compares edges by the width of their line. ascending: thin edges first; selectedLast:
	 * selected edges after all others (so they are drawn on top).
	 */
	public static Comparator<Edge> getThicknessComparator(final Graph2D graph, final boolean ascending,
			final boolean selectedLast) {
		return new Comparator<Edge>() {
			@Override
			public int compare(Edge a, Edge b) {
				if (selectedLast) {
					// Boolean.compare puts false before true, so selected edges come last whatever
					// ascending says.
					int s = Boolean.compare(graph.getRealizer(a).isSelected(), graph.getRealizer(b).isSelected());
					if (s != 0) {
						return s;
					}
				}
				// Widths are compared with Double.compare; when ascending is false, only this part
				// of the result is negated.
				int w = Double.compare(graph.getRealizer(a).getLineType().getLineWidth(),
						graph.getRealizer(b).getLineType().getLineWidth());
				return ascending ? w : -w;
			}
		};
	}

	/**
	 * Moves the cursor's edges to the end of the graph's edge order, sorted by the comparator.
	 */
	public static void sortEdges(EdgeCursor edges, Graph2D graph, Comparator<Edge> comparator) {
		List<Edge> list = new ArrayList<Edge>();
		for (edges.toFirst(); edges.ok(); edges.next()) {
			list.add(edges.edge());
		}
		// List.sort is stable, so edges of equal width keep their cursor order.
		list.sort(comparator);
		for (Edge edge : list) {
			// Each moved edge lands behind the one before, so the moved edges end at the tail in
			// sorted order, and edges outside the cursor keep their relative order in front.
			graph.moveToLast(edge);
		}
	}

}
