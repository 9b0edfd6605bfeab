/*
 * Extends the pivot MDS layouter with an optional alignment step. When the dynamic flag is set,
 * applyPositions first rotates and translates the freshly computed coordinates onto the nodes'
 * current centers, and scales them too when dilation is allowed. Only then are they applied. The
 * two static helpers simply hand their work to MDSCore.
 */
package de.caldenia.visualization.layout;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Pivot MDS giving the initial layouts of dynamic and collection layouts. In dynamic mode the
 * new layout is rotated and translated onto the current node positions (and scaled too when
 * dilation is allowed), so that consecutive layouts stay comparable.
 */
public class MDS extends PivotMDS {

	private boolean m_dynamic = false;
	private boolean m_dilationAllowed = true;

	public void setDynamic(boolean dynamic) {
		m_dynamic = dynamic;
	}

	public void setDilationAllowed(boolean dilationAllowed) {
		m_dilationAllowed = dilationAllowed;
	}

	@Override
	protected void applyPositions(LayoutGraph graph, double[][] coords) {
		// The alignment rewrites coords in place, so the inherited applyPositions sets the aligned
		// values.
		if (m_dynamic) {
			alignToCurrentLayout(graph, coords);
		}
		super.applyPositions(graph, coords);
	}

	/**
	 * Fills the matrix with random numbers.
	 */
	public static void randomize(final double[][] matrix) {
		MDSCore.randomize(matrix);
	}

	/**
	 * Eigenvectors (one per row of eigenVecs) and eigenvalues of a symmetric matrix, as many as
	 * eigenVals has entries.
	 */
	public static void eigen(final double[][] matrix, final double[][] eigenVecs, final double[] eigenVals) {
		MDSCore.eigenValueDecomposition(matrix, eigenVecs, eigenVals);
	}

	/**
	 * Procrustes fit in the plane: the rotation (and scale) minimizing the squared distances of
	 * the new positions to the current ones, both taken relative to their centroids.
	 */
	private void alignToCurrentLayout(LayoutGraph graph, double[][] coords) {
		int n = graph.nodeCount();
		double ox = 0, oy = 0, nx = 0, ny = 0;
		for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
			Node v = it.node();
			ox += graph.getCenterX(v);
			oy += graph.getCenterY(v);
			nx += coords[v.index()][0];
			ny += coords[v.index()][1];
		}
		// n is never 0 on the inherited doLayout path, because that method returns early for an
		// empty graph.
		ox /= n;
		oy /= n;
		nx /= n;
		ny /= n;
		double dot = 0, cross = 0, norm = 0;
		for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
			Node v = it.node();
			double ax = coords[v.index()][0] - nx, ay = coords[v.index()][1] - ny;
			double bx = graph.getCenterX(v) - ox, by = graph.getCenterY(v) - oy;
			// dot and cross sum the scalar and cross products of new against current offsets.
			// Their atan2 is the angle that rotates the new layout onto the current one. Example:
			// new offset (0,1) against current (1,0) gives dot 0 and cross -1, an angle of -90
			// degrees, and the rotation maps (0,1) to (1,0).
			dot += ax * bx + ay * by;
			cross += ax * by - ay * bx;
			norm += ax * ax + ay * ay;
		}
		double angle = Math.atan2(cross, dot);
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double factor = 1d;
		if (m_dilationAllowed && norm > 0) {
			// The scale is |(dot, cross)| over the new layout's squared spread. If the current
			// offsets are exactly twice the new ones, dot is twice the norm and cross is 0, so the
			// factor is 2.
			factor = Math.sqrt(dot * dot + cross * cross) / norm;
		}
		for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
			double[] c = coords[it.node().index()];
			double ax = c[0] - nx, ay = c[1] - ny;
			// Each node's offset from the new centroid is rotated, scaled and moved onto the
			// current centroid.
			c[0] = ox + factor * (cos * ax - sin * ay);
			c[1] = oy + factor * (sin * ax + cos * ay);
		}
	}
}
