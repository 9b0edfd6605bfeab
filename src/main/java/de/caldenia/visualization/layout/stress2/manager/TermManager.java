/*
 * Builds the stress terms for a stress-majorization layout from distance and weight matrices, and
 * offers the matrix builders as public helpers. initTerms takes each term object in sorted order,
 * builds a distance matrix for its distance type and a weight matrix for its weight type,
 * constructs the matching term, and maps it to its per-iteration stabilities. The static
 * m_shortestPathMatrix cache is shared across these steps. The MAX, MEAN, LINE_SUM and
 * ECCENTRICITY_ROW_AVERAGE weights and the RADIAL distance read that cache instead of their own
 * inputs, so a SHORTEST_PATH term must be built before them in the sorted order. clear() empties
 * the cache at the end of each initTerms call.
 */
package de.caldenia.visualization.layout.stress2.manager;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress2.StressMajorization;
import de.caldenia.visualization.layout.stress2.terms.AbstractTerm;
import de.caldenia.visualization.layout.stress2.terms.AllNodePairsStressTerm;
import de.caldenia.visualization.layout.stress2.terms.EdgeStressTerm;
import de.caldenia.visualization.layout.stress2.terms.NodeToItsInitialPositionStressTerm;
import de.caldenia.visualization.layout.stress2.terms.NodeToReferencePositionStressTerm;
import de.caldenia.visualization.layout.stress2.terms.QualityStressTerm;
import de.caldenia.visualization.layout.stress2.terms.RadialTerm;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;

public final class TermManager {

	private static final String NEGATIVE_CYCLE_EXCEPTION = "The graph includes a negative cost circle";

	/**
	 * Public exponent; createWeightedLaplacian uses it to turn hop distances into weights of
	 * 1/d^2.
	 */
	public static final int FACTOR = 2;

	private static final int UNIFORM_WEIGHT = 1;

	/**
	 * Value written onto the diagonal by createAnchoredDistanceMatrix; off-diagonal entries keep
	 * Java's default 0.
	 */
	private static final int ANCHORED_DISTANCE = 0;

	/**
	 * Chooses the branch in getWeight. Only UNIFORM and LOCALIZED give full matrices; every other
	 * type fills just the diagonal with one value per node.
	 */
	public static enum WEIGHT_TYPE {
		UNIFORM, LOCALIZED, DEGREE, SHORTEST_DISTANCE_TO_INCIDENT_CHANGE, MAX, MEAN, LINE_SUM, ECCENTRICITY_ROW_AVERAGE
	};

	/**
	 * Chooses the branch in getDistanceMatrix. ANCHORED and RADIAL give matrices whose only set
	 * entries are on the diagonal.
	 */
	public static enum DISTANCE_TYPE {
		SHORTEST_PATH, EUCLIDEAN_DISTANCES, ANCHORED, RADIAL
	};

	public static enum STRESS_TYPE {
		QUALITY, NODE_TO_INITIAL_POSITION, NODE_TO_REFERENCE_POSITION, ALL_NODE_PAIRS, EDGES, POST_MOVEMENT, RADIAL
	};

	/**
	 * Holds the shortest-path matrix once a SHORTEST_PATH distance has been requested, and stays
	 * set until clear() runs. It is static, so every caller of this class shares it.
	 */
	private static double[][] m_shortestPathMatrix;

	private TermManager() {

	}

