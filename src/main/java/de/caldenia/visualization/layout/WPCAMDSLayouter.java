/*
 * Two-stage MDS layout per connected component. Path components go to the core's path layout.
 * Other components get a pivot MDS embedding in as many dimensions as the eigenvalue share
 * demands. That embedding is projected onto two axes taken from a weighted scatter matrix of link
 * differences, plus a few seeded random pairs. Components of one node stay at the origin.
 * ComponentLayouter arranges the components after the centers are set.
 */
package de.caldenia.visualization.layout;

import java.util.Arrays;
import java.util.Random;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;

/**
 * MDS with a weighted PCA projection: pivot MDS first embeds every component in as many
 * dimensions as are needed to keep the given share of the eigenvalue sum; then the plane is
 * chosen that best preserves the links (and some additional random pairs), each pair weighted
 * by its inverse squared distance in the embedding.
 */
public class WPCAMDSLayouter extends MDSLayouter {

	/** Upper bound for the dimensions of the intermediate embedding. */
	private static final int MAX_DIMENSIONS = 20;
	/**
	 * The fixed seed makes the random pairs, and so the layout, the same on every run for the same
	 * graph.
	 */
	private static final long SEED = 0L;

	/** Share of the eigenvalue sum kept by the intermediate embedding. */
	private double m_eigenvalueShare = 0.95;

	/** Random pairs added to the links, as share of the link count. */
	private double m_randomEdges = 0.05;

	public void setNumberOfEigenvalues(double share) {
		m_eigenvalueShare = share;
	}

	public void setRandomEdges(double share) {
		m_randomEdges = share;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		final Edge[] edges = graph.getEdgeArray();
		final double[] edgeCosts;
		// Without an edge attribute, every edge costs the uniform edge length.
		if (m_edgeAttr == null) {
			edgeCosts = new double[edges.length];
			Arrays.fill(edgeCosts, m_edgeLength);
		} else {
			edgeCosts = Helper4Layouts.getCostsFromAttr(edges, m_edgeAttr);
		}
		double[][] coords = new double[graph.nodeCount()][MDSCore.DIMENSION_COUNT];
		Random random = new Random(SEED);
		for (final NodeList component : GraphConnectivity.connectedComponents(graph)) {
			if (component.size() <= 1) {
				continue;
			}
			Node root = MDSCore.getRootedPath(graph, component);
			if (root != null) {
				m_mdsCore.doPathLayout(root, edgeCosts, coords);
			} else {
				layoutComponent(graph, component, edgeCosts, coords, random);
			}
		}
		for (NodeCursor it = graph.nodes(); it.ok(); it.next()) {
			final Node v = it.node();
			graph.setCenter(v, coords[v.index()][0], coords[v.index()][1]);
		}
		new ComponentLayouter().doLayout(graph);
	}

	private void layoutComponent(LayoutGraph graph, NodeList component, double[] edgeCosts, double[][] coords,
			Random random) {
		double[][] c = m_mdsCore.getPivotDistanceMatrix(graph, component, edgeCosts,
				m_mdsCore.getNumberOfPivots()).getDistanceMatrix();
		c = MDSCore.resizePivotDistanceMatrix(c, component);
		MDSCore.centerPivotMatrix(c);
		// c has one row per pivot and one column per component node, indexed c[pivot][node].
		int pivots = c.length;
		int n = component.size();

		// eigenvectors of C C^T give the axes of the embedding
		double[][] square = new double[pivots][pivots];
		MDSCore.selfprod(c, square);
		// The trace of C C^T equals the sum of all its eigenvalues, so it is the total for the
		// kept share.
		double trace = 0;
		for (int k = 0; k < pivots; k++) {
			trace += square[k][k];
		}
		int dims = Math.min(pivots, MAX_DIMENSIONS);
		double[][] vecs = new double[dims][pivots];
		double[] vals = new double[dims];
		MDSCore.eigenValueDecomposition(square, vecs, vals);
		int kept = 0;
		double sum = 0;
		// At least DIMENSION_COUNT dimensions are kept, then more until the share is reached,
		// never more than dims. With a trace of 100, values 60, 25, 10, 5 and share 0.95, the sum
		// reaches 85 after two, then 95 after three, and the loop stops at 3.
		while (kept < dims && (kept < MDSCore.DIMENSION_COUNT || sum < m_eigenvalueShare * trace)) {
			sum += vals[kept];
			kept++;
		}

		// node coordinates in the embedding: C^T v / sqrt(sigma), sigma = sqrt(lambda)
		double[][] x = new double[n][kept];
		for (int dim = 0; dim < kept; dim++) {
			// An eigenvalue lambda of C C^T is sigma squared, so lambda^-0.25 is 1/sqrt(sigma). A
			// non-positive value zeroes its whole dimension.
			double scale = vals[dim] > 0 ? Math.pow(vals[dim], -0.25) : 0;
			for (int col = 0; col < n; col++) {
				double value = 0;
				for (int k = 0; k < pivots; k++) {
					value += c[k][col] * vecs[dim][k];
				}
				x[col][dim] = value * scale;
			}
		}

		// local maps a node's global index to its position in the component, matching the columns
		// of c and the rows of x.
		int[] local = new int[graph.nodeCount()];
		Node[] nodes = new Node[n];
		int index = 0;
		for (NodeCursor nc = component.nodes(); nc.ok(); nc.next(), index++) {
			local[nc.node().index()] = index;
			nodes[index] = nc.node();
		}

		// weighted scatter matrix of the link (and random pair) differences
		double[][] scatter = new double[kept][kept];
		int linkCount = 0;
		for (NodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
			// Each edge is visited once, as an out-edge of its source.
			for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
				addPair(scatter, x[local[ec.edge().source().index()]], x[local[ec.edge().target().index()]]);
				linkCount++;
			}
		}
		// Example: 40 links with share 0.05 give 2 random pairs. A pair that draws the same node
		// twice adds nothing, since addPair skips zero length.
		int randomPairs = (int) Math.round(m_randomEdges * linkCount);
		for (int k = 0; k < randomPairs; k++) {
			addPair(scatter, x[random.nextInt(n)], x[random.nextInt(n)]);
		}

		double[][] axes = new double[MDSCore.DIMENSION_COUNT][kept];
		// The first DIMENSION_COUNT eigenvectors of the scatter matrix become the projection axes.
		MDSCore.eigenValueDecomposition(scatter, axes, new double[MDSCore.DIMENSION_COUNT]);
		for (int col = 0; col < n; col++) {
			for (int dim = 0; dim < MDSCore.DIMENSION_COUNT; dim++) {
				double value = 0;
				for (int k = 0; k < kept; k++) {
					value += x[col][k] * axes[dim][k];
				}
				// The projected values are written by global node index into the shared coords
				// array.
				coords[nodes[col].index()][dim] = value;
			}
		}
	}

	/**
	 * Adds w (a-b)(a-b)^T with w = 1/|a-b|^2.
	 */
	private static void addPair(double[][] scatter, double[] a, double[] b) {
		double length = 0;
		for (int k = 0; k < a.length; k++) {
			length += (a[k] - b[k]) * (a[k] - b[k]);
		}
		if (length == 0) {
			return;
		}
		for (int k = 0; k < a.length; k++) {
			for (int l = 0; l < a.length; l++) {
				scatter[k][l] += (a[k] - b[k]) * (a[l] - b[l]) / length;
			}
		}
	}
}
