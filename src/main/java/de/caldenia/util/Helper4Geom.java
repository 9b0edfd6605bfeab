package de.caldenia.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.calderio.graphml.i.Circle;
import org.calderio.graphml.i.InfiniteLine;
import org.calderio.graphml.i.LineSegment;
import org.calderio.graphml.i.Vector2D;

/**
 * Contains some useful geometric methods not provided by Java.
 * 
 */

public class Helper4Geom {

	/**
	 * The vector (1,0) indicating East.
	 */
	public static final Vector2D VECTOR_X = new Vector2D(1, 0);

	/**
	 * Two times PI.
	 */
	public static final double TWO_PI = 2d * Math.PI;

	/**
	 * Returns the center point of the given rectangle.
	 * 
	 * @param aABB the rectangle
	 * @return center point.
	 */
	public static Point getCenter(Rectangle2D aABB) {
		return new Point(Helper4Math.round(aABB.getCenterX()), Helper4Math.round(aABB.getCenterY()));
	}

	/**
	 * Returns a square specified by the center and a side length.
	 * 
	 * @param center center point.
	 * @param side side length.
	 * @return specified square.
	 */
	public static Rectangle getSquare(Point2D center, double side) {
		// Half the side is rounded before subtracting; e.g. center (10, 10) with side 6 gives a
		// 6x6 square at (7, 7).
		int s = Helper4Math.round(side / 2d);
		return new Rectangle(Helper4Math.round(center.getX() - s), Helper4Math.round(center.getY() - s),
				Helper4Math.round(side), Helper4Math.round(side));
	}

	/**
	 * Returns the greatest square that completely inscribed in the provided
	 * rectangle.
	 * 
	 * @param rect rectangle in which the new square is put.
	 * @param padding margin to keep from rect boundaries. May be negative!
	 * @return new square inside rectangle with distance from border equal to
	 *         padding
	 */
	public static Rectangle getInscribedSquare(Rectangle2D rect, double padding) {
		// Padding is subtracted from the side once; e.g. a 100x60 rectangle with padding 10 gives
		// a 50x50 square centered in it.
		double s = Math.min(rect.getWidth(), rect.getHeight()) - padding;
		return getSquare(getCenter(rect), s);
	}

	/**
	 * Returns the angle in radians between the middle point of the node and the
	 * offset. The angle between the East-vector (at node) and the vector from
	 * node to offset is returned.
	 * 
	 * 
	 * @param node
	 * @param offset
	 * @return angle between offset and the X-axis from Node' middle point
	 */
	public static double getAngle(org.calderio.graphml.i.Point node, org.calderio.graphml.i.Point offset) {
		return Vector2D.angle(VECTOR_X, new Vector2D(offset, node));
	}

	/**
	 * Circular angle difference. Zero, if both angles are equal. Always positive
	 * value.
	 * 
	 * @param end end angle of arc.
	 * @param start startAngle.
	 * @return between 0 and 2pi.
	 */
	public static double getCircularAngleDiff(double start, double end) {
		// Inputs are expected to lie within one turn of each other. E.g. start 5.5 and end 0.5
		// give end 0.5 + 2π ≈ 6.78, so the difference is ≈ 1.28.
		if (end < start) {
			end = TWO_PI + end;
		}
		return end - start;
	}

	/**
	 * Minimum signed circular angle difference. Zero (i.e. 0.0), if both angles
	 * are equal.
	 * 
	 * @param end end angle of arc.
	 * @param start startAngle.
	 * @return double value between -PI (exclusive) and PI (inclusive).
	 */
	public static double getCircularAngleMin(double start, double end) {
		double result = getCircularAngleDiff(start, end);
		// E.g. start 0 and end 4 give 4 > π, so the result is 4 - 2π ≈ -2.28. A difference of
		// exactly π stays positive.
		if (result > Math.PI) {
			result = result - TWO_PI;
		}
		return result;
	}

	/**
	 * Gets the arc between start and middle on the circle defined by the three
	 * given points.
	 *
	 * @param start first point.
	 * @param middle second point.
	 * @param end third point, used to choose the side of the arc (may be null).
	 * @return result arc.
	 */
	public static Arc2D.Double getArc(org.calderio.graphml.i.Point start, org.calderio.graphml.i.Point middle,
			org.calderio.graphml.i.Point end) {
		Circle circle = new Circle(start, middle, end);
		double x0 = circle.a.x - circle.b;
		double y0 = circle.a.y - circle.b;
		double startAngle = -Math.toDegrees(getAngle(circle.a, start));
		double endAngle = -Math.toDegrees(getAngle(circle.a, middle));
		double phi = 0, psi = 0;
		if (end == null) {
			phi = startAngle;
			psi = endAngle - startAngle;
		} else {
			// choose the arc whose angular range contains the angle of end
			double angle2 = -Math.toDegrees(getAngle(circle.a, end));
			if (((angle2 > startAngle) && (angle2 < endAngle))
					|| ((angle2 > endAngle) && (angle2 < startAngle))) {
				phi = startAngle;
				psi = endAngle - startAngle;
			} else {
				phi = Math.max(startAngle, endAngle);
				// The complementary arc starts at the larger angle and sweeps 360 minus the gap,
				// in degrees as Arc2D expects. E.g. angles 30 and 100 give phi 100 and psi 290.
				psi = 360 - phi + Math.min(startAngle, endAngle);
			}
		}
		Arc2D.Double arc = new Arc2D.Double(x0, y0, circle.b * 2,
				circle.b * 2, phi, psi, Arc2D.OPEN);
		return arc;
	}

	/**
	 * Returns the intersection of the line through (s1,w1) and the line through (s2,w2).
	 * @return <code>null</code> if they do not intersect, the intersection point otherwise
	 */
	public static org.calderio.graphml.i.Point getIntersection(org.calderio.graphml.i.Point s1, org.calderio.graphml.i.Point w1, org.calderio.graphml.i.Point s2, org.calderio.graphml.i.Point w2) {
		InfiniteLine line1 = new InfiniteLine(s1,w1);
		InfiniteLine line2 = new InfiniteLine(s2,w2);
		return InfiniteLine.intersection(line1, line2);
	}

	/**
	 * Check if the segment (w,s) and the circle k=(c,r) cut.
	 * Cut points lying on the segment (w, s) are preferred.
	 *
	 * @param w end point of the line segment
	 * @param s end point of the line segment
	 * @param c center of the circle
	 * @param r radius of the circle
	 * @return <code>null</code> if no cut point is found, the first cut point found otherwise
	 */
	public static org.calderio.graphml.i.Point getCutPoint(org.calderio.graphml.i.Point w, org.calderio.graphml.i.Point s, org.calderio.graphml.i.Point c, double r) {
		Circle k = new Circle(c, r);
		LineSegment sw = new LineSegment(w, s);
		org.calderio.graphml.i.Point[] cutPoints = k.intersections(sw.toLine());
		// No cut points at all gives null before either pass.
		if (cutPoints == null){
			return null;
		}
		for (org.calderio.graphml.i.Point p: cutPoints) {
			if (sw.contains(p)){
				return p;
			}
		}
		// Reached only when no cut point passes sw.contains. These points pass sw.toLine().contains instead.
		for (org.calderio.graphml.i.Point p: cutPoints) {
			if (sw.toLine().contains(p)){
				return p;
			}
		}
		return null;
	}
}
