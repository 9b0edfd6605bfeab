package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.LinearAlgebraException;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * <p>Beta Centrality calculates for every node the number of (semi-)paths from
 * every other node in the network to it weighted with an attenuation factor beta.
 * Longer paths in a network contribute less to the total centrality value of a
 * node than shorter paths.</p>
 * 
 * <p>The algorithm can be expressed by the equation C = (I - Ab)<sup>-1</sup> * A * 1,</p>
 * <p>where I is the identity matrix, A the adjacency matrix, 1 a vector with all entries are equal to 1
 * and b beta value.</p>
 */
public class BetaCentrality extends CentralityAlgorithm {

	/**beta value**/
	private double beta = 0d;
	
	/**
	 * Boxed value: setDirected(null) makes createAdjacencyMatrix throw on unboxing.
	 */
	private Boolean directed = false;
	
	/**option that defines how beta should be set*/
	private betaValue option;
	
	/**
	 * When null, every edge contributes 1. Otherwise each edge contributes its attribute value.
	 */
	private AttributeInterface<Edge> w;
	
	/**logger of this class*/
	private static final Logger logger = Logger.getLogger(BetaCentrality.class);
	
	/**
	 * When setting beta to EIGEN beta is set to 0.995/ <i>MAX EIGENVALUE</i>
	 * for matrix A, when setting to NODES beta is set to 1/ (#<i>Nodes</i> - 1).
	 * MANUAL refers to a beta value set by the user.
	 */
	public enum betaValue {
		EIGEN {
			@Override
			public String toString() {
				return "0.995/ MaxEigenVal";
			}
		},
		NODES {
			@Override
			public String toString() {
				return "1/ (#nodes - 1)";
			}
		},
		MANUAL
	}
	
	@Override
	protected void doCentralityAnalysis() {

		Graph2D graph = network.getGraph2D();
		
		Node[] nodes = graph.getNodeArray();
		Edge[] edges = graph.getEdgeArray();
		
		double[][] adjMatrix = createAdjacencyMatrix(nodes,edges);
		DoubleMatrix2D matrixI = LinearAlgebra.makeIdentity(adjMatrix.length);
		double[] vecOne = new double[adjMatrix.length];
		Arrays.fill(vecOne, 1d);
		
		// Example: 5 nodes give beta 0.25. With a single node this divides by zero and gives
		// Infinity.
		if (option == betaValue.NODES) {
			beta = 1.0d/(nodes.length - 1);
		}
		
		double[] res;
		DoubleMatrix2D matrixA = LinearAlgebra.toMatrix(adjMatrix);
		DoubleMatrix2D matrixB = LinearAlgebra.toMatrix(adjMatrix);

		// Takes the largest real part of the eigenvalues of the adjacency matrix. This needs at
		// least one node, because eigenvalue[0] is read first.
		if (option == betaValue.EIGEN) {
			double[] eigenvalue = LinearAlgebra.doEigenDecomposition(matrixB).getRealPartOfEigenvalues();
			double maxValue = eigenvalue[0];
			for (int i = 0; i < adjMatrix.length; i++) {
				if (maxValue < eigenvalue[i]) {
					maxValue = eigenvalue[i];
				}
			}
			// Example: a largest eigenvalue of 2 gives beta 0.4975, slightly below its reciprocal.
			beta = 0.995d / maxValue;
		}
		try {
			// Computes (I - beta*A)^-1 * A * 1. Entry i of res belongs to the node whose index() is i.
			res = matrixI.subtract(matrixB.multiply(beta)).invert().multiply(matrixA).multiply(vecOne);
		} catch (LinearAlgebraException e) {
			// On failure no node map is created and nodeResult is null, which callers must handle.
			logger.warn("inversion of (I - beta*A) failed", e);
			nodeResult = null;
			return;
		}
		// set into NodeMap
		nodeResult = graph.createNodeMap();
		Node[] graphNodes = graph.getNodeArray();
		for(Node n:graphNodes) {
			nodeResult.set(n, res[n.index()]);
		}
		return;
	}
	
	/**
	 * This method converts the information of an array of nodes and edges to an 
	 * adjacency matrix.
	 * @param theNodes nodes of the graph
	 * @param theEdges edges of the graph
	 * @return adjacency matrix A of the graph basing on an array of nodes and edges 
	 */
	private double[][] createAdjacencyMatrix(Node[] theNodes, Edge[] theEdges) {
		// Indexed by index(). Parallel edges overwrite one another rather than sum, so the last edge's
		// weight wins.
		double[][] adjMatrix = new double[theNodes.length][theNodes.length];
		
		// The undirected cases fill both directions, which keeps the matrix symmetric.
		if (!directed && w == null) {
			for (Edge e : theEdges) {
				adjMatrix[e.source().index()][e.target().index()] = 1d;
				adjMatrix[e.target().index()][e.source().index()] = 1d;
			}
		} else if (directed && w == null) {
			for (Edge e : theEdges) {
				adjMatrix[e.source().index()][e.target().index()] = 1d;
			}
		} else if (w != null && !directed){
			for (Edge e : theEdges) {
				adjMatrix[e.source().index()][e.target().index()] = w.getDouble(e);
				adjMatrix[e.target().index()][e.source().index()] = w.getDouble(e);
			}
		} else {
			for (Edge e : theEdges) {
				adjMatrix[e.source().index()][e.target().index()] = w.getDouble(e);
			}
		}
		return adjMatrix;
	}
	
	@Override
	public boolean isAbsoluteValueEnabled() {
		return false;
	}
	
	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}
	
	/**
	 * Set beta according to option defined by beta value
	 * @param opt option beta value
	 * @param b value of beta only used in case of manual beta value
	 */
	public void setBeta(betaValue opt, double b) {
		// Any other opt, null included, selects MANUAL. b is used only then; EIGEN and NODES
		// recompute beta at analysis time.
		if (opt == betaValue.EIGEN) {
			option = betaValue.EIGEN;
		} else if (opt == betaValue.NODES) {
			option = betaValue.NODES;
		} else {
			option = betaValue.MANUAL;
			beta = b;
		}
	}
	
	/**
	 * defines whether the matrix should be considered as directed or not
	 * @param isDirected true if matrix is directed otherwise false
	 */
	public void setDirected(Boolean isDirected) {
		this.directed = isDirected;
	}
	
	public void setEdgeWeight(AttributeInterface<Edge> theW) {
		this.w = theW;
	}
}
