/*
 * Routes one edge of a bundling as a polyline of bends. A caller sets the edge, the bundle
 * centroid at each bundled end (left null for an unbundled end), the lane numbers and the common
 * edge width, then calls routeEdge. routeEdge derives a lane start and a branching point for each
 * bundled end and places the midpoint between the two branching points. It builds the points
 * source, lane, midpoint, lane, target, optionally smooths them and replaces the edge's bends. The
 * public control point fields and the midpoint getters report the last route.
 */
package de.caldenia.temporary;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;

/**
 * The control points of one bundled edge. At each end that lies in a bundle, the edge runs in its
 * lane (by its radial position in the bundle, one edge width apart) along the trunk towards the
 * bundle's centroid ({@link #controlPointSource2} / {@link #controlPointTarget2}) and branches off
 * at {@link #lastControlPointSource} / {@link #lastControlPointTarget} towards the midpoint of the
 * edge.
 */
public class EdgeControlPoints {

	private static final int BEZIER_STEPS = 8;

	private Edge edge;
	private Point2D.Double sourceCentroid;
	private Point2D.Double targetCentroid;
	private int sourceRadialPosition;
	private int targetRadialPosition;
	private double globalEdgeWidth;

	public Point2D.Double controlPointSource2;
	public Point2D.Double lastControlPointSource;
	public Point2D.Double controlPointTarget2;
	public Point2D.Double lastControlPointTarget;

	private double midPointShift;
	private Point2D.Double midPoint;
	private double midPointAlpha = 0.5;

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public void setSourceCentroid(double x, double y) {
		sourceCentroid = new Point2D.Double(x, y);
	}

	public void setTargetCentroid(double x, double y) {
		targetCentroid = new Point2D.Double(x, y);
	}

	public void setSourceRadialPosition(int position) {
		sourceRadialPosition = position;
	}

	public void setTargetRadialPosition(int position) {
		targetRadialPosition = position;
	}

	public void setGlobalEdgeWidth(double width) {
		globalEdgeWidth = width;
	}

	/**
	 * Moves the midpoint of the edge this far (in pixels) towards its target (negative: towards
	 * its source).
	 */
	public void setMidPointShift(double shift) {
		midPointShift = shift;
	}

	/**
	 * The point where the two halves of the edge meet.
	 */
	public Point2D.Double getMidPoint() {
		return midPoint;
	}

	/**
	 * The position of the midpoint between source (0) and target (1).
	 */
	public double getMidPointAlpha() {
		return midPointAlpha;
	}

	/**
	 * Computes the control points and gives the edge the matching bends.
	 * 
	 * @param accordingToTurnAngle
	 *            branch off the trunk at the branching angle (otherwise at the point nearest to the
	 *            other end)
	 * @param branchingAngle
	 *            in degrees
	 * @param smooth
	 *            share of the segment lengths by which the corners are cut (0: sharp corners)
	 * @param bezier
	 *            bend along a Bezier curve through the control points
	 * @param removeGradient
	 *            the edge is drawn without gradient, so its midpoint is simply the middle
	 */
	public void routeEdge(boolean accordingToTurnAngle, double branchingAngle, double smooth, boolean bezier,
			boolean removeGradient) {
		Graph2D graph = (Graph2D) edge.getGraph();
		Point2D.Double source = new Point2D.Double(graph.getCenterX(edge.source()), graph.getCenterY(edge.source()));
		Point2D.Double target = new Point2D.Double(graph.getCenterX(edge.target()), graph.getCenterY(edge.target()));
		double angle = accordingToTurnAngle ? branchingAngle : 90;

		// Cleared first so an end without a centroid reports null rather than a point from an
		// earlier route.
		controlPointSource2 = null;
		lastControlPointSource = null;
		controlPointTarget2 = null;
		lastControlPointTarget = null;
		if (sourceCentroid != null) {
			Point2D.Double[] points = trunk(source, sourceCentroid, target, sourceRadialPosition, angle);
			controlPointSource2 = points[0];
			lastControlPointSource = points[1];
		}
		if (targetCentroid != null) {
			Point2D.Double[] points = trunk(target, targetCentroid, source, targetRadialPosition, angle);
			controlPointTarget2 = points[0];
			lastControlPointTarget = points[1];
		}
		// Unbundled ends use the node centre, so an edge with no bundle at all gets its midpoint
		// on the straight line.
		Point2D.Double from = lastControlPointSource != null ? lastControlPointSource : source;
		Point2D.Double to = lastControlPointTarget != null ? lastControlPointTarget : target;
		double half = from.distance(to) / 2;
		// The shift is clamped to half the distance either way. Example: from (0,0) to (100,0),
		// half is 50; a shift of 25 gives share 0.75 and midpoint (75,0), while a shift of 80 puts
		// it on the target-side point.
		double share = half > 0 ? 0.5 + 0.5 * Math.max(-1, Math.min(1, midPointShift / half)) : 0.5;
		midPoint = new Point2D.Double(from.x + (to.x - from.x) * share, from.y + (to.y - from.y) * share);
		// Otherwise alpha is the midpoint projected onto the source-target line, clamped to 0..1.
		midPointAlpha = removeGradient ? 0.5 : alongChord(source, target, midPoint);

		List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		points.add(source);
		if (controlPointSource2 != null) {
			points.add(controlPointSource2);
			points.add(lastControlPointSource);
		}
		points.add(midPoint);
		if (controlPointTarget2 != null) {
			points.add(lastControlPointTarget);
			points.add(controlPointTarget2);
		}
		points.add(target);
		// Bezier takes precedence over corner cutting; the share is capped at 0.5, so the cuts of
		// neighbouring corners meet at most at a segment's middle and never cross.
		if (bezier) {
			points = bezier(points);
		} else if (smooth > 0) {
			points = cutCorners(points, Math.min(0.5, smooth));
		}

		EdgeRealizer realizer = graph.getRealizer(edge);
		realizer.clearBends();
		// The first and last points are the node centres, and both smoothing methods keep them, so
		// only the inner points become bends.
		for (int k = 1; k < points.size() - 1; k++) {
			realizer.appendBend(points.get(k).x, points.get(k).y);
		}
	}

