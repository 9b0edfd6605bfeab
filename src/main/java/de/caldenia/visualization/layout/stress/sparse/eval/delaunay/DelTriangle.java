/*
 * Stores a triangle as its three edges plus a precomputed circumcircle, which the Bowyer-Watson
 * steps test points against. The center and squared radius are fixed when the triangle is built.
 */
package de.caldenia.visualization.layout.stress.sparse.eval.delaunay;

import de.caldenia.visualization.layout.stress.P2D;

/**
 * Triangle of the Bowyer-Watson triangulation with its circumcircle.
 */
class DelTriangle {
	private final DelEdge[] m_edges;
	private final double m_centerX;
	private final double m_centerY;
	private final double m_radiusSquared;

	DelTriangle(DelNode a, DelNode b, DelNode c) {
		m_edges = new DelEdge[] { new DelEdge(a, b), new DelEdge(b, c), new DelEdge(c, a) };
		P2D pa = a.getPos(), pb = b.getPos(), pc = c.getPos();
		double ax = pa.getX(), ay = pa.getY(), bx = pb.getX(), by = pb.getY(), cx = pc.getX(), cy = pc.getY();
		// Example: (0, 0), (2, 0), (0, 2) gives det = 8, center (1, 1) and squared radius 2; det
		// is 0 exactly when the three points lie on a line.
		double det = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		if (det == 0) {
			// collinear points: no circle holds any point
			m_centerX = ax;
			m_centerY = ay;
			// A negative squared radius makes inside false for every point, since a squared
			// distance is never below 0.
			m_radiusSquared = -1;
			return;
		}
		double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		m_centerX = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / det;
		m_centerY = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / det;
		m_radiusSquared = (ax - m_centerX) * (ax - m_centerX) + (ay - m_centerY) * (ay - m_centerY);
	}

	/**
	 * The triangle of a point and an edge.
	 */
	DelTriangle(DelNode node, DelEdge edge) {
		this(node, edge.getSource(), edge.getTarget());
	}

	DelEdge[] getEdges() {
		return m_edges;
	}

	/**
	 * @return whether the node lies inside the circumcircle
	 */
	boolean inside(DelNode node) {
		double dx = node.getPos().getX() - m_centerX;
		double dy = node.getPos().getY() - m_centerY;
		// The strict comparison counts points on the circle as outside; example: (2, 2) lies at
		// squared distance 2 from (1, 1) and is not inside.
		return dx * dx + dy * dy < m_radiusSquared;
	}
}
