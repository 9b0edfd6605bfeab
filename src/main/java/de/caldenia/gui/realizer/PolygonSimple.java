/*
 * A growable list of vertices, kept in two parallel coordinate arrays, that serves as a java.awt
 * Shape. Every Shape query builds a fresh closed Path2D with the even-odd rule from the current
 * vertices. Results therefore always follow the vertices, but each call builds a path. transform
 * changes the vertices in place, while copy gives an independent polygon.
 */
package de.caldenia.gui.realizer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * A simple (closed, not self-intersecting) polygon given by its vertices in order; the outline
 * of polygon group nodes.
 */
public class PolygonSimple implements Shape {

	/**
	 * Parallel arrays: only the first size entries are vertices, and the rest is spare room.
	 */
	private double[] xs;
	private double[] ys;
	private int size;

	public PolygonSimple() {
		this(8);
	}

	/**
	 * An empty polygon with room for the given number of vertices.
	 */
	public PolygonSimple(int capacity) {
		// A capacity of 0 or less still gets one slot, so the doubling in add never leaves a
		// zero-length array.
		xs = new double[Math.max(capacity, 1)];
		ys = new double[Math.max(capacity, 1)];
	}

	/**
	 * A hexagon of width and height 1 at the origin, standing for "some polygon" (e.g. in the shape
	 * lists).
	 */
	public static PolygonSimple getDummy() {
		PolygonSimple p = new PolygonSimple(6);
		p.add(0.25, 0);
		p.add(0.75, 0);
		p.add(1, 0.5);
		p.add(0.75, 1);
		p.add(0.25, 1);
		p.add(0, 0.5);
		return p;
	}

	/**
	 * The outline of any shape as a polygon (curves are flattened).
	 */
	public static PolygonSimple fromShape(Shape shape) {
		PolygonSimple p = new PolygonSimple();
		double[] c = new double[6];
		// Flatness 0.5 turns curves into line segments, so each segment holds one point in c[0],
		// c[1]. Reading stops at the first SEG_CLOSE. A shape without SEG_CLOSE has all of its
		// points added, including those of later subpaths.
		for (PathIterator it = shape.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_CLOSE) {
				break;
			}
			p.add(c[0], c[1]);
		}
		return p;
	}

	public void add(double x, double y) {
		if (size == xs.length) {
			// When the arrays are full their capacity doubles, for example from 8 to 16.
			xs = Arrays.copyOf(xs, size * 2);
			ys = Arrays.copyOf(ys, size * 2);
		}
		xs[size] = x;
		ys[size] = y;
		size++;
	}

	public Point2D[] getPoint2D() {
		Point2D[] points = new Point2D[size];
		for (int i = 0; i < size; i++) {
			points[i] = new Point2D.Double(xs[i], ys[i]);
		}
		return points;
	}

	/**
	 * The centre of mass of the polygon's area (the mean of the vertices if the area is 0).
	 */
	public Point2D getCentroid() {
		double a = 0;
		double cx = 0;
		double cy = 0;
		for (int i = 0; i < size; i++) {
			// j wraps to 0 at the last vertex to close the ring. In the shoelace formula, a sums
			// twice the signed area, and dividing by 3a gives the centroid. For the unit square, a
			// is 2 and cx is 3, giving 0.5,0.5.
			int j = (i + 1) % size;
			double cross = xs[i] * ys[j] - xs[j] * ys[i];
			a += cross;
			cx += (xs[i] + xs[j]) * cross;
			cy += (ys[i] + ys[j]) * cross;
		}
		// A near-zero area (collinear points or fewer than three vertices) would divide by about
		// zero, so the mean of the vertices is used instead. An empty polygon gives the origin.
		if (Math.abs(a) < 1e-12) {
			double mx = 0;
			double my = 0;
			for (int i = 0; i < size; i++) {
				mx += xs[i];
				my += ys[i];
			}
			return size == 0 ? new Point2D.Double() : new Point2D.Double(mx / size, my / size);
		}
		return new Point2D.Double(cx / (3 * a), cy / (3 * a));
	}

	/**
	 * Maps the vertices from the rectangle "from" onto the rectangle "to" (scaling and moving).
	 */
	public void transform(Rectangle2D from, Rectangle2D to) {
		// An axis of zero size in from is only moved, not scaled, which avoids dividing by zero.
		double sx = from.getWidth() == 0 ? 1 : to.getWidth() / from.getWidth();
		double sy = from.getHeight() == 0 ? 1 : to.getHeight() / from.getHeight();
		for (int i = 0; i < size; i++) {
			xs[i] = to.getX() + (xs[i] - from.getX()) * sx;
			ys[i] = to.getY() + (ys[i] - from.getY()) * sy;
		}
	}

	public PolygonSimple copy() {
		PolygonSimple p = new PolygonSimple(size);
		for (int i = 0; i < size; i++) {
			p.add(xs[i], ys[i]);
		}
		return p;
	}

	private Path2D.Double path() {
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD, size + 1);
		// An empty polygon gives an empty path, so contains and intersects are false and the
		// bounds are empty.
		if (size > 0) {
			path.moveTo(xs[0], ys[0]);
			for (int i = 1; i < size; i++) {
				path.lineTo(xs[i], ys[i]);
			}
			path.closePath();
		}
		return path;
	}

	@Override
	public Rectangle getBounds() {
		return path().getBounds();
	}

	@Override
	public Rectangle2D getBounds2D() {
		return path().getBounds2D();
	}

	@Override
	public boolean contains(double x, double y) {
		return path().contains(x, y);
	}

	@Override
	public boolean contains(Point2D p) {
		return contains(p.getX(), p.getY());
	}

	@Override
	public boolean intersects(double x, double y, double w, double h) {
		return path().intersects(x, y, w, h);
	}

	@Override
	public boolean intersects(Rectangle2D r) {
		return path().intersects(r);
	}

	@Override
	public boolean contains(double x, double y, double w, double h) {
		return path().contains(x, y, w, h);
	}

	@Override
	public boolean contains(Rectangle2D r) {
		return path().contains(r);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) {
		return path().getPathIterator(at);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return path().getPathIterator(at, flatness);
	}

}