	/**
	 * The start of the edge's lane in the trunk (next to the node) and the point where it
	 * branches off towards the other end.
	 */
	private Point2D.Double[] trunk(Point2D.Double node, Point2D.Double centroid, Point2D.Double other,
			int radialPosition, double angle) {
		double dx = centroid.x - node.x, dy = centroid.y - node.y;
		double length = Math.hypot(dx, dy);
		// Unit normal of the node-to-centroid direction, along which the lanes are spread; a
		// zero-length trunk gives no offset.
		double nx = length > 0 ? -dy / length : 0, ny = length > 0 ? dx / length : 0;
		// Example: lane 2 with width 3 lies 6 pixels off the trunk's axis; negative lanes lie on
		// the other side.
		double offset = radialPosition * globalEdgeWidth;
		Point2D.Double branch = Geometry.getNearestPointToSegment(node.x, node.y, centroid.x, centroid.y, other.x,
				other.y, angle);
		// the lane starts a quarter of the way to the branching point
		Point2D.Double start = new Point2D.Double(node.x + (branch.x - node.x) / 4 + nx * offset,
				node.y + (branch.y - node.y) / 4 + ny * offset);
		// The branching point is moved by the same offset, so the lane runs parallel to the trunk.
		branch.setLocation(branch.x + nx * offset, branch.y + ny * offset);
		return new Point2D.Double[] { start, branch };
	}

	private static double alongChord(Point2D.Double source, Point2D.Double target, Point2D.Double point) {
		double dx = target.x - source.x, dy = target.y - source.y;
		double lengthSq = dx * dx + dy * dy;
		// Coinciding end nodes have no direction, so the middle is used.
		if (lengthSq == 0) {
			return 0.5;
		}
		return Math.max(0, Math.min(1, ((point.x - source.x) * dx + (point.y - source.y) * dy) / lengthSq));
	}

	/**
	 * Replaces every inner corner by two points the given share before and after it.
	 */
	private static List<Point2D.Double> cutCorners(List<Point2D.Double> points, double share) {
		List<Point2D.Double> result = new ArrayList<Point2D.Double>();
		result.add(points.get(0));
		for (int k = 1; k < points.size() - 1; k++) {
			Point2D.Double before = points.get(k - 1), corner = points.get(k), after = points.get(k + 1);
			result.add(new Point2D.Double(corner.x + (before.x - corner.x) * share, corner.y + (before.y - corner.y) * share));
			result.add(new Point2D.Double(corner.x + (after.x - corner.x) * share, corner.y + (after.y - corner.y) * share));
		}
		result.add(points.get(points.size() - 1));
		return result;
	}

	/**
	 * Points of the Bezier curve with the given control points (de Casteljau).
	 */
	private static List<Point2D.Double> bezier(List<Point2D.Double> control) {
		// Eight curve points per span: 7 control points give 48 steps, which is 49 points
		// including both ends.
		int steps = BEZIER_STEPS * (control.size() - 1);
		List<Point2D.Double> result = new ArrayList<Point2D.Double>();
		for (int s = 0; s <= steps; s++) {
			double t = s / (double) steps;
			// A fresh copy is taken for each t because the reduction overwrites the array;
			// ascending k reads work[k+1] before it is overwritten at this level.
			Point2D.Double[] work = control.toArray(new Point2D.Double[0]);
			for (int level = work.length - 1; level > 0; level--) {
				for (int k = 0; k < level; k++) {
					work[k] = new Point2D.Double(work[k].x + (work[k + 1].x - work[k].x) * t,
							work[k].y + (work[k + 1].y - work[k].y) * t);
				}
			}
			result.add(work[0]);
		}
		return result;
	}
}
