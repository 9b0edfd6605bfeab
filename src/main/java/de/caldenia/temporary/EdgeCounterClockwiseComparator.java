/*
 * Sort key is the screen angle from the node to each edge's other end, in [0, 2π); equal angles
 * compare equal and keep their order under a stable sort.
 */
package de.caldenia.temporary;

import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Orders the edges at a node counterclockwise (as seen on screen) by the direction of their other
 * ends, starting at the direction to the right.
 */
public class EdgeCounterClockwiseComparator implements Comparator<Edge> {

	private final Node node;
	private final Graph2D graph;

	public EdgeCounterClockwiseComparator(Node node, Graph2D graph) {
		this.node = node;
		this.graph = graph;
	}

	@Override
	public int compare(Edge e1, Edge e2) {
		return Double.compare(angle(e1), angle(e2));
	}

	private double angle(Edge edge) {
		Node other = edge.opposite(node);
		// y is negated since it grows downwards on screen
		double angle = Math.atan2(graph.getCenterY(node) - graph.getCenterY(other),
				graph.getCenterX(other) - graph.getCenterX(node));
		// Example: an end straight above the node on screen gives π/2, and one straight below
		// gives 3π/2 rather than -π/2.
		return angle < 0 ? angle + 2 * Math.PI : angle;
	}
}
