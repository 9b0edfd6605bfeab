/*
 * Orders a node's edges by the EdgeControlPoints stored for each edge in edgeControlPointsMap,
 * using the last control point at the end chosen by v's role. With accordingToTurnAngle set, each
 * point first goes through Geometry.getNearestPointToSegment with v's centre, the centroid and
 * branchingDegree, and farther results sort first; otherwise Geometry.isRightOf decides the order.
 */
package de.caldenia.temporary;

import java.awt.geom.Point2D;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

public class ComparatorNeighbourOrderByLastControlPoint implements Comparator<Edge> {

	private final Graph2D graph;
	private final Node v;
	private final EdgeMap edgeControlPointsMap;
	private final double centroidX;
	private final double centroidY;
	private final double branchingDegree;
	private final boolean accordingToTurnAngle;

	/**
	 * The map is kept as given, so its entries are read when edges are compared, not here.
	 */
	public ComparatorNeighbourOrderByLastControlPoint(Graph2D graph, Node v, double centroidX, double centroidY,
			double branchingDegree, EdgeMap edgeControlPointsMap, boolean accordingToTurnAngle) {
		super();
		this.graph = graph;
		this.v = v;
		this.edgeControlPointsMap = edgeControlPointsMap;
		this.centroidX = centroidX;
		this.centroidY = centroidY;
		this.branchingDegree = branchingDegree;
		this.accordingToTurnAngle = accordingToTurnAngle;
	}

	@Override
	public int compare(Edge e1, Edge e2) {
		double x = graph.getCenterX(v);
		double y = graph.getCenterY(v);

		// Both edges need an entry in the map; a missing entry leaves null, and the field access
		// below throws NullPointerException.
		EdgeControlPoints edgeControlPoints1 = (EdgeControlPoints) edgeControlPointsMap.get(e1);
		EdgeControlPoints edgeControlPoints2 = (EdgeControlPoints) edgeControlPointsMap.get(e2);

		Point2D.Double e1LastControlPoint = null, e2LastControlPoint = null;

		// When v equals e1.source() the target-side point is used, otherwise the source-side one.
		if (e1.source().equals(v)) {
			e1LastControlPoint = edgeControlPoints1.lastControlPointTarget;
		} else {
			e1LastControlPoint = edgeControlPoints1.lastControlPointSource;
		}
		if (accordingToTurnAngle) {
			e1LastControlPoint = Geometry.getNearestPointToSegment(x, y, centroidX, centroidY,
					e1LastControlPoint.x, e1LastControlPoint.y, branchingDegree);
		}

		if (e2.source().equals(v)) {
			e2LastControlPoint = edgeControlPoints2.lastControlPointTarget;
		} else {
			e2LastControlPoint = edgeControlPoints2.lastControlPointSource;
		}

		if (accordingToTurnAngle) {
			e2LastControlPoint = Geometry.getNearestPointToSegment(x, y, centroidX, centroidY,
					e2LastControlPoint.x, e2LastControlPoint.y, branchingDegree);
		}

		// In turn-angle mode, projected points farther from v sort first. Otherwise the order
		// follows Geometry.isRightOf around v's center. Equal distances or collinear points return 0.
		if (accordingToTurnAngle) {
			// The swapped arguments give descending order: squared distances 25 for e1 and 9 for
			// e2 return -1, so e1 comes first.
			return Double.compare(e2LastControlPoint.distanceSq(x, y), e1LastControlPoint.distanceSq(x, y));
		} else {
			// If e1's point is right of e2's as seen from v, e1 sorts after e2; the reversed test
			// below gives -1.
			if (Geometry.isRightOf(new Point2D.Double(x, y), e1LastControlPoint, e2LastControlPoint)) {
				return 1;
			}
			if (Geometry.isRightOf(new Point2D.Double(x, y), e2LastControlPoint, e1LastControlPoint)) {
				return -1;
			}
			return 0;

		}
	}

}