	/**
	 * Sorts the list returned by sm in place, so term objects are processed in their natural
	 * order. The returned HashMap does not keep that order. Each term is keyed to the stability
	 * array that its object yields for sm's iteration count.
	 */
	public static HashMap<AbstractTerm, double[]> initTerms(final StressMajorization sm) {
		final int numOfIter = sm.getNumOfIter();
		final List<StressTermObject> myObjectList = sm.getTermObjects();
		final NodeList[] ccs = sm.getConnectedComponents();
		Collections.sort(myObjectList);

		final HashMap<AbstractTerm, double[]> terms = new HashMap<AbstractTerm, double[]>(myObjectList.size());
		double[][] distances;
		double[][] weights;

		for (final StressTermObject sto : myObjectList) {

			distances = getDistanceMatrix(sto.getDistanceType(), sm);
			weights = getWeight(sto.getWeightType(), distances, sto.getFactor(), sm);
			terms.put(getStressTerm(sto.getStressType(), distances, weights, ccs, sm), sto.getStabilities(numOfIter));
		}
		// Drops the cached shortest paths, so the next call recomputes them for whatever graph sm
		// then holds instead of reusing a stale matrix.
		clear();
		return terms;
	}

	private static void clear() {
		m_shortestPathMatrix = null;
	}

	public static void initTerms4givenMatrices(final StressMajorization sm, final LayoutGraph graph, final double[][] distanceMatrix,
			final double[][] weightMatrix, final int numOfIter) {
		initTerms4givenMatrices(sm, graph, distanceMatrix, weightMatrix, numOfIter, 0d);
	}

	/**
	 * Replaces sm's terms with one QualityStressTerm over a single component that holds all nodes.
	 * The start configuration is read from the graph's current layout, and sm is given that layout
	 * first.
	 */
	public static void initTerms4givenMatrices(final StressMajorization sm, final LayoutGraph graph, final double[][] distanceMatrix,
			final double[][] weightMatrix, final int numOfIter, final double stability) {

		// A stability of 0 skips the fill and leaves Java's default zeros, so numOfIter zeros
		// result either way.
		final double[] stab = new double[numOfIter];
		if (stability != 0)
			Arrays.fill(stab, stability);
		final Node[] nodes = graph.getNodeArray();

		final Point2D.Double[] startConfiguration = Helper4Layouts.getLayout(graph, nodes);
		sm.setLayout(startConfiguration);
		final HashMap<AbstractTerm, double[]> terms = new HashMap<AbstractTerm, double[]>();

		terms.put(
				new QualityStressTerm(startConfiguration, nodes, distanceMatrix, weightMatrix, new NodeList[] { new NodeList(
						nodes) }), stab);
		sm.setTerms(terms);
	}

	/**
	 * Looks both matrices up by id in the network's dyad attribute manager and casts each to
	 * DyadAttribute, which throws ClassCastException for any other attribute kind. Stability
	 * defaults to 0.
	 */
	public static void initTerms4givenMatricesfinal(final StressMajorization sm, final Network network, final String distanceMatrixId,
			final String weightMatrixId, final int numOfIter) {
		final AttributeStructureManager dam = network.getDyadAttributeManager();
		initTerms4givenMatrices(sm, network.getGraph2D(), ((DyadAttribute) dam.getAttribute(distanceMatrixId)).getDoubleMatrix(),
				((DyadAttribute) dam.getAttribute(weightMatrixId)).getDoubleMatrix(), numOfIter);
	}

	/**
	 * Only LOCALIZED uses distanceMatrix. The MAX, MEAN, LINE_SUM and ECCENTRICITY_ROW_AVERAGE
	 * branches derive localized weights from the cached shortest-path matrix, with factor as the
	 * exponent, and then reduce them to one diagonal value per node. A type with no case gives
	 * null.
	 */
	private static double[][] getWeight(final TermManager.WEIGHT_TYPE weightType, final double[][] distanceMatrix, final double factor,
			final StressMajorization sm) {
		final LayoutGraph graph = sm.getGraph();
		switch (weightType) {
		case UNIFORM:
			return createUniformWeights(graph.nodeCount());
		case LOCALIZED:
			return createLocalizedWeights(distanceMatrix, factor);
		case DEGREE:
			return createDegreeWeights(graph.nodeCount(), graph.getNodeArray());
		case SHORTEST_DISTANCE_TO_INCIDENT_CHANGE:
			return createIncidentWeights(graph, sm.getIncidentChanges());
		case MAX:
			return createMaxRowWeights(sm.getConnectedComponents(), createLocalizedWeights(m_shortestPathMatrix, factor), graph.nodeCount());
		case MEAN:
			return createMeanWeightsForSymMatrix(sm.getConnectedComponents(), createLocalizedWeights(m_shortestPathMatrix, factor),
					graph.nodeCount());
		case LINE_SUM:
			return createLineSumWeights(sm.getConnectedComponents(), createLocalizedWeights(m_shortestPathMatrix, factor), graph.nodeCount());
		case ECCENTRICITY_ROW_AVERAGE:
			return createEccentricityRowAverageWeights(sm.getConnectedComponents(), createLocalizedWeights(m_shortestPathMatrix, factor),
					sm.getCosts(), graph.nodeCount());
		default:
			return (double[][]) null;
		}
	}

