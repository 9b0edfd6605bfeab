/*
 * Pivot MDS layouter for a whole graph. doLayout picks the distance source: custom distances
 * first, then the edge cost attribute, otherwise the uniform edge length. The first two sources go
 * through MDSCore; custom distances go through customDistanceLayout, which picks its pivots
 * max-min. The coordinates can then be scaled to a target size. They are applied through the
 * overridable applyPositions, and components are separated afterwards unless custom distances
 * placed them.
 */
package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;

import java.util.Arrays;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Layouter placing the nodes by pivot MDS: the distances from a few pivot nodes
 * (shortest paths, or given distances) are double-centered and projected onto
 * their two main axes.
 * 
 * @see de.caldenia.visualization.layout.MDSCore
 */
public class PivotMDS implements Layouter {

	/**
	 * Subclasses use the same core, so the pivot count set here also applies to them.
	 */
	protected final MDSCore m_mdsCore = new MDSCore();

	/**
	 * Multiplies every graph distance (uniform scheme) and every custom distance; the program's
	 * default link length unless set.
	 */
	protected double m_edgeLength = 200d;

	/**
	 * When set, the edge lengths are read from this attribute instead.
	 */
	protected AttributeInterface<Edge> m_edgeCosts;

	/**
	 * Distances between all nodes, indexed by node index; replace the graph distances when set.
	 */
	protected double[][] m_customDistances;

	private boolean m_scale;
	private int m_scaleHeight;
	private int m_scaleWidth;

	public void setNumberOfPivots(int pivots) {
		m_mdsCore.setNumberOfPivots(pivots);
	}

	public void setEdgeLength(double edgeLength) {
		m_edgeLength = edgeLength;
	}

	public void setEdgeCosts(AttributeInterface<Edge> edgeCosts) {
		m_edgeCosts = edgeCosts;
	}

	public void setCustomDistances(double[][] distances) {
		m_customDistances = distances;
	}

	/**
	 * With scale set, the layout is scaled to fit into height x width.
	 */
	public void setScale(boolean scale, int height, int width) {
		m_scale = scale;
		m_scaleHeight = height;
		m_scaleWidth = width;
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		// An empty graph returns before any computation, which keeps later divisions by the node
		// count away from zero.
		if (graph.nodeCount() == 0) {
			return;
		}
		double[][] coords;
		if (m_customDistances != null) {
			coords = customDistanceLayout(graph);
		} else if (m_edgeCosts != null) {
			coords = m_mdsCore.mdsLayout(graph, m_edgeCosts);
		} else {
			coords = m_mdsCore.mdsLayout(graph, m_edgeLength);
		}
		// Scaling happens before applyPositions, so an override such as MDS's alignment works on
		// the scaled coordinates.
		if (m_scale) {
			scale(coords);
		}
		applyPositions(graph, coords);
		// The custom distances place the components relative to each other already.
		if (m_customDistances == null) {
			new ComponentLayouter().doLayout(graph);
		}
	}

	/**
	 * Sets the node centers; coords is indexed by node index.
	 */
	protected void applyPositions(LayoutGraph graph, double[][] coords) {
		for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
			Node v = it.node();
			graph.setCenter(v, coords[v.index()][0], coords[v.index()][1]);
		}
	}

	/**
	 * Pivot MDS on the custom distances. The pivots are chosen max-min: each next pivot is the
	 * node farthest from the pivots chosen so far.
	 */
	private double[][] customDistanceLayout(LayoutGraph graph) {
		int n = graph.nodeCount();
		// The pivot count is capped at the node count. The first pivot is always node 0, since
		// next starts at 0.
		int pivotCount = Math.min(m_mdsCore.getNumberOfPivots(), n);
		double[][] pivotDistances = new double[pivotCount][];
		double[] minDistances = new double[n];
		Arrays.fill(minDistances, Double.MAX_VALUE);
		int next = 0;
		for (int i = 0; i < pivotCount; i++) {
			pivotDistances[i] = new double[n];
			// The next pivot is the node with the largest distance to its nearest chosen pivot; on
			// ties the lowest index wins. Example with custom distances 0, 1, 2 from node 0 on a
			// path: after pivot 0 the minima are 0, 1, 2, so node 2 follows; then they are 0, 1,
			// 0, so node 1 follows.
			int farthest = next;
			for (int k = 0; k < n; k++) {
				pivotDistances[i][k] = m_customDistances[next][k] * m_edgeLength;
				minDistances[k] = Math.min(minDistances[k], pivotDistances[i][k]);
			}
			for (int k = 0; k < n; k++) {
				if (minDistances[k] > minDistances[farthest]) {
					farthest = k;
				}
			}
			next = farthest;
		}
		double[][] coords = new double[n][MDSCore.DIMENSION_COUNT];
		// A single node is left at the origin.
		if (n > 1) {
			m_mdsCore.pivotMDS(graph, new NodeList(graph.getNodeArray()), pivotDistances, coords);
		}
		return coords;
	}

	/**
	 * Scales the coordinates uniformly so that their bounding box fits into the given size.
	 */
	private void scale(double[][] coords) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] c : coords) {
			minX = Math.min(minX, c[0]);
			maxX = Math.max(maxX, c[0]);
			minY = Math.min(minY, c[1]);
			maxY = Math.max(maxY, c[1]);
		}
		// The smaller of the two ratios keeps the aspect ratio. A span of 400 by 100 scaled into
		// width 200 and height 300 gives min(0.5, 3) = 0.5. A zero span is clamped to
		// Double.MIN_VALUE so that its ratio becomes huge and the other ratio wins.
		double factor = Math.min(m_scaleWidth / Math.max(maxX - minX, Double.MIN_VALUE),
				m_scaleHeight / Math.max(maxY - minY, Double.MIN_VALUE));
		for (double[] c : coords) {
			// Coordinates are multiplied around the origin and not shifted, so the box keeps its
			// offset.
			c[0] *= factor;
			c[1] *= factor;
		}
	}
}
