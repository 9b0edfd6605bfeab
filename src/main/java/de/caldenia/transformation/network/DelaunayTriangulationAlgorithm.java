package de.caldenia.transformation.network;

import de.caldenia.algorithms.geometry.delaunay_triangulation.DelaunayTriangulation;
import de.caldenia.algorithms.geometry.delaunay_triangulation.Point;
import de.caldenia.algorithms.geometry.delaunay_triangulation.Triangle;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.HashMap;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Implements the {@link TransformationAlgorithm} interface to create a
 * Delaunay-Triangulation by using caldenia's Delaunay-Triangulation implementation.
 * 
 * This type supports coincident nodes.
 * 
 * 
 */
public class DelaunayTriangulationAlgorithm extends TransformationAlgorithm {
	private AttributeInterface<Node> xCoordinates;
	private AttributeInterface<Node> yCoordinates;
	private AttributeInterface<Edge> edgeRemovalAttribute;
	private boolean respectSelection;
	private String resultName;
	private String stabilityAttrName;
	private String toleranceAttrName;

	// internal
	private double minRadiusDifference = 0.00d;
	private double minVoronoiAngle = 0.00d;

	/**
	 * Each axis falls back to the node's center independently when its coordinate attribute is
	 * null.
	 */
	private Point<Node> makePoint(Node v) {
		Graph2D g2d = this.network.getGraph2D();
		double x = this.xCoordinates == null ? g2d.getCenterX(v) : this.xCoordinates
				.getDouble(v);
		double y = this.yCoordinates == null ? g2d.getCenterY(v) : this.yCoordinates
				.getDouble(v);

		return new Point<Node>(x, y);
	}

	/**
	 * A null name yields null, and callers then skip writing that value. An existing attribute is
	 * returned only if its type matches expectedType.
	 */
	private AttributeInterface<Edge> getEdgeAttribute(String name,
			AttributeStructure.AttributeType expectedType) {
		if (name == null) {
			return null;
		}

		AttributeManager attrMngr = this.network.getEdgeAttributeManager();
		if (attrMngr.isAttribute(name)
				&& ((AttributeInterface) attrMngr.getAttribute(name)).getType().equals(expectedType)) {
			return (AttributeInterface) attrMngr.getAttribute(name);
		}
		return (AttributeInterface) attrMngr.createAttribute(name, expectedType);
	}

