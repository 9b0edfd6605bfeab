package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.stress.P2D;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.SeededRandom;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;

/**
 * <p>
 * Multi-dimensional scaling (MDS) for the layout of graphs.
 * </p>
 */
public final class MDSCore {

	/**
	 * The number of layout dimensions.
	 */
	public static final int DIMENSION_COUNT = 2;

	/**
	 * Directions for placing a component that is a path; read only by updatePathPosition.
	 */
	public enum PATH_LAYOUT_STYLE {
		HORIZONTAL, VERTICAL, DIAGONAL_UPWARD, DIAGONAL_DOWNWARD, RADIAL_STRESS_STYLE
	}

	/** Logger for debugging issues. */
	private static final Logger logger = Logger.getLogger(MDSCore.class);

	/**
	 * Convergence threshold on the smallest |cosine| between a vector and its previous iterate.
	 * Since 1 - cos(θ) ≈ θ²/2, iteration stops once every vector turns by less than about 1.4e-5
	 * radians per step.
	 */
	private static final double EPSILON = 0.9999999999;

	/**
	 * The -1/2 of classical MDS double centering, applied in centerPivotMatrix after squaring and
	 * centering.
	 */
	private static final double FACTOR = -0.5;

	/**
	 * Diagonal steps move edgeLength/SQRT_2 on each axis so the step length stays edgeLength; e.g.
	 * a cost of 2 moves about 1.414 in x and in y.
	 */
	private static final double SQRT_2 = Math.sqrt(2d);

	/**
	 * The default number of pivots.
	 */
	private static final int DEFAULT_NUMBER_OF_PIVOTS = 250;

	/**
	 * The seed for any randomness used.
	 */
	private static final long SEED = 0L;

	/**
	 * Every edge costs 1, and the distances are used exactly as ShortestPaths.uniform writes them.
	 */
	private static EdgeCostStrategy uniformStrategy() {
		return new EdgeCostStrategy() {
			public boolean sssp(LayoutGraph graph, Node node, boolean reverse, double[] distances) {
				ShortestPaths.uniform(graph, node, reverse, distances);
				return true;
			}

			public double getEdgeCost(final Edge edge) {
				return 1d;
			}
		};
	}

	/**
	 * Every value ShortestPaths.uniform writes is multiplied by edgeCost afterwards, matching getEdgeCost below;
	 * e.g. with edgeCost 2 a value of 3 becomes 6.
	 */
	private static EdgeCostStrategy uniformStrategy(final double edgeCost) {
		return new EdgeCostStrategy() {
			public boolean sssp(LayoutGraph graph, Node node, boolean reverse, double[] distances) {
				ShortestPaths.uniform(graph, node, reverse, distances);
				for (int i = 0; i < distances.length; i++) {
					distances[i] = distances[i] * edgeCost;
				}
				return true;
			}

			public double getEdgeCost(final Edge edge) {
				return edgeCost;
			}
		};
	}

	/**
	 * The sign check runs once, when the strategy is built, so the chosen branch stays fixed even
	 * if entries of edgeCosts change sign later. getEdgeCost indexes edgeCosts by edge.index(), so the
	 * array must cover every such index.
	 */
	private static EdgeCostStrategy costAttributeStrategy(final double[] edgeCosts) {
		// test whether all cost values are non-negative:
		boolean allEdgeCostsAreNonNegative = true;
		for (int i = 0; i < edgeCosts.length && allEdgeCostsAreNonNegative; i++) {
			if (edgeCosts[i] < 0)
				allEdgeCostsAreNonNegative = false;
		}
		if (allEdgeCostsAreNonNegative) {
			return new EdgeCostStrategy() {
				public boolean sssp(LayoutGraph graph, Node node, boolean reverse, double[] distances) {
					ShortestPaths.computeDistances(graph, node, reverse, edgeCosts, distances);
					return true;
				}

				public double getEdgeCost(final Edge edge) {
					return edgeCosts[edge.index()];
				}
			};
		} else {
			// Any negative cost sends every search through ShortestPaths.computeDistancesArbitraryCosts, whose result is returned instead
			// of a constant true.
			return new EdgeCostStrategy() {
				public boolean sssp(LayoutGraph graph, Node node, boolean reverse, double[] distances) {
					return ShortestPaths.computeDistancesArbitraryCosts(graph, node, reverse, edgeCosts, distances);
				}

				public double getEdgeCost(final Edge edge) {
					return edgeCosts[edge.index()];
				}
			};
		}
	}

