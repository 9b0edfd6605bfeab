/*
 * Orders a node's edges by the distance from the node's centre to the point
 * Geometry.getNearestPointToSegment returns for that centre, the centroid and each neighbour's
 * centre, with farther points first.
 */
package de.caldenia.temporary;

import java.awt.geom.Point2D;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * 
 * compares neighbours of a node based on their distance to the branch
 * 
 */
public class ComparatorNeighbourOrderOrthogonalToBranch implements Comparator<Edge> {

	private final Graph2D graph;
	private final Node v;
	private final double centroidX;
	private final double centroidY;

	public ComparatorNeighbourOrderOrthogonalToBranch(Graph2D graph, Node v, double centroidX, double centroidY) {
		super();
		this.graph = graph;
		this.v = v;
		this.centroidX = centroidX;
		this.centroidY = centroidY;
	}

	/**
	 * The early return and the final Double.compare agree: squared distances 4 for e1 and 16 for
	 * e2 return 1, putting e1 after e2, while 16 and 4 reach Double.compare(4, 16) and return -1.
	 */
	@Override
	public int compare(Edge e1, Edge e2) {
		double x = graph.getCenterX(v);
		double y = graph.getCenterY(v);

		Node e1N = e1.opposite(v);
		Node e2N = e2.opposite(v);

		Point2D.Double controlPoint1 = Geometry.getNearestPointToSegment(x, y, centroidX, centroidY,
				graph.getCenterX(e1N), graph.getCenterY(e1N));
		Point2D.Double controlPoint2 = Geometry.getNearestPointToSegment(x, y, centroidX, centroidY,
				graph.getCenterX(e2N), graph.getCenterY(e2N));

		// Farther projected points sort first; squared distances keep the same order. Equal
		// distances return 0.
		if (controlPoint1.distanceSq(x, y) < controlPoint2.distanceSq(x, y)) {
			return 1;
		}

		return Double.compare(controlPoint2.distanceSq(x, y), controlPoint1.distanceSq(x, y));

	}

}