	/**
	 * Sets each node's diagonal entry to (eccentricity / mean edge cost) * (sum of weights to
	 * reachable nodes / component size). Eccentricity starts at 1, so it is never below 1.
	 * Example: a 3-node path with unit costs and weights 1/d^2 gives the middle node 1*(1+1)/3 ≈
	 * 0.667 and an end node 2*(1+0.25)/3 ≈ 0.833. Singleton components are skipped and keep 0.
	 */
	private static double[][] createEccentricityRowAverageWeights(final NodeList[] ccs, final double[][] weights, final double[] costs,
			final int dim) {
		final double[][] matrix = new double[dim][dim];
		for (final NodeList cc : ccs) {
			if (cc.size() == 1)
				continue;

			double averageCost = 0;
			// The mean runs over every cost in the graph, not just this component's, so each
			// component sees the same value.
			for (final double c : costs) {
				averageCost += c;
			}
			final double averageCostness = averageCost / costs.length;
			final NodeCursor outerRow = cc.nodes();
			while (outerRow.ok()) {
				double rowSum = 0;
				double eccentricity = 1;
				final int outerIndex = outerRow.node().index();
				final NodeCursor innerRow = cc.nodes();
				while (innerRow.ok()) {
					final int innerIndex = innerRow.node().index();
					if (m_shortestPathMatrix[outerIndex][innerIndex] != Double.POSITIVE_INFINITY) {
						eccentricity = Math.max(eccentricity, m_shortestPathMatrix[outerIndex][innerIndex]);
						rowSum += weights[outerIndex][innerIndex];
					}
					innerRow.next();
				}
				matrix[outerIndex][outerIndex] = (eccentricity / averageCostness) * (rowSum / cc.size());
				outerRow.next();
			}
		}
		return matrix;
	}

	/**
	 * Sets each node's diagonal entry to its largest weight towards any node reachable by a finite
	 * shortest path, starting from 0. With localized weights this is the weight of the nearest
	 * node; a closest distance of 2 with exponent 2 gives 0.25.
	 */
	private static double[][] createMaxRowWeights(final NodeList[] ccs, final double[][] weights, final int dim) {
		final double[][] matrix = new double[dim][dim];
		for (final NodeList cc : ccs) {
			if (cc.size() == 1)
				continue;
			final NodeCursor outerRow = cc.nodes();

			while (outerRow.ok()) {
				double max = 0;
				final int outerIndex = outerRow.node().index();
				final NodeCursor innerRow = cc.nodes();
				while (innerRow.ok()) {
					final int innerIndex = innerRow.node().index();
					if (m_shortestPathMatrix[outerIndex][innerIndex] != Double.POSITIVE_INFINITY)
						max = Math.max(max, weights[outerIndex][innerIndex]);
					innerRow.next();
				}
				matrix[outerIndex][outerIndex] = max;
				outerRow.next();
			}
		}
		return matrix;
	}

