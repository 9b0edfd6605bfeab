/*
 * Orders a node's edges by how far the point returned by Geometry.getNearestPointToSegment lies
 * from the node's centre, given that centre, the centroid, the neighbour's centre and
 * branchingDegree; edges with farther points sort first.
 */
package de.caldenia.temporary;

import java.awt.geom.Point2D;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class ComparatorNeighbourOrder implements Comparator<Edge> {

	private final Graph2D graph;
	private final Node v;
	private final double centroidX;
	private final double centroidY;
	private final double branchingDegree;

	
	public ComparatorNeighbourOrder(Graph2D graph, Node v, double centroidX, double centroidY, double branchingDegree) {
		super();
		this.graph = graph;
		this.v = v;
		this.centroidX = centroidX;
		this.centroidY = centroidY;
		this.branchingDegree=branchingDegree;
	}

	/**
	 * Both points are computed again on every call from the current node positions. Equal squared
	 * distances return 0, so a stable sort such as Collections.sort keeps tied edges in their
	 * input order.
	 */
	@Override
	public int compare(Edge e1, Edge e2) {
		double x = graph.getCenterX(v);
		double y = graph.getCenterY(v);

		Node e1N = e1.opposite(v);
		Node e2N = e2.opposite(v);

		Point2D.Double controlPoint1 = Geometry.getNearestPointToSegment(x, y, centroidX, centroidY,
				graph.getCenterX(e1N), graph.getCenterY(e1N), branchingDegree);
		Point2D.Double controlPoint2 = Geometry.getNearestPointToSegment(x, y, centroidX, centroidY,
				graph.getCenterX(e2N), graph.getCenterY(e2N), branchingDegree);

		// Equal distances compare as equal.
		if (controlPoint1.distanceSq(x, y) < controlPoint2.distanceSq(x, y)) {
			return 1;
		}
		if (controlPoint1.distanceSq(x, y) > controlPoint2.distanceSq(x, y)) {
			return -1;
		}

		return 0;

	}

}
