package de.caldenia.temporary;

import java.util.Comparator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;

/**
 * Orders nodes by the weighted sum of their coordinates, xWeight * x + yWeight * y.
 */
public class NodeNumberingComparatorAxis implements Comparator<p> {

	private final V graph;
	private final double xWeight;
	private final double yWeight;

	public NodeNumberingComparatorAxis(V graph, double xWeight, double yWeight) {
		this.graph = graph;
		this.xWeight = xWeight;
		this.yWeight = yWeight;
	}

	@Override
	public int compare(p n1, p n2) {
		return Double.compare(xWeight * graph.getCenterX(n1) + yWeight * graph.getCenterY(n1),
				xWeight * graph.getCenterX(n2) + yWeight * graph.getCenterY(n2));
	}
}
