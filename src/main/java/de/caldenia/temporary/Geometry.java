/*
 * Static helpers for the bundlings; the branching-point search projects p onto the segment and
 * moves back along it, so the branch meets the segment at the requested angle.
 */
package de.caldenia.temporary;

import java.awt.geom.Point2D;

/**
 * Plane geometry of the edge bundling, in view coordinates (y grows downwards).
 */
public final class Geometry {

	private Geometry() {
	}

	/**
	 * The angle at o from p1 to p2 going round (0 to 2*PI), see
	 * {@link SameNodeEdgeBundling2#calculateRightAngle(double, double, double, double, double, double)}.
	 */
	public static double calculateRightAngle(double x_p1, double y_p1, double x_o, double y_o, double x_p2,
			double y_p2) {
		return SameNodeEdgeBundling2.calculateRightAngle(x_p1, y_p1, x_o, y_o, x_p2, y_p2);
	}

	/**
	 * @return whether c lies right of the line from a through b, as seen on screen
	 */
	public static boolean isRightOf(Point2D.Double a, Point2D.Double b, Point2D.Double c) {
		// Sign of the cross product: with y pointing down, positive means clockwise of a→b on
		// screen; points on the line give false.
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x) > 0;
	}

	/**
	 * The point of the segment from (x, y) to (cx, cy) nearest to p.
	 */
	public static Point2D.Double getNearestPointToSegment(double x, double y, double cx, double cy, double px,
			double py) {
		return getNearestPointToSegment(x, y, cx, cy, px, py, 90);
	}

	/**
	 * The point where a branch to p leaves the segment from (x, y) to (cx, cy) when branch and
	 * segment meet at the given angle (in degrees; 90 gives the nearest point of the segment). The
	 * point is kept on the segment.
	 */
	public static Point2D.Double getNearestPointToSegment(double x, double y, double cx, double cy, double px,
			double py, double branchingDegree) {
		double dx = cx - x, dy = cy - y;
		double length = Math.hypot(dx, dy);
		// A zero-length segment has no direction, so its start is returned.
		if (length == 0) {
			return new Point2D.Double(x, y);
		}
		double ux = dx / length, uy = dy / length;
		// position of the foot of p along the segment, and the distance of p from the line
		double foot = (px - x) * ux + (py - y) * uy;
		double distance = Math.abs((px - x) * uy - (py - y) * ux);
		double angle = Math.toRadians(branchingDegree);
		double t = foot;
		if (angle > 0 && angle < Math.PI) {
			// the branch leaves before the foot so that it meets the segment at the angle
			t = foot - distance / Math.tan(angle);
		}
		// Clamping keeps the point on the segment; for example, t = -10 becomes the start.
		t = Math.max(0, Math.min(length, t));
		return new Point2D.Double(x + t * ux, y + t * uy);
	}
}