	/**
	 * Sets each node's diagonal entry to the sum of its weights towards every node of its
	 * component. There is no reachability check, and the self entry is included; localized weights
	 * built from a zero self-distance store 0 there.
	 */
	public static double[][] createLineSumWeights(final NodeList[] ccs, final double[][] weights, final int dim) {
		final double[][] matrix = new double[dim][dim];
		for (final NodeList cc : ccs) {
			if (cc.size() == 1)
				continue;
			final NodeCursor outerRow = cc.nodes();

			while (outerRow.ok()) {
				double sum = 0;
				final int outerIndex = outerRow.node().index();
				final NodeCursor innerRow = cc.nodes();
				while (innerRow.ok()) {
					sum += weights[outerIndex][innerRow.node().index()];

					innerRow.next();
				}
				matrix[outerIndex][outerIndex] = sum;
				outerRow.next();
			}
		}
		return matrix;
	}

	/**
	 * Gives every node of a component the same diagonal value, the sum of weights over all ordered
	 * distinct pairs divided by the component size. Only pairs after the current node in cursor
	 * order are added. Example: a 3-node path with pair weights 1, 1 and 0.25 sums to 2.25 here,
	 * and 2.25*2/3 = 1.5.
	 */
	public static double[][] createMeanWeightsForSymMatrix(final NodeList[] ccs, final double[][] weights, final int dim) {
		final double[][] matrix = new double[dim][dim];

		for (final NodeList cc : ccs) {
			if (cc.size() == 1)
				continue;
			double sum = 0;
			final NodeCursor cursor = cc.nodes();
			while (cursor.ok()) {

				final Node current = cursor.node();

				final NodeCursor innerCursor = cc.nodes();
				// forward to current
				while (innerCursor.ok() && !innerCursor.node().equals(current)) {
					innerCursor.next();
				}
				// Steps past the current node itself, so the self weight is never added.
				innerCursor.next();

				while (innerCursor.ok()) {
					sum += weights[current.index()][innerCursor.node().index()];

					innerCursor.next();
				}
				cursor.next();
			}

			// only the upper triangle was summed, so every pair counts twice
			sum = sum * (2. / cursor.size());

			// The outer cursor is exhausted at this point; toFirst rewinds it so the shared value
			// can be written for each member.
			for (cursor.toFirst(); cursor.ok(); cursor.next()) {
				final int index = cursor.node().index();
				matrix[index][index] = sum;
			}
		}
		return matrix;
	}

	/**
	 * Gives the same result as createMeanWeightsForSymMatrix on symmetric weights, but visits both
	 * orders of each pair. It also handles non-symmetric input: the 3-node path example sums 4.5
	 * and divides by 3 to get 1.5.
	 */
	public static double[][] createMeanWeights(final NodeList[] ccs, final double[][] weights, final int dim) {
		final double[][] matrix = new double[dim][dim];

		for (final NodeList cc : ccs) {
			if (cc.size() == 1)
				continue;
			double sum = 0;
			final NodeCursor cursor = cc.nodes();
			while (cursor.ok()) {
				final Node current = cursor.node();

				final NodeCursor innerCursor = cc.nodes();
				while (innerCursor.ok()) {
					final Node innerNode = innerCursor.node();
					if (!innerNode.equals(current)) {
						sum += weights[current.index()][innerNode.index()];
					}
					innerCursor.next();
				}

				cursor.next();
			}

			sum = sum * (1. / cursor.size());

			for (cursor.toFirst(); cursor.ok(); cursor.next()) {
				final int index = cursor.node().index();
				matrix[index][index] = sum;
			}
		}
		return matrix;
	}

