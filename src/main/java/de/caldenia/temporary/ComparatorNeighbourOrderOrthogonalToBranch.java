package de.caldenia.temporary;

import java.awt.geom.Point2D;
import java.util.Comparator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;

/**
 * 
 * compares neighbours of a node based on their distance to the branch
 * 
 */
public class ComparatorNeighbourOrderOrthogonalToBranch implements Comparator<d> {

	private final V graph;
	private final p v;
	private final double centroidX;
	private final double centroidY;

	public ComparatorNeighbourOrderOrthogonalToBranch(V graph, p v, double centroidX, double centroidY) {
		super();
		this.graph = graph;
		this.v = v;
		this.centroidX = centroidX;
		this.centroidY = centroidY;
	}

	@Override
	public int compare(d e1, d e2) {
		double x = graph.getCenterX(v);
		double y = graph.getCenterY(v);

		// Uses neighbour centers rather than control points, so the order depends only on node
		// positions.
		p e1N = e1.a(v);
		p e2N = e2.a(v);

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
