/*
 * Compares nodes by where their centers fall along a weighted axis, reading the centers from the
 * given graph on every call. Nodes with equal weighted sums compare as equal.
 */
package de.caldenia.temporary;

import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * Orders nodes by the weighted sum of their coordinates, xWeight * x + yWeight * y.
 */
public class NodeNumberingComparatorAxis implements Comparator<Node> {

	private final Graph2D graph;
	private final double xWeight;
	private final double yWeight;

	public NodeNumberingComparatorAxis(Graph2D graph, double xWeight, double yWeight) {
		this.graph = graph;
		this.xWeight = xWeight;
		this.yWeight = yWeight;
	}

	@Override
	public int compare(Node n1, Node n2) {
		// Example: with weights (1, 0) nodes sort by ascending x; with (0, -1) they sort by
		// descending y; with (1, 1) a node at (3, 4) scores 7 and comes before one at (5, 5),
		// which scores 10.
		return Double.compare(xWeight * graph.getCenterX(n1) + yWeight * graph.getCenterY(n1),
				xWeight * graph.getCenterX(n2) + yWeight * graph.getCenterY(n2));
	}
}