	/**
	 * The diagonal entry is 1 plus the hop distance to the nearest node whose boolean attribute is
	 * true, so such nodes themselves get 1. A node two hops away from the nearest one gets 3. If
	 * no node is flagged, minDist stays Double.MAX_VALUE, and adding 1 leaves it unchanged.
	 */
	public static double[][] createIncidentWeights(final LayoutGraph g, final AttributeInterface<Node> incidentChangeAtt) {

		// hashset of incident change nodes for fast access
		final HashSet<Node> incidentChange = new HashSet<Node>();
		for (final Node node : incidentChangeAtt.getAllItems()) {
			if (incidentChangeAtt.getBool(node))
				incidentChange.add(node);
		}

		final double[][] matrix = new double[g.nodeCount()][g.nodeCount()];

		// One buffer holds the hop distances of the node currently processed and is reused for
		// each node.
		final double[] distances = new double[g.nodeCount()]; // current row
		Node current;
		int index;
		final NodeCursor cursor = g.nodes();
		while (cursor.ok()) {
			current = cursor.node();
			index = current.index();

			if (incidentChange.contains(current)) {
				matrix[index][index] = 1.;
				cursor.next();
				continue;
			}

			// get row
			ShortestPaths.uniform(g, current, false, distances);
			// find incident change node with shortest distance
			double minDist = Double.MAX_VALUE;
			for (final Node myNode : incidentChange) {
				minDist = Math.min(minDist, distances[myNode.index()]);
			}
			matrix[index][index] = minDist + 1;

			cursor.next();
		}

		return matrix;
	}

	/**
	 * Requires nodes.length to be no greater than numberOfNodes. Entries past nodes.length keep 0.
	 */
	public static double[][] createDegreeWeights(final int numberOfNodes, final Node[] nodes) {
		final double[][] matrix = new double[numberOfNodes][numberOfNodes];
		for (int i = 0; i < nodes.length; i++) {
			// Diagonal entry i comes from nodes[i].degree(), so array position must equal node index.
			matrix[i][i] = nodes[i].degree();
		}
		return matrix;
	}

	/**
	 * Reads only the lower triangle and mirrors it, so input is treated as symmetric. Each weight
	 * is 1/d^exponent; for example d = 2 with exponent 2 gives 0.25. A zero distance yields an
	 * infinite weight, which is skipped and stays 0. An infinite distance yields 0 naturally.
	 */
	public static double[][] createLocalizedWeights(final double[][] matrix, final double exponent) {
		final int len = matrix.length;
		final double[][] weights = new double[len][len];
		double weight;
		for (int row = len - 1; row >= 0; row--) {
			for (int col = row; col >= 0; col--) {
				weight = 1 / Math.pow(matrix[row][col], exponent);

				if (!Double.isInfinite(weight)) {
					weights[row][col] = weight;
					weights[col][row] = weight;
				}
			}
		}
		return weights;
	}

	/**
	 * Every entry, including the diagonal, is 1.
	 */
	public static double[][] createUniformWeights(final int dim) {
		final double[][] weights = new double[dim][dim];
		for (int row = dim - 1; row >= 0; row--)
			for (int col = dim - 1; col >= 0; col--)
				weights[row][col] = 1d;
		return weights;
	}

	/**
	 * The shortest-path matrix is computed at most once per initTerms call, so later term objects
	 * get the same array instance. The Euclidean matrix comes from sm's current layout, and the
	 * radial one reads the cache. A type with no case gives null.
	 */
	private static double[][] getDistanceMatrix(final TermManager.DISTANCE_TYPE distanceType, final StressMajorization sm) {
		switch (distanceType) {
		case SHORTEST_PATH:
			if (m_shortestPathMatrix == null)
				m_shortestPathMatrix = createShortesPathMatrix(sm.getGraph(), sm.getCosts(), sm.getConnectedComponents(), sm
						.getInfiniteDistanceReplacement(), sm.isCostsUniform(), sm.getStressCaller().getUniformEdgeCosts());
			return m_shortestPathMatrix;
		case EUCLIDEAN_DISTANCES:
			return createEuclideanDistanceMatrix(sm.getLayout());
		case ANCHORED:
			return createAnchoredDistanceMatrix(sm.getGraph().nodeCount());
		case RADIAL:
			return createRadialDistanceMatrix(sm.getGraph(), sm.getCentralities());
		default:
			return (double[][]) null;
		}

	}