	/**
	 * Requested pivot count; each component uses at most as many pivots as it has nodes.
	 */
	private int m_numberOfPivots = DEFAULT_NUMBER_OF_PIVOTS;

	private PATH_LAYOUT_STYLE m_pathLayoutStyle = PATH_LAYOUT_STYLE.HORIZONTAL;

	/**
	 * Sets the number of pivots used by the layout algorithm.
	 * 
	 * @param numberOfPivots
	 *            the number of pivots
	 */
	public void setNumberOfPivots(final int numberOfPivots) {
		m_numberOfPivots = numberOfPivots;
	}

	public int getNumberOfPivots() {
		return m_numberOfPivots;
	}

	public void setPathLayoutStyle(final PATH_LAYOUT_STYLE style) {
		m_pathLayoutStyle = style;
	}

	/**
	 * this function returns the Eigenvektor and the corresponding Eigenvalues
	 * of the input matrix. The method is called Krylov-Subspace iteration,
	 * using an iterative copy and Gram-Schmidt-Orthogonalization.
	 *
	 * @param matrix
	 *            the input matrix.
	 * @param eigenVecs
	 *            the output. Attention!! Eigenvektors are output as row!!
	 * @param eigenVals
	 *            the eigenvalues corresponding to the eigenvectors.
	 */
	public static void eigenValueDecomposition(final double[][] matrix, final double[][] eigenVecs, final double[] eigenVals) {
		// initialize.
		randomize(eigenVecs);
		// m vectors of length n are refined together; eigenVecs needs m rows of n entries, with n
		// = matrix.length.
		int m = eigenVals.length;
		int n = matrix.length;

		// do length normalization for refe vektors.
		for (int i = 0; i < m; i++) {
			// Start vectors must have unit length, because the convergence test treats plain dot
			// products as cosines.
			eigenVals[i] = normalize(eigenVecs[i]);
		}

		// do iteration until convergence.
		double converging = 0d;
		while (converging < EPSILON) {
			if (Double.isNaN(converging) || Double.isInfinite(converging)) {
				throw new ArithmeticException();
			}
			// copy old vectors.
			double oldVecs[][] = new double[m][n];
			for (int i = 0; i < m; i++) {
				for (int j = 0; j < n; j++) {
					oldVecs[i][j] = eigenVecs[i][j];
					eigenVecs[i][j] = 0.0;
				}
			}
			// multiply the old vectors with the matrix.
			for (int i = 0; i < m; i++) {
				for (int k = 0; k < n; k++) {
					for (int j = 0; j < n; j++) {
						// Computes the transpose of matrix times oldVecs[i]; this equals matrix
						// times oldVecs[i] when matrix is symmetric, as the output of selfprod is.
						eigenVecs[i][j] += matrix[k][j] * oldVecs[i][k];
					}
				}
			}

			// orthogonalize the vectors
			for (int i = 0; i < m; i++) {
				// Each vector is made orthogonal only to the vectors before it, so vector 0
				// settles on the dominant direction and each later one on the next.
				for (int k = 0; k < i; k++) {
					double omega = prod(eigenVecs[k], eigenVecs[i]) / prod(eigenVecs[k], eigenVecs[k]);
					for (int j = 0; j < n; j++) {
						eigenVecs[i][j] = eigenVecs[i][j] - omega * eigenVecs[k][j];
					}
				}

			}
			// and again normalize for next iteration.
			for (int i = 0; i < m; i++) {
				// The norm after one multiplication of a unit vector estimates the size of the
				// matching eigenvalue; these norms are the values handed back.
				eigenVals[i] = normalize(eigenVecs[i]);
			}

			// check whether we are done.
			converging = 1d;
			// Vectors have unit length here, so the dot product is the cosine; the
			// slowest-converging vector decides.
			for (int i = 0; i < m; i++) {
				double cos = Math.abs(prod(eigenVecs[i], oldVecs[i]));
				converging = Math.min(cos, converging);
			}

		}
	}

