package de.teltadex.algo.math.spectral;

import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.MutableDoubleMatrix2D;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Static methods which construct a matrix from the graph.
 * 
 */
public class Graph2Matrix {
	
	
	
	static Logger logger = Logger.getLogger(Graph2Matrix.class);

	/**
	 * Types of matrices that can be constructed from the graph
	 */
	public enum MatrixType {

		ADJACENCY,

		NORMALIZED_ADJACENCY,
		
		LAPLACE,

		NORMALIZED_LAPLACE,
		
		MODIFIED_LAPLACE,

		PAGERANK
	}

	/**
	 * Shortcut for an undirected, unweighted matrix.
	 */
	public static DoubleMatrix2D buildMatrix(Graph graph, NodeMap nodeIndex, MatrixType mtype, double param) {
		return buildMatrix(graph, nodeIndex, mtype, param, false, null);
	}

	@SuppressWarnings("incomplete-switch")
	public static DoubleMatrix2D buildMatrix(Graph graph, NodeMap nodeIndex, MatrixType mtype, double param,
			boolean directed, DataProvider weights) {
		// LAPLACE is MODIFIED_LAPLACE with alpha fixed at 1, so param is ignored for it. Only
		// ADJACENCY, NORMALIZED_ADJACENCY and PAGERANK honor directed; the Laplace variants are
		// always symmetric.
		switch (mtype) {
		case ADJACENCY:
			return buildAMatrix(graph, nodeIndex, directed, weights);
		case NORMALIZED_ADJACENCY:
			return buildMMatrix(graph, nodeIndex, directed, weights);
		case LAPLACE:
			return buildLMatrix(graph, nodeIndex, 1.0, weights);
		case MODIFIED_LAPLACE:
			return buildLMatrix(graph, nodeIndex, param, weights);
		case NORMALIZED_LAPLACE:
			return null;
		case PAGERANK:
			return buildPMatrix(graph, nodeIndex, param, directed, weights);
		}
		return null;
	}

	/**
	 * the normal adjacency-matrix
	 * 
	 * @param graph     the graph
	 * @param directed  if <code>false</code> the matrix will be symmetric.
	 * @param weights   optionally, used to access the weights of the
	 *                  edges.
	 * @return A MutableDoubleMatrix2D with the data filled in.
	 */
	protected static MutableDoubleMatrix2D buildAMatrix(Graph graph, NodeMap nodeIndex, boolean directed,
			DataProvider weights) {
		int nodeCount = graph.nodeCount();

		// Rows and columns follow node iteration order: the i-th node becomes row and column i
		// (0..n-1). nodeIndex keeps this order so callers can map results back to nodes.
		NodeCursor nodes = graph.nodes();
		Node v;
		int i = -1; // index to run over the rows

		// map to index nodes
		while (nodes.ok()) {
			v = nodes.node();
			i++;
			nodeIndex.setInt(v, i);
			nodes.next();
		}

		MutableDoubleMatrix2D matrix = LinearAlgebra.makeSparse(nodeCount, nodeCount);

		double weight; // the weight/entry from this edge

		int i1, i2;
		for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
			// for each edge
			Edge e = edges.edge();
			if (weights != null) { // if there are weights
				weight = weights.getDouble(e);
			} else {
				weight = 1.0;
			}

			i1 = nodeIndex.getInt(e.source());
			i2 = nodeIndex.getInt(e.target());

			matrix.addDouble(i1, i2, weight);

			// Parallel edges add up in one entry. In the undirected case a self-loop is added
			// twice, so its diagonal entry gets 2 * weight.
			if (!directed) {
				matrix.addDouble(i2, i1, weight);
			}
		}