	/**
	 * Reads the static cache, which is null again once initTerms has called clear().
	 */
	public static double[][] createRadialDistanceMatrix(final LayoutGraph graph, final AttributeInterface<Node> centralities) {
		return createRadialDistanceMatrix(graph, centralities, m_shortestPathMatrix);
	}

	/**
	 * Gives each node a target radius on the diagonal: radius * (1 - (centrality - min) / range).
	 * Here radius = floor((largest shortest-path distance + 1) / 2). The range adds min(0.5, share
	 * of nodes tied at the maximum) to max - min, so the most central nodes still get a positive
	 * radius. Example: a 5-node path of diameter 4 gives radius 2. With centralities from 0 to 1
	 * and one maximum, the range is 1 + 1/4 = 1.25, the central node gets 0.4 and the least
	 * central node gets 2.
	 */
	public static double[][] createRadialDistanceMatrix(final LayoutGraph graph, final AttributeInterface<Node> centralities,
			final double[][] shortestPathMatrix) {

		final Node[] nodes = graph.getNodeArray();

		double minCentral = Double.MAX_VALUE;
		double maxCentral = Double.MIN_VALUE;
		double anzMax = 0;
		double localCentral;
		double distanceRange;
		double radius;
		double maxDistance;

		for (final Node current : nodes) {
			localCentral = centralities.getDouble(current);
			// The equality test runs before the greater-than test, so a node that sets a new
			// maximum is counted once, not twice.
			if (maxCentral == localCentral)
				anzMax++;
			if (maxCentral < localCentral) {
				maxCentral = localCentral;
				anzMax = 1;
			}
			minCentral = Math.min(minCentral, localCentral);
		}

		final int nodeCount = graph.nodeCount();
		if (nodeCount > 1)
			anzMax = anzMax / (nodeCount - 1);

		distanceRange = maxCentral - minCentral + Math.min(.5, anzMax);

		maxDistance = -1.0;
		// Scans only the upper triangle, treating the matrix as symmetric; row i must belong to
		// nodes[i].
		for (int i = 0; i < nodeCount - 1; ++i) {
			for (int j = i + 1; j < nodeCount; ++j) {
				maxDistance = Math.max(maxDistance, shortestPathMatrix[i][j]);
			}
		}
		radius = Math.floor((maxDistance + 1.) / 2.);

		final double[][] result = new double[nodeCount][nodeCount];
		for (int i = 0; i < nodeCount; i++) {
			result[i][i] = radius * (1d - (centralities.getDouble(nodes[i]) - minCentral) / distanceRange);
		}
		return result;
	}

	public static double[][] createAnchoredDistanceMatrix(final int dim) {
		final double[][] matrix = new double[dim][dim];
		for (int pos = dim - 1; pos >= 0; pos--) {
			matrix[pos][pos] = ANCHORED_DISTANCE;
		}
		return matrix;
	}

	/**
	 * Builds a symmetric matrix from the lower triangle using Point2D.distance; the diagonal stays
	 * 0.
	 */
	public static double[][] createEuclideanDistanceMatrix(final java.awt.geom.Point2D.Double[] layout) {
		final int len = layout.length;
		final double[][] matrix = new double[len][len];

		for (int row = len - 1; row > 0; row--) {
			for (int col = row - 1; col >= 0; col--) {
				matrix[row][col] = layout[row].distance(layout[col]);
				matrix[col][row] = matrix[row][col];
			}
		}

		return matrix;
	}

	/**
	 * Builds the same symmetric matrix for P2D points through calcEuclDist. A list of 0 or 1
	 * points gives an all-zero matrix.
	 */
	public static double[][] createEuclideanDistanceMatrix(final List<P2D> list) {
		final int len = list.size();
		final double[][] matrix = new double[len][len];
		for (int row = 0; row < len - 1; row++) {
			for (int col = row + 1; col < len; col++) {
				matrix[row][col] = list.get(row).calcEuclDist(list.get(col));
				matrix[col][row] = matrix[row][col];
			}
		}
		return matrix;
	}