	@Override
	protected void doTransformation() {
		Graph2D g2d = this.network.getGraph2D();
		if (this.edgeRemovalAttribute != null) {
			// remove edges marked by the removal attribute
			for (EdgeCursor ec = g2d.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				if (this.edgeRemovalAttribute.getBool(e)) {
					// With respectSelection, a marked edge is removed only if g2d reports both
					// e.source() and e.target() selected.
					if (!this.respectSelection
							|| (g2d.isSelected(e.source()) && g2d.isSelected(e.target()))) {
						g2d.removeEdge(e);
					}
				}
			}
		}

		HashMap<Point<Node>, Point<Node>> coincidentNodes =
				new HashMap<Point<Node>, Point<Node>>();
		for (NodeCursor nc = g2d.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			if (!this.respectSelection || g2d.isSelected(n)) {
				Point<Node> np = makePoint(n);
				// Nodes whose points are equal as map keys share the first Point, which collects
				// them all through addRefObj. The triangulation therefore sees each location once.
				Point<Node> existing = coincidentNodes.putIfAbsent(np, np);
				if (existing != null) {
					np = existing;
				}
				np.addRefObj(n);
			}
		}

		DelaunayTriangulation delaunayTriangulation =
				new DelaunayTriangulation(coincidentNodes.keySet());
		List<Triangle> triangulation = delaunayTriangulation.getTriangulation();

		AttributeInterface<Edge> resultAttr = getEdgeAttribute(this.resultName,
				AttributeStructure.AttributeType.Binary);
		AttributeInterface<Edge> stabilityAttr = getEdgeAttribute(
				this.stabilityAttrName, AttributeStructure.AttributeType.Decimal);
		AttributeInterface<Edge> toleranceAttr = getEdgeAttribute(
				this.toleranceAttrName, AttributeStructure.AttributeType.Decimal);

		// create edges between coincident nodes
		for (Point<Node> point : coincidentNodes.keySet()) {
			List<Node> np = point.getRefObjs();
			for (int i = 0, s = np.size(); i < s; i++) {
				Node n1 = np.get(i);
				for (int j = i + 1; j < s; j++) {
					Node n2 = np.get(j);
					Edge e = this.network.createEdge(n1, n2, false);
					if (resultAttr != null) {
						resultAttr.setBool(e, true);
					}
				}
			}
		}

		// create edges for the Delaunay triangulation
		for (Triangle currentTriangle : triangulation) {
			// Marking the current triangle stops the shared side from being created again when the
			// neighbour's turn comes. The marks are reset below so that later runs start clear.
			currentTriangle.setMark(true);
			Point<Node> currentA = currentTriangle.getA();
			Point<Node> currentB = currentTriangle.getB();
			Point<Node> currentC = currentTriangle.getC();

			Triangle neighbourTriangle = currentTriangle.getAbTriangle();
			if (neighbourTriangle != null && !neighbourTriangle.isMark()) {
				createEdges(currentA, currentB, currentC, currentTriangle,
						neighbourTriangle, resultAttr, stabilityAttr, toleranceAttr);
			}

			// When C is null, only side ab exists, so the other two sides are not visited.
			if (currentC != null) {
				neighbourTriangle = currentTriangle.getBcTriangle();
				if (neighbourTriangle != null && !neighbourTriangle.isMark()) {
					createEdges(currentB, currentC, currentA, currentTriangle,
							neighbourTriangle, resultAttr, stabilityAttr, toleranceAttr);
				}

				neighbourTriangle = currentTriangle.getCaTriangle();
				if (neighbourTriangle != null && !neighbourTriangle.isMark()) {
					createEdges(currentC, currentA, currentB, currentTriangle,
							neighbourTriangle, resultAttr, stabilityAttr, toleranceAttr);
				}
			}
		}

		for (Triangle t : triangulation) {
			t.setMark(false);
		}
	}

	private void createEdges(Point<Node> a, Point<Node> b, Point<?> ca,
			Triangle currentTriangle, Triangle neighbour,
			AttributeInterface<Edge> resultAttr, AttributeInterface<Edge> stabilityAttr,
			AttributeInterface<Edge> toleranceAttr) {
		// cb is the neighbour's vertex that is neither a nor b. The test compares references, so
		// the endpoints must be the same Point objects.
		Point<?> cb = neighbour.getA();
		if (cb == a || cb == b) {
			cb = neighbour.getB();
			if (cb == a || cb == b) {
				cb = neighbour.getC();
			}
		}
		// Without a third vertex in the current triangle, the neighbour's vertex takes ca's place
		// and cb becomes null. The single-triangle formulas are then used.
		if (ca == null) {
			ca = cb;
			cb = null;
		}
		double stability;
		double tolerance;

		stability = stabilityAttr != null || this.minVoronoiAngle > 0.0d ? //
				computeEdgeStability(a, b, ca, cb, currentTriangle, neighbour) : 0.0d;

		tolerance = toleranceAttr != null || this.minRadiusDifference > 0.0d ? //
				computeEdgeTolerance(a, b, ca, cb, currentTriangle, neighbour) : 0.0d;

		if (stability < this.minVoronoiAngle || tolerance < this.minRadiusDifference) {
			return;
		}

		// One edge per node pair across the two locations, e.g. 2 nodes at a and 3 at b give 6
		// edges.
		for (Node n1 : a.getRefObjs()) {
			for (Node n2 : b.getRefObjs()) {
				Edge e = this.network.createEdge(n1, n2, false);
				if (resultAttr != null) {
					resultAttr.setBool(e, true);
				}
				if (stabilityAttr != null) {
					stabilityAttr.setDouble(e, stability);
				}
				if (toleranceAttr != null) {
					toleranceAttr.setDouble(e, tolerance);
				}
			}
		}
	}

