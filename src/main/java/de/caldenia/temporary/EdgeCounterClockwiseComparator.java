package de.caldenia.temporary;

import java.util.Comparator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;

/**
 * Orders the edges at a node counterclockwise (as seen on screen) by the direction of their other
 * ends, starting at the direction to the right.
 */
public class EdgeCounterClockwiseComparator implements Comparator<d> {

	private final p node;
	private final V graph;

	public EdgeCounterClockwiseComparator(p node, V graph) {
		this.node = node;
		this.graph = graph;
	}

	@Override
	public int compare(d e1, d e2) {
		return Double.compare(angle(e1), angle(e2));
	}

	private double angle(d edge) {
		p other = edge.a(node);
		// y is negated since it grows downwards on screen
		double angle = Math.atan2(graph.getCenterY(node) - graph.getCenterY(other),
				graph.getCenterX(other) - graph.getCenterX(node));
		return angle < 0 ? angle + 2 * Math.PI : angle;
	}
}