	/**
	 * All-pairs distances with the directed flag set to false, using costs as edge costs; infinite
	 * entries are left as they are.
	 */
	public static double[][] createShortesPathMatrix(final LayoutGraph graph, final double[] costs) {
		final int numberOfNodes = graph.nodeCount();
		final double[][] matrix = new double[numberOfNodes][numberOfNodes];
		// A false result from ShortestPaths.computeAllPairsDistances is reported as a negative cost cycle.
		if (ShortestPaths.computeAllPairsDistances(graph, false, costs, matrix))
			return matrix;
		throw new RuntimeException(NEGATIVE_CYCLE_EXCEPTION);
	}

	/**
	 * The component check comes first. A single component goes through the manipulated variant,
	 * which replaces infinite entries. Several components keep their infinities. uniform uses hop
	 * counts times uniformCost and ignores costs.
	 */
	public static double[][] createShortesPathMatrix(final LayoutGraph graph, final double[] costs, final NodeList[] ccs,
			final double[][] infinite, final boolean uniform, final double uniformCost) {
		final int numberOfNodes = graph.nodeCount();
		final double[][] matrix = new double[numberOfNodes][numberOfNodes];

		if (ccs.length == 1) {
			return createManipulatedShortesPathMatrix(graph, costs, infinite, uniform, uniformCost);
		}
		if (uniform) {
			return AllPairsShortestPathUniform(graph, uniformCost, matrix);
		}
		if (ShortestPaths.computeAllPairsDistances(graph, false, costs, matrix))
			return matrix;
		throw new RuntimeException(NEGATIVE_CYCLE_EXCEPTION);
	}

	/**
	 * Fills row i for the i-th node the cursor yields. Callers index rows by node.index(), which
	 * agrees only while cursor order matches node indices. Hop counts are then scaled by
	 * uniformCost, and the same matrix is returned after being filled in place.
	 */
	private static double[][] AllPairsShortestPathUniform(final LayoutGraph graph, final double uniformCost, final double[][] matrix) {
		final NodeCursor nc = graph.nodes();

		int i = 0;
		while (nc.ok()) {
			ShortestPaths.uniform(graph, nc.node(), false, matrix[i]);
			i++;
			nc.next();
		}
		for (int j = 0; j < matrix.length; j++) {
			for (int k = 0; k < matrix[j].length; k++) {
				matrix[j][k] = matrix[j][k] * uniformCost;
			}

		}
		return matrix;
	}

	/**
	 * The uniform branch ignores the return value because the matrix is filled in place. Either
	 * branch then replaces infinite entries using costs and infinite.
	 */
	public static double[][] createManipulatedShortesPathMatrix(final LayoutGraph graph, final double[] costs, final double[][] infinite,
			final boolean uniform, final double uniformCost) {
		final int numberOfNodes = graph.nodeCount();
		final double[][] matrix = new double[numberOfNodes][numberOfNodes];
		if (uniform) {
			AllPairsShortestPathUniform(graph, uniformCost, matrix);
			manipulateShortestPathMatrix(matrix, costs, infinite);
			return matrix;
		}
		if (ShortestPaths.computeAllPairsDistances(graph, false, costs, matrix)) {
			manipulateShortestPathMatrix(matrix, costs, infinite);
			return matrix;
		}
		throw new RuntimeException(NEGATIVE_CYCLE_EXCEPTION);
	}

	/**
	 * Passes null, so every infinite entry becomes the fixed replacement value.
	 */
	public static void manipulateShortestPathMatrix(final double[][] shortestPaths, final double[] costs) {
		manipulateShortestPathMatrix(shortestPaths, costs, null);
	}