	/**
	 * ulp(1.0) = 2^-52, its exponent halved is -26, so EPSILON = 10 * 2^-26, about 1.49e-7.
	 */
	private static final double EPSILON =
			10.0d * Math.scalb(1.0d, Math.getExponent(Math.ulp(1.0d)) / 2);

	/**
	 * Computes the tolerance of the given edge.
	 * 
	 * The given edge is the one connecting a and b in the quadrangle with the vertices
	 * a, ca, b, cb (in this order).
	 * 
	 * @param a
	 *            the first vertex of the edge, must not be null.
	 * @param b
	 *            the second vertex of the edge, must not be null.
	 * @param ca
	 *            the third vertex (first vertex of the first opposing triangle), must
	 *            not be null.
	 * @param cb
	 *            the fourth vertex (third vertex of the second opposing triangle). May
	 *            be null if the first opposing triangle has no neighbour on the other
	 *            side.
	 * @param currentTriangle
	 *            the current triangle
	 * @param neighbour
	 *            the neighbour triangle sharing the edge
	 * @return the tolerance of the edge.
	 */
	private double computeEdgeTolerance(Point<?> a, Point<?> b, Point<?> ca, Point<?> cb,
			Triangle currentTriangle, Triangle neighbour) {
		// (xb, yb) is the midpoint of ab, and (xg, yg) runs from it to the midpoint of ca-cb.
		// Point (x, y) lies on the perpendicular bisector of ab at t = dab / dv, where it also
		// meets the bisector of ca-cb.
		double abx = a.getX() - b.getX();
		double aby = a.getY() - b.getY();
		if (cb != null) {
			double dxb = cb.getX() - ca.getX();
			double dyb = cb.getY() - ca.getY();
			double xb = abx / 2.0d + b.getX();
			double yb = aby / 2.0d + b.getY();
			double xg = dxb / 2.0d + ca.getX() - xb;
			double yg = dyb / 2.0d + ca.getY() - yb;
			double dab = (xg * dxb) + (yg * dyb);
			double dv = -aby * dxb + abx * dyb;
			double lax = Math.abs(a.getX()) + Math.abs(b.getX()) + Math.abs(ca.getX())
					+ Math.abs(cb.getX());
			double lay = Math.abs(a.getY()) + Math.abs(b.getY()) + Math.abs(ca.getY())
					+ Math.abs(cb.getY());
			double la = Math.sqrt(lax * lax + lay * lay);
			double lv = Math.sqrt(abx * abx + aby * aby);

			/*
			 * Does the intersection point (x,y) lie within the numerical precision of the
			 * triangle (e.g. -epsilon <x / l < 1 + epsilon)?
			 */
			if (dv * la >= EPSILON * dab * lv) {
				// calculate intersection point
				double t = dab / dv;
				double x = -t * aby + xb;
				double y = t * abx + yb;

				double ax = a.getX() - x;
				double ay = a.getY() - y;
				double cx = ca.getX() - x;
				double cy = ca.getY() - y;

				// Half the difference between the distances from (x, y) to a and to ca.
				return Math.abs(Math.sqrt(ax * ax + ay * ay) - Math.sqrt(cx * cx + cy
						* cy)) / 2.0d;
			}
		}
		// Fallback: the distance from ca to the line through a and b, halved.
		return Math.abs(abx * (b.getY() - ca.getY()) - aby * (b.getX() - ca.getX())) //
				/ Math.sqrt(abx * abx + aby * aby) / 2.0d;
	}