		return matrix;
	}

	/**
	 * The normalized adjacency matrix, rows sum up to one
	 * 
	 * Node indexes will be entered into the nodeIndex, for col/row access
	 * 
	 * @param graph
	 * @param weights optionally, used to access the weights of the
	 *                edges.
	 * @return a double matrix
	 */
	protected static DoubleMatrix2D buildMMatrix(Graph graph, NodeMap nodeIndex, boolean directed,
			DataProvider weights) {

		MutableDoubleMatrix2D matrix = buildAMatrix(graph, nodeIndex, directed, weights);

		// Rows without a positive sum, such as those of isolated nodes, stay all zero.
		normalizeRows(matrix);

		return matrix;
	}

	/**
	 * The symmetric weighted adjacency matrix whose diagonal entries are
	 * 2 * k - alpha * deg, where k is the largest weighted degree.
	 * 
	 * @param graph
	 * @param weights optionally, used to access the weights of the
	 *                edges.
	 * @return a double matrix
	 */
	protected static DoubleMatrix2D buildLMatrix(Graph graph, NodeMap nodeIndex, double alpha,
			DataProvider weights) {
		int nodeCount = graph.nodeCount();

		NodeCursor nodes = graph.nodes();
		Node v;
		int i = -1; // index to run over the rows

		// k is the largest degree seen during the edge pass. With non-negative weights it equals
		// the final maximum degree, and it stays zero for a graph without edges.
		double k=0;

		// map to index nodes
		while (nodes.ok()) {
			v = nodes.node();
			i++;
			nodeIndex.setInt(v, i);
			nodes.next();
		}

		MutableDoubleMatrix2D matrix = LinearAlgebra.makeSparse(nodeCount, nodeCount);

		double[] deg = new double[graph.nodeCount()]; // array of weighted degrees of i-th node
		for (int ii = 0; ii < graph.nodeCount(); ii++) {
			deg[ii] = 0;
		}
		
		double weight; // the weight/entry from this edge

		int i1, i2;

		// first, fill the symmetric matrix
		for (EdgeCursor edges = graph.edges(); edges.ok(); edges.next()) {
			// for each edge
			Edge e = edges.edge();
			if (weights != null) { // if there are weights
				weight = weights.getDouble(e);
			} else {
				weight = 1.0;
			}

			i1 = nodeIndex.getInt(e.source());
			i2 = nodeIndex.getInt(e.target());

			matrix.addDouble(i1, i2, weight);
			// Always symmetric, whatever the edge direction. A self-loop counts twice in its
			// node's degree, and its diagonal entry is overwritten below.
			matrix.addDouble(i2, i1, weight);
			deg[i1] += weight;
			deg[i2] += weight;
			
			k = Math.max(k, deg[i1]);
			k = Math.max(k, deg[i2]);
		}

		// second, fill the diagonal
		for (int ii = 0; ii < graph.nodeCount(); ii++) {
			// Example: degrees 3, 1, 2 with alpha 1 give k = 3 and diagonal entries 3, 5, 4.
			matrix.setDouble(ii, ii, 2 * k - alpha * deg[ii]);
		}

		return matrix;
	}

	/**
	 * The normalized adjacency matrix, instead each column will sum up to one and
	 * not the rows.
	 * 
	 * Node indexes will be entered into the nodeIndex, for col/row access
	 * 
	 * The residual probability is added to each entry before normalizing.
	 * 
	 * @param graph
	 * @param weights   optionally, used to access the weights of the
	 *                  edges.
	 * @param directed  if <code>false</code>, each edge is entered in both
	 *                  directions.
	 * @return a double matrix
	 */
	protected static DoubleMatrix2D buildPMatrix(Graph graph, NodeMap nodeIndex, double residualProb,
			boolean directed, DataProvider weights) {

		int nodeCount = graph.nodeCount();

		NodeCursor nodes = graph.nodes();
		Node v;
		int i = -1; // index to run over the rows

		// map to index nodes
		while (nodes.ok()) {
			v = nodes.node();
			i++;
			nodeIndex.setInt(v, i);
			nodes.next();
		}
		MutableDoubleMatrix2D matrix = buildAMatrix(graph, nodeIndex, directed, weights);

		double alpha = residualProb;

		// add alpha to each entry
		for (int k = 0; k < nodeCount; k++) {
			for (int l = 0; l < nodeCount; l++) {
				matrix.addDouble(k, l, alpha);
			}
		}

		normalizeRows(matrix);

		// Transposing turns the row-normalized matrix into one whose columns sum to one.
		return matrix.transpose();
	}

	/**
	 * Divides each row by its sum so the row sums to one. Rows whose sum is zero or negative are
	 * left unchanged, which avoids division by zero. All sums are collected before any entry
	 * changes, so each entry is divided by its original row sum.
	 */
	static void normalizeRows(MutableDoubleMatrix2D m) {
		// initialize the rowsums
		double[] sum = new double[m.countRows()];

		m.forEachNonZero((i, j) -> {
			sum[i] += m.getDouble(i, j);
		});
		
		m.forEachNonZero((i, j) -> {
			if (sum[i] >0) {
				m.setDouble(i, j, m.getDouble(i, j) / sum[i]);
			}
		});

	}

}