	/**
	 * Each infinite entry becomes either distancesToSubgraph[row][col] times the mean cost, or the
	 * mean cost times sqrt(node count). Example: a mean cost of 2 with 16 nodes gives 8. Only the
	 * lower triangle is inspected, and each fix is mirrored to the upper triangle.
	 */
	public static void manipulateShortestPathMatrix(final double[][] shortestPaths, final double[] costs, final double[][] distancesToSubgraph) {

		double costsave = 0.;
		for (final double c : costs) {
			costsave += c;
		}
		// Without edges the average is taken as 1.
		costsave = costs.length == 0 ? 1. : costsave / costs.length;

		final double infinite = costsave * Math.sqrt(shortestPaths.length);

		for (int row = shortestPaths.length - 1; row > 0; row--) {
			for (int col = row - 1; col >= 0; col--) {
				if (shortestPaths[row][col] == Double.POSITIVE_INFINITY) {
					if (distancesToSubgraph != null)
						shortestPaths[row][col] = distancesToSubgraph[row][col] * costsave;

					else
						shortestPaths[row][col] = infinite;
					shortestPaths[col][row] = shortestPaths[row][col];
				}
			}
		}
	}

	/**
	 * Builds a Laplacian from unit-cost hop distances: off-diagonal entries are -1/d^2 and each
	 * diagonal entry is its row's sum, so rows add up to 0. Example: a 3-node path gives the
	 * middle row [-1, 2, -1] and an end row [1.25, -1, -0.25]. Disconnected pairs get weight 0 and
	 * so no coupling.
	 */
	public static double[][] createWeightedLaplacian(final LayoutGraph graph, final NodeList[] ccs) {

		final double[] costs = new double[graph.edgeCount()];
		Arrays.fill(costs, 1d);

		// A null infinite argument means a single component has its infinite entries replaced by
		// sqrt(node count), since the mean cost here is 1.
		final double[][] weights = createLocalizedWeights(createShortesPathMatrix(graph, costs, ccs, null, true, 1.), FACTOR);
		double sum;

		for (int row = 0; row < weights.length; row++) {
			sum = 0;
			for (int col = 0; col < weights.length; col++) {
				if (row == col)
					continue;
				sum += weights[row][col];
				weights[row][col] = -1 * weights[row][col];
			}
			weights[row][row] = sum;
		}

		return weights;
	}


	/**
	 * Every term receives the current layout, the node array, both matrices and the components.
	 * All types except QUALITY also get the new nodes, and NODE_TO_REFERENCE_POSITION also gets
	 * the reference layout. A type with no case gives null.
	 */
	private static AbstractTerm getStressTerm(final TermManager.STRESS_TYPE stressType, final double[][] distanceMatrix,
			final double[][] weightMatrix, final NodeList[] ccs, final StressMajorization sm) {
		switch (stressType) {
		case QUALITY:
			return new QualityStressTerm(sm.getLayout(), sm.getGraph().getNodeArray(), distanceMatrix, weightMatrix, ccs);
		case ALL_NODE_PAIRS:
			return new AllNodePairsStressTerm(sm.getLayout(), sm.getGraph().getNodeArray(), distanceMatrix, weightMatrix, ccs, sm
					.getNewNodes());
		case NODE_TO_INITIAL_POSITION:
			return new NodeToItsInitialPositionStressTerm(sm.getLayout(), sm.getGraph().getNodeArray(), distanceMatrix, weightMatrix, ccs,
					sm.getNewNodes());
		case NODE_TO_REFERENCE_POSITION:
			return new NodeToReferencePositionStressTerm(sm.getLayout(), sm.getReferenceLayout(), sm.getGraph().getNodeArray(), distanceMatrix,
					weightMatrix, ccs, sm.getNewNodes());
		case EDGES:
			return new EdgeStressTerm(sm.getLayout(), sm.getGraph().getNodeArray(), distanceMatrix, weightMatrix, ccs,
					sm.getNewNodes());
		case RADIAL:
			return new RadialTerm(sm.getLayout(), sm.getGraph().getNodeArray(), distanceMatrix, weightMatrix, ccs, sm
					.getNewNodes());
		default:
			return null;
		}
	}
}