	/**
	 * Computes the stability angle of the given edge (the angle on the opposite side of
	 * the other edges of the opposing triangles).
	 * 
	 * The given edge is the one connecting a and b in the quadrangle with the vertices
	 * a, ca, b, cb (in this order).
	 * 
	 * @param a
	 *            the first vertex of the edge, must not be null.
	 * @param b
	 *            the second vertex of the edge, must not be null.
	 * @param ca
	 *            the third vertex, must not be null.
	 * @param cb
	 *            the fourth vertex (third vertex of the second opposing triangle). May
	 *            be null if the first opposing triangle has no neighbour on the other
	 *            side.
	 * @param currentTriangle
	 *            the current triangle
	 * @param neighbour
	 *            the neighbour triangle sharing the edge
	 * @return the angle in degree of the edge.
	 */
	private double computeEdgeStability(Point<?> a, Point<?> b, Point<?> ca, Point<?> cb,
			Triangle currentTriangle, Triangle neighbour) {

		// 180 degrees minus the opposite angles, e.g. 60 and 60 give 60. With cb null, only the
		// angle at ca is subtracted.
		return 180.0
				- (this.getAngle(a, ca, b) + (cb != null ? this.getAngle(a, cb, b) : 0.0))
				* 180.0 / Math.PI;

	}

	/**
	 * Determines the angle between startPoint and endPoint relative to the center point
	 * c. In other words, determines the angle on the opposite side of the edge from
	 * startPoint to endPoint in the triangle given by these three points.
	 * 
	 * The order of the angles is not important.
	 * 
	 * @return a value in the range [0; PI]
	 */
	private double getAngle(Point<?> startPoint, Point<?> c, Point<?> endPoint) {
		double ax = startPoint.getX() - c.getX();
		double ay = startPoint.getY() - c.getY();
		double bx = c.getX() - endPoint.getX();
		double by = c.getY() - endPoint.getY();
		double dx = endPoint.getX() - startPoint.getX();
		double dy = endPoint.getY() - startPoint.getY();
		double la = ax * ax + ay * ay;
		double lb = bx * bx + by * by;
		double ld = dx * dx + dy * dy;

		// Law of cosines with squared lengths, e.g. start (1,0), c (0,0), end (0,1): (1 + 1 - 2) /
		// 2 = 0, giving PI/2.
		return Math.acos((la + lb - ld) / (2.0d * Math.sqrt(la) * Math.sqrt(lb)));

	}

	/**
	 * If not null then these values are used instead of the node positions to determine
	 * the coordinates.
	 */
	public void setCoordinates(AttributeInterface<Node> x, AttributeInterface<Node> y) {
		this.xCoordinates = x;
		this.yCoordinates = y;
	}

	/**
	 * Minimum tolerance of an edge. If the tolerance of the edge is less than this then
	 * the edge is not created.
	 */
	public void setMinimumEdgeTolerance(double value) {
		this.minRadiusDifference = value;
	}

	/**
	 * Minimum voronoi angle (in degrees). If the angle of an edge is less than this value
	 * then the edge won't be created.
	 */
	public void setMinimumEdgeStability(double value) {
		this.minVoronoiAngle = value;
	}

	// if false the selection is ignored
	public void setRespectSelection(boolean respectSelection) {
		this.respectSelection = respectSelection;
	}

	public void setEdgeRemovalAttribute(AttributeInterface<Edge> edgeRemovalAttribute) {
		this.edgeRemovalAttribute = edgeRemovalAttribute;
	}

	/**
	 * If not null then the edges are stored into this attribute.
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * The tolerance of an edge is saved into this attribute.
	 */
	public void setToleranceAttributeName(String toleranceAttrName) {
		this.toleranceAttrName = toleranceAttrName;
	}

	/**
	 * Stores the stability (in degrees) of the edge into this attribute.
	 */
	public void setStabilityAttributeName(String stabilityAttrName) {
		this.stabilityAttrName = stabilityAttrName;
	}
}