	/**
	 * Fills every row up to the width of row 0, so every row must be at least that long.
	 */
	public static void randomize(final double matrix[][]) {
		SeededRandom r = new SeededRandom(SEED);
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[0].length; j++) {
				matrix[i][j] = r.nextDouble();
			}
		}
	}

	/**
	 * computes the singular value decomposition of matrix.
	 *
	 * @param matrix
	 *            the input matrix
	 * @param u
	 *            the output singular vectors, one per row
	 * @param eigenVals
	 *            the output singular values
	 */
	private void singularValueDecomposition(final double[][] matrix, final double[][] u, final double[] eigenVals) {
		// going the way over matrix square.
		int n = matrix.length;
		// matrix has one row per pivot, so the square is pivots × pivots rather than nodes ×
		// nodes; with 250 pivots this is a 250×250 eigenproblem for any component size.
		int m = u.length;
		double[][] matrixSquare = new double[n][n];
		selfprod(matrix, /* transposed */matrixSquare);
		// compute eigenVectors of matrix square.
		double[][] matrixSquareEigenVecs = new double[m][n];
		eigenValueDecomposition(matrixSquare, matrixSquareEigenVecs, eigenVals);

		// compute root of eigenVals.
		for (int i = 0; i < u.length; i++) {
			// Eigenvalues of the square are squared singular values; the root turns them back.
			eigenVals[i] = Math.sqrt(eigenVals[i]);
		}
		// compute the U matrix.
		product(matrix, matrixSquareEigenVecs, u);
		// normalize again, as truncation error prevents independence.
		for (int i = 0; i < m; i++) {
			// u needs one row per wanted dimension, each as long as a row of matrix.
			normalize(u[i]);
		}

	}

	/**
	 *
	 * @param matrix1
	 *            an mxn matrix
	 * @param matrix2
	 *            an lxm matrix (transposed!!)
	 * @param result
	 *            a lxn matrix
	 */
	public static void product(final double[][] matrix1, final double[][] matrix2, final double[][] result) {
		// Row i of result is the sum of matrix1's rows weighted by matrix2[i]; matrix2[i] needs
		// matrix1.length entries and each result row needs matrix1[0].length.
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < matrix1[0].length; j++) {
				result[i][j] = 0.0;
				for (int k = 0; k < matrix1.length; k++) {
					result[i][j] = result[i][j] + matrix1[k][j] * matrix2[i][k];
				}
			}
		}
	}

	/**
	 * Runs over vec1's length, so vec2 must be at least as long.
	 */
	private static double prod(final double vec1[], final double vec2[]) {
		double result = 0;
		for (int i = 0; i < vec1.length; i++) {
			result += vec1[i] * vec2[i];
		}
		return result;
	}

	/**
	 * Returns the length before scaling; a zero vector is left unchanged and yields 0.
	 */
	public static double normalize(final double[] vec) {
		double l = Math.sqrt(prod(vec, vec));
		if (l != 0) {
			for (int i = 0; i < vec.length; i++) {
				vec[i] /= l;
			}
		}
		return l;
	}

	/**
	 * calculates the product of m and its transposed,
	 * store it in result.
	 * assumes (m.length=result.length).
	 *
	 * @param m
	 *            input matrix.
	 * @param result
	 *            result-matrix.
	 */
	public static void selfprod(final double[][] m, final double[][] result) {
		int numCols = m.length;
		int numRows = m[0].length;
		for (int i = 0; i < numCols; i++) {
			// Only j <= i is computed, because the result is symmetric; e.g. rows (1, 2) and (3,
			// 4) give 11, stored at both [0][1] and [1][0].
			for (int j = 0; j <= i; j++) {
				double sum = 0;
				for (int k = 0; k < numRows; k++) {
					sum += m[i][k] * m[j][k];
				}
				result[i][j] = sum;
				result[j][i] = sum;
			}
		}
	}

	/**
	 * Performs a fast MDS layout.
	 * 
	 * @param graph
	 *            the graph to be layouted
	 */
	public final double[][] mdsLayout(final LayoutGraph graph) {
		return mdsLayout(graph, uniformStrategy());
	}

	public final double[][] mdsLayout(final LayoutGraph graph, final double initialEdgeLength) {
		return mdsLayout(graph, uniformStrategy(initialEdgeLength));
	}

	/**
	 * Performs a fast MDS layout where the edge costs are read from a weighted {@link AttributeInterface} over the graph's edge set.
	 * 
	 * @param graph
	 *            the graph to be layouted
	 * @param edgeAttributes
	 *            the attribute to access the lengths of edges
	 */
	public final double[][] mdsLayout(final LayoutGraph graph, final AttributeInterface<Edge> edgeAttributes) {
		return mdsLayout(graph, Helper4Layouts.getCostsFromAttr(graph.getEdgeArray(), edgeAttributes));
	}

	public final double[][] mdsLayout(final LayoutGraph graph, final double[] edgeCosts) {
		return mdsLayout(graph, costAttributeStrategy(edgeCosts));
	}

	private double[][] mdsLayout(final LayoutGraph graph, final EdgeCostStrategy edgeCostStrategy) {
		// Rows are indexed by each node's index(); nodes in one-node components keep the initial (0,
		// 0).
		double[][] newPositions = new double[graph.nodeCount()][DIMENSION_COUNT];

		// Each component is laid out on its own around the origin, all into the shared array.
		NodeList[] comps = GraphConnectivity.connectedComponents(graph);

		for (final NodeList component : comps) {
			mdsLayout(graph, component, edgeCostStrategy, newPositions);
		}
		return newPositions;
	}

	/**
	 * Perfoms a fast MDS layout for the given components though where node positions are satisfied according to the components' inner structure.
	 * 
	 * @param graph
	 *            the graph to be layouted
	 * @param components
	 *            the components of the graph
	 */
	public final double[][] mdsLayout(final LayoutGraph graph, final NodeList[] components) {

		double[][] newPositions = new double[graph.nodeCount()][DIMENSION_COUNT];

		final EdgeCostStrategy edgeCostStrategy = uniformStrategy();
		for (final NodeList component : components) {
			mdsLayout(graph, component, edgeCostStrategy, newPositions);
		}
		return newPositions;

	}

	/**
	 * positions the {@code component} of the given {@code graph} at the given graph's node centers.
	 * 
	 * @param graph
	 *            the graph to be layouted
	 * @param component
	 *            the component of the graph
	 * @param edgeCostStrategy
	 *            the cost function which associates an edge cost with edges
	 * @param coords
	 *            the new position map
	 */
	private void mdsLayout(final LayoutGraph graph, final NodeList component, final EdgeCostStrategy edgeCostStrategy, double[][] coords) {
		// A single node keeps whatever coords already holds for it.
		if (component.size() <= 1) {
			return;
		}

		Node startNode;

		// A component forming a path is placed along a line by doPathLayout; every other component
		// goes through pivot MDS.
		if ((startNode = getRootedPath(graph, component)) != null) {
			doPathLayout(startNode, edgeCostStrategy, coords);
		} else {
			PivotDistanceMatrix d = getPivotDistanceMatrix(graph, component, edgeCostStrategy, m_numberOfPivots);
			pivotMDS(graph, component, d.getDistanceMatrix(), coords);
		}
	}

	/**
	 * computes the pivoteMDS layout of {@code component} from the distance matrix {@code d} and changes the node positions of {@code component}.
	 * 
	 * @param graph
	 *            the graph to be layouted
	 * @param component
	 *            the component of the graph
	 * @param d
	 *            the distance matrix with respect to the pivots
	 */
	public void pivotMDS(final LayoutGraph graph, final NodeList component, double[][] d, double[][] coords) {
		// The pivot matrix has a column for every graph node; only the component's columns are
		// kept, in component iteration order.
		if (d.length > 0) { // restrict the matrix columns to the nodes of the component
			d = resizePivotDistanceMatrix(d, component);
		}
		// Squares and double-centers the copy in place.
		centerPivotMatrix(d);

		// One row per output dimension, one column per component node.
		double[][] u = new double[coords[0].length][component.size()];
		double[] eigenVals = new double[coords[0].length];
		singularValueDecomposition(d, u, eigenVals);

		// Each axis is the unit row u[i] scaled by the square root of its entry in eigenVals, so
		// axes with larger values spread further.
		for (int i = 0; i < u.length; i++) {
			eigenVals[i] = Math.sqrt(eigenVals[i]);
			for (int j = 0; j < u[0].length; j++) {
				u[i][j] = u[i][j] * eigenVals[i];
			}
		}

		int localNodeIndex = 0;

		// localNodeIndex must follow the same iteration order as resizePivotDistanceMatrix, so
		// that column j of u belongs to the j-th node.
		for (NodeCursor nc = component.nodes(); nc.ok(); nc.next(), localNodeIndex++) {
			Node curNode = nc.node();

			for (int i = 0; i < coords[0].length; i++)
				coords[curNode.index()][i] = u[i][localNodeIndex];
		}
	}

	/**
	 * centers the pivot matrix, i.e. squares the entries and double-centers them
	 *
	 * @param matrix
	 *            the matrix to be centered
	 */
	public static void centerPivotMatrix(final double[][] matrix) {
		// Rows are pivots and columns are nodes. All row means of the squares are taken before any
		// entry is overwritten below.
		int pivots = matrix.length;
		int components = matrix[0].length;

		double rowMeanSum = 0;

		double rowMeans[] = new double[pivots];

		for (int i = 0; i < pivots; i++) {
			double mean = 0;
			for (int j = 0; j < components; j++) {
				mean += matrix[i][j] * matrix[i][j];
			}
			rowMeanSum += mean;
			rowMeans[i] = mean / (double) components;
		}

		double totalMean = rowMeanSum / (double) (components * pivots);

		// E.g. [[0,2],[2,0]] squares to [[0,4],[4,0]] with row means 2 and total mean 2; each
		// column mean is also 2, giving [[1,-1],[-1,1]].
		for (int i = 0; i < components; i++) {
			double mean = 0;
			for (int j = 0; j < pivots; j++) {
				// Each entry is read once, before it is overwritten, so every square comes from
				// the original distance.
				double d = matrix[j][i];
				d = d * d;
				matrix[j][i] = d + totalMean - rowMeans[j];
				mean += d;
			}
			mean /= pivots;
			for (int j = 0; j < pivots; j++) {
				matrix[j][i] = FACTOR * (matrix[j][i] - mean);
			}

		}
	}

	/**
	 * 
	 * when the number of pivots is greater than the number of nodes, we can't use a distance matrix of this size. In this case, we resize according to the component's size and map the actual indexes of the nodes to the resized distance matrix' indexes
	 * 
	 * 
	 * @param m
	 *            the distance matrix which is to be modified
	 * @param component
	 *            the component
	 * @return a modified matrix which is appropriately resized
	 */
	public static double[][] resizePivotDistanceMatrix(final double[][] m, final NodeList component) {
		// Column localNodeIndex of the result is column curNode.index() of m; all rows of m are kept.
		int localNodeIndex = 0;
		final double[][] ret = new double[m.length][component.size()];
		for (NodeCursor nc = component.nodes(); nc.ok(); nc.next(), localNodeIndex++) {
			Node curNode = nc.node();
			int index = curNode.index();
			for (int k = 0; k < m.length; k++) {
				ret[k][localNodeIndex] = m[k][index];
			}
		}
		return ret;

	}

	/**
	 * builds the distance matrix from (#pivots X #nodes) from d(pivot,node) with dim={@code maxPivots} x {@code component.size()}
	 * 
	 * @param graph
	 *            the graph for which the pivot distance is to be computed
	 * @param component
	 *            the component of the graph
	 * @param edgeCosts
	 *            the lengths of the edges in the order of the edges of the graph
	 * @param desiredPivotCount
	 *            the desired number of pivots
	 * @return the pivot distance matrix
	 */
	public PivotDistanceMatrix getPivotDistanceMatrix(final LayoutGraph graph, final NodeList component, final double[] edgeCosts,
			int desiredPivotCount) {

		// The pivot count is capped at the component size, so matrix has at most component.size()
		// rows but always graph.nodeCount() columns.
		int pivotCount = desiredPivotCount;
		if (pivotCount > component.size()) {
			pivotCount = component.size();
		}
		NodeCursor iter = component.nodes();
		int nodeCount = graph.nodeCount();
		double[][] matrix = new double[pivotCount][nodeCount];
		HashMap<Node, Integer> m_pivotnode2IndexMap = new HashMap<Node, Integer>();
		int[] successivePivotsIndices = new int[pivotCount];

		Node nextNode = component.lastNode();
		int nextIndex = nextNode.index();

		double[] pivotMinDistances = new double[nodeCount];
		Arrays.fill(pivotMinDistances, Double.MAX_VALUE);

		// test whether all cost values are non-negative:
		boolean allEdgeCostsAreNonNegative = true;
		// Checked once for all pivots; a single negative cost sends every pivot's search through
		// ShortestPaths.computeDistancesArbitraryCosts instead of ShortestPaths.computeDistances.
		for (double edgeCost : edgeCosts) {
			if (edgeCost < 0) {
				allEdgeCostsAreNonNegative = false;
				break;
			}
		}

		// Max-min selection: once a pivot's distances are known, the next pivot is the component
		// node whose smallest distance to any chosen pivot is largest.
		for (int i = 0; i < pivotCount; i++) {
			successivePivotsIndices[i] = nextIndex;
			m_pivotnode2IndexMap.put(nextNode, i);

			if (allEdgeCostsAreNonNegative) {
				ShortestPaths.computeDistances(graph, nextNode, false, edgeCosts, matrix[i]);
			} else {
				ShortestPaths.computeDistancesArbitraryCosts(graph, nextNode, false, edgeCosts, matrix[i]);
			}

			// The new pivot's minimum becomes 0 and serves as the baseline; a node replaces
			// nextNode only with a strictly larger minimum, so ties keep the earlier node.
			pivotMinDistances[nextIndex] = 0;
			for (; iter.ok(); iter.next()) {
				int index = iter.node().index();
				pivotMinDistances[index] = Math.min(pivotMinDistances[index], matrix[i][index]);
				if (pivotMinDistances[index] > pivotMinDistances[nextIndex]) {
					nextNode = iter.node();
					nextIndex = index;
				}

			}
			// The scan loop has no initializer, so iter has to be rewound here for the next pivot
			// to see the whole component.
			iter.toFirst();
		}

		return new PivotDistanceMatrix(successivePivotsIndices, matrix, m_pivotnode2IndexMap);
	}

	/**
	 * builds the distance matrix from (#pivots X #nodes) from d(pivot,node) with dim={@code maxPivots} x {@code component.size()}
	 * 
	 * @param graph
	 *            the graph for which the pivot distance is to be computed
	 * @param component
	 *            the component of the graph
	 * @param edgeCostStrategy
	 *            the cost function which associates an edge cost with edges
	 * @param desiredPivotCount
	 *            the desired number of pivots
	 * @return the pivot distance matrix
	 */
	private PivotDistanceMatrix getPivotDistanceMatrix(final LayoutGraph graph, final NodeList component, final EdgeCostStrategy edgeCostStrategy,
			int desiredPivotCount) {

		int pivotCount = desiredPivotCount;
		if (pivotCount > component.size()) {
			pivotCount = component.size();
		}
		NodeCursor iter = component.nodes();
		int nodeCount = graph.nodeCount();
		double[][] matrix = new double[pivotCount][nodeCount];
		HashMap<Node, Integer> m_pivotnode2IndexMap = new HashMap<Node, Integer>();
		int[] successivePivotsIndices = new int[pivotCount];

		Node nextNode = component.lastNode();
		int nextIndex = nextNode.index();

		double[] pivotMinDistances = new double[nodeCount];
		Arrays.fill(pivotMinDistances, Double.MAX_VALUE);

		for (int i = 0; i < pivotCount; i++) {
			successivePivotsIndices[i] = nextIndex;
			m_pivotnode2IndexMap.put(nextNode, i);

			// The boolean returned by sssp is not used here.
			edgeCostStrategy.sssp(graph, nextNode, false, matrix[i]);

			pivotMinDistances[nextIndex] = 0;
			for (; iter.ok(); iter.next()) {
				int index = iter.node().index();
				pivotMinDistances[index] = Math.min(pivotMinDistances[index], matrix[i][index]);
				if (pivotMinDistances[index] > pivotMinDistances[nextIndex]) {
					nextNode = iter.node();
					nextIndex = index;
				}

			}
			iter.toFirst();
		}

		return new PivotDistanceMatrix(successivePivotsIndices, matrix, m_pivotnode2IndexMap);
	}

	/**
	 * Lays out the specified rooted path according to the respective sublength specified in the given cost array.
	 * 
	 * @param rootNode
	 *            the root node of the rooted path
	 * @param edgeCosts
	 *            the lengths of the edges in the order of the edges of the graph to be layouted
	 * @param coords
	 *            the output array of the position of the node. First positions codes the node local ID, 2nd dimension the [0]-X and [1]-Y coordinate
	 */
	public double[][] doPathLayout(final Node rootNode, final double[] edgeCosts, double[][] coords) {
		// The walk ends when no edge from curNode.edges() leads outside visited, which leaves curNode
		// already in visited. Started at an end of a path, each step has at most one unvisited
		// choice, so every node is placed once.
		HashSet<Node> visited = new HashSet<Node>();
		Node curNode = rootNode;

		P2D nextPos = new P2D(0, 0);
		Random rnd = new Random(SEED);
		do {
			visited.add(curNode);

			// The position is written before stepping, so the root sits at (0, 0) and each later
			// node is offset by the cost of the edge used to reach it.
			coords[curNode.index()][0] = nextPos.getX();
			coords[curNode.index()][1] = nextPos.getY();

			for (EdgeCursor ndc = curNode.edges(); ndc.ok(); ndc.next()) {
				Node tmp = ndc.edge().opposite(curNode);
				if (visited.contains(tmp)) {
					continue;
				} else {
					curNode = tmp;
					updatePathPosition(nextPos, edgeCosts[ndc.edge().index()], rnd);
					break;
				}
			}
		} while (!visited.contains(curNode));

		return coords;
	}

	/**
	 * Lays out the specified rooted path according to the edge costs of the given strategy.
	 * 
	 * @param rootNode
	 *            the root node of the rooted path
	 * @param edgeCostStrategy
	 *            the cost function which associates an edge cost with edges
	 * @param coords
	 *            the output array of the position of the node. First positions codes the node local ID, 2nd dimension the [0]-X and [1]-Y coordinate
	 */
	private double[][] doPathLayout(final Node rootNode, final EdgeCostStrategy edgeCostStrategy, double[][] coords) {
		HashSet<Node> visited = new HashSet<Node>();
		Node curNode = rootNode;

		P2D nextPos = new P2D(0, 0);
		// Seeded with SEED, so RADIAL_STRESS_STYLE gives the same offsets on every call.
		Random rnd = new Random(SEED);
		do {
			visited.add(curNode);

			coords[curNode.index()][0] = nextPos.getX();
			coords[curNode.index()][1] = nextPos.getY();

			for (EdgeCursor ndc = curNode.edges(); ndc.ok(); ndc.next()) {
				Node tmp = ndc.edge().opposite(curNode);
				if (visited.contains(tmp)) {
					continue;
				} else {
					curNode = tmp;
					updatePathPosition(nextPos, edgeCostStrategy.getEdgeCost(ndc.edge()), rnd);
					break;
				}
			}
		} while (!visited.contains(curNode));

		return coords;
	}

	/**
	 * HORIZONTAL and VERTICAL keep the path on one axis; RADIAL_STRESS_STYLE adds a random y
	 * offset in [0, edgeLength).
	 */
	private void updatePathPosition(final P2D nextPos, final double edgeLength, Random rnd) {
		switch (m_pathLayoutStyle) {
		case HORIZONTAL:
			nextPos.moveBy(edgeLength, 0);
			break;
		case VERTICAL:
			nextPos.moveBy(0, edgeLength);
			break;
		case DIAGONAL_UPWARD:
			// y decreases by the same amount that x increases.
			nextPos.moveBy(edgeLength / SQRT_2, -1 * (edgeLength / SQRT_2));
			break;
		case DIAGONAL_DOWNWARD:
			nextPos.moveBy(edgeLength / SQRT_2, edgeLength / SQRT_2);
			break;
		case RADIAL_STRESS_STYLE:
			nextPos.moveBy(edgeLength, rnd.nextDouble() * edgeLength);
			break;
		}
	}

	/**
	 * Lays out the specified rooted path according to the respective sublength specified in the given cost array.
	 * 
	 * @param graph
	 *            the graph to be layouted
	 * @param pathRoot
	 *            the root node of the rooted path
	 * @param edgeCosts
	 *            the lengths of the edges in the order of the edges from the graph to be layouted
	 * @see #getRootedPath(LayoutGraph, NodeList)
	 */
	public static void doPathLayout(final LayoutGraph graph, final Node pathRoot, final double[] edgeCosts) {
		// Writes centers straight into graph along y = 0 and does not use the path layout style.
		HashSet<Node> visited = new HashSet<Node>();
		Node curNode = pathRoot;

		double nextX = 0;
		do {
			visited.add(curNode);
			graph.setCenter(curNode, nextX, 0);
			for (EdgeCursor ndc = curNode.edges(); ndc.ok(); ndc.next()) {
				Node tmp = ndc.edge().opposite(curNode);
				if (visited.contains(tmp)) {
					continue;
				} else {
					curNode = tmp;
					nextX += edgeCosts[ndc.edge().index()];
					break;
				}
			}
		} while (!visited.contains(curNode));

	}

	/**
	 * This method tests, if the {@code component} is a rooted path with maximal one leaf. If the {@code component} yields no rooted path, the return is {@code null}
	 * 
	 * @param graph
	 *            the graph to be layouted
	 * @param component
	 *            the component of the graph
	 */
	public static Node getRootedPath(final LayoutGraph graph, final NodeList component) {
		// A node with exactly one distinct neighbour marks an end of the path; the last such node
		// in component order is returned.
		Node rootNode = null;
		HashSet<Node> neighbors = new HashSet<Node>();
		for (NodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
			Node curNode = nc.node();

			for (NodeCursor ndc = curNode.neighbors(); ndc.ok(); ndc.next()) {
				Node tmp = ndc.node();
				// Loops back to curNode are not counted, and the set counts each neighbour once,
				// however many edges lead to it.
				if (tmp != curNode) {
					neighbors.add(tmp);
					if (neighbors.size() > 2) {
						// more than two neighbours: no path, exit greedily
						return null;
					} // otherwise count after loop
				}

			}

			// If no node has exactly one neighbour, as in a cycle, rootNode stays null.
			if (neighbors.size() == 1) {
				rootNode = curNode;

			}
			neighbors.clear();
		}
		return rootNode;
	}

	/**
	 * getEdgeCost must agree with the costs sssp uses, so that path layouts and MDS distances use
	 * the same lengths.
	 */
	private interface EdgeCostStrategy {
		boolean sssp(LayoutGraph graph, Node startingNode, boolean reverseDirection, double[] result);

		double getEdgeCost(final Edge edge);
	}

	/**
	 * Representation of the pivot distance matrix. Contains the distances of the pivot nodes towards all other nodes in the graph. The nodes are stored in distance matrix according to pair {@code successivePivotsIndices[i], distanceMatrix[i]} where
	 * {@code i=0..successivePivotsIndices.length-1}
	 * 
	 */
	public final class PivotDistanceMatrix {

		/**
		 * Row i holds the distances from pivot successivePivotsIndices[i] and has a column for
		 * every graph node, not only for the component's nodes.
		 */
		private final double[][] m_distanceMatrix;

		private final int[] m_successivePivotIndices;

		private final HashMap<Node, Integer> m_pivotnode2IndexMap;

		/**
		 * Non-static inner class, built only by getPivotDistanceMatrix on an MDSCore instance; the
		 * arrays and the map are kept as given.
		 */
		private PivotDistanceMatrix(final int[] successivePivotsIndices, final double[][] distances, HashMap<Node, Integer> pivotnode2IndexMap) {
			m_successivePivotIndices = successivePivotsIndices;
			m_distanceMatrix = distances;
			m_pivotnode2IndexMap = pivotnode2IndexMap;
		}

		/**
		 * Returns a mapping of pivot nodes to the respective row in the distance matrix.
		 * 
		 * @return a mapping of pivot nodes to the respective row in the distance matrix
		 */
		public HashMap<Node, Integer> getPivoteNode2IndexMap() {
			return m_pivotnode2IndexMap;
		}

		/**
		 * Returns the ordered distance matrix. According to {@link #getPivoteNode2IndexMap} the distance of pivot {@code p} is stored in {@code mapFromPivotNode2Index(p)}.
		 * 
		 * @return the distance matrix
		 */
		public double[][] getDistanceMatrix() {
			return m_distanceMatrix;
		}

		public int[] getSuccPivotsIndices() {
			return m_successivePivotIndices;
		}
	}
}
