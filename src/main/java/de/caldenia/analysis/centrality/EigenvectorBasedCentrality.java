/*
 * Computes one of five spectral node centralities (eigenvector, status, authority, hub, PageRank)
 * by running all five as one joint iteration and keeping the row chosen at construction.
 * doCentralityAnalysis registers hiders on edge strength and length, then finds the weakly
 * connected, cocitation and coupling components. These are the groups that the eigenvector,
 * authority and hub vectors are rescaled over after each pass. The loop stops once the largest of
 * the five per-type residuals falls to 1e-6 or the pass limit is reached. The chosen row is then
 * standardised over its matching partition, where one exists, and written to nodeResult.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.analysis.connectedness.WeaklyConnectedComponents;
import de.caldenia.analysis.connectedness.WeaklyConnectedComponents2Paths;
import de.caldenia.util.Helper4Math;
import de.caldenia.util.math.LinearAlgebra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class EigenvectorBasedCentrality extends CentralityAlgorithm {

	public static enum EigenvectorCentralityType {
		EIGENVECTOR, STATUS, AUTHORITY, HUB, PAGERANK
	}

	private static final int ALGOCOUNT = EigenvectorCentralityType.values().length;

	private final EigenvectorCentralityType algoType;

	public EigenvectorBasedCentrality(EigenvectorCentralityType algoType) {
		this.algoType = algoType;
	}

	public EigenvectorCentralityType getAlgoType() {
		return algoType;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	@Override
	protected void doCentralityAnalysis() {
		int n = network.getGraph2D().nodeCount();

		if (isEdgeStrengthEnabled()) {
			addHider(Helper4Algorithms.getUndefinedValueElementHider(edgeStrength, 0, Double.MAX_VALUE, true));
		}
		if (isEdgeLengthEnabled()) {
			addHider(Helper4Algorithms.getUndefinedValueElementHider(edgeLength, 0, Double.MAX_VALUE, true));
		}
		WeaklyConnectedComponents comps = new WeaklyConnectedComponents();
		comps.setNetwork(network);
		comps.doAnalysis();
		NodeMap compConnectivity = comps.getNodeResult();
		ArrayList<List<Node>> components = Helper4Algorithms.getPartitionLists(network, compConnectivity);
		// Authority is rescaled over these cocitation components and hub over the coupling
		// components below, while the eigenvector row uses the plain weakly connected ones.
		NodeMap cocompConnectivity = new WeaklyConnectedComponents2Paths.CocitationConnectedComponents()
				.doNodeAnalysis(network);
		ArrayList<List<Node>> cocomponents = Helper4Algorithms.getPartitionLists(network, cocompConnectivity);
		NodeMap upcompConnectivity = new WeaklyConnectedComponents2Paths.CouplingConnectedComponents()
				.doNodeAnalysis(network);
		ArrayList<List<Node>> upcomponents = Helper4Algorithms.getPartitionLists(network, upcompConnectivity);

		// There is one row per type, addressed by the enum ordinal, so the order of the enum
		// constants fixes the row layout; every value starts at 1.
		double[][] c = new double[ALGOCOUNT][n];
		for (int i = 0; i < ALGOCOUNT; i++) {
			Arrays.fill(c[i], 1.0);
		}
		double[] income = new double[n];
		double[] outcome = new double[n];
		Arrays.fill(income, 0.0);
		Arrays.fill(outcome, 0);

		// weighted in- and out-degrees
		EdgeCursor edgeCursor = network.getGraph2D().edges();
		while (edgeCursor.ok()) {
			Edge edge = edgeCursor.edge();
			double weight = edgeStrength.getDouble(edge);
			income[edge.target().index()] += weight;
			outcome[edge.source().index()] += weight;
			// An undirected edge counts as incoming and outgoing at both ends, while a directed
			// edge of weight 2 from u to v adds 2 only to outcome[u] and income[v].
			if (!network.isDirected(edge)) {
				income[edge.source().index()] += weight;
				outcome[edge.target().index()] += weight;
			}
			edgeCursor.next();
		}
		double inx = Helper4Math.max(income);
		// For a nonnegative matrix the largest eigenvalue is at most the smaller of its largest
		// row sum and largest column sum, so this divisor exceeds it and the status series
		// converges; with a largest in-degree of 4 and a largest out-degree of 3 the divisor is 4.
		double divisor = 1.0 + Math.min(inx, Helper4Math.max(outcome));
		final double d = 0.15;
		final double TOL = 1e-6;
		double[] eigenvectorNew = new double[n];
		double[] statusEffect = new double[n];
		double[] pagerank = new double[n];
		double[] authorityOld = new double[n];
		Node[] nodes = network.getGraph2D().getNodeArray();
		// The pass limit grows with size: it is 1000 for up to 500 nodes and 1600 for 800 nodes.
		int maxIter = Math.max(1000, 2 * n);
		int iter = 0;
		double[] resid = null;
		// Starting at n puts max above TOL, so at least one pass runs whenever the graph has
		// nodes; with n = 0 the loop is skipped.
		double max = n;

		// iterate all centralities until the residuals converge
		while (max > TOL && iter < maxIter) {
			// Authority is rebuilt in place below, so its previous values are saved here for the
			// residual.
			System.arraycopy(c[EigenvectorCentralityType.AUTHORITY.ordinal()], 0, authorityOld, 0, n);
			// update c.
			for (int i = 0; i < n; i++) {
				// Adding half the largest in-degree times the node's own value shifts every
				// eigenvalue by the same amount without changing the eigenvectors.
				eigenvectorNew[i] = 0.50 * inx * c[EigenvectorCentralityType.EIGENVECTOR.ordinal()][i];
				statusEffect[i] = income[i];
				pagerank[i] = d;
				c[EigenvectorCentralityType.AUTHORITY.ordinal()][i] = 0;
				EdgeCursor EdgeCursor = network.edges(nodes[i]);
				while (EdgeCursor.ok()) {
					Edge ec = EdgeCursor.edge();
					// Only edges pointing into node i, or undirected edges, feed its eigenvector,
					// status, PageRank and authority sums; k is the node at the other end.
					if (i == network.target(ec).index() || !network.isDirected(ec)) {
						int k = network.opposite(ec, nodes[i]).index();
						eigenvectorNew[i] += edgeStrength.getDouble(ec) * c[EigenvectorCentralityType.EIGENVECTOR.ordinal()][k];
						statusEffect[i] += edgeStrength.getDouble(ec) * c[EigenvectorCentralityType.STATUS.ordinal()][k] / divisor;
						// Each neighbour k passes on its PageRank in proportion to its share of
						// out-weight: with weight 1 and outcome[k] = 4, node i receives 0.85 *
						// 0.25 of k's value.
						pagerank[i] += (1 - d) * (edgeStrength.getDouble(ec) / outcome[k]) * c[EigenvectorCentralityType.PAGERANK.ordinal()][k];
						// update authority
						c[EigenvectorCentralityType.AUTHORITY.ordinal()][i] += edgeStrength.getDouble(ec) * c[EigenvectorCentralityType.HUB.ordinal()][k];
					}
					EdgeCursor.next();
				}
			}
			// compute errors
			resid = new double[ALGOCOUNT];
			resid[EigenvectorCentralityType.EIGENVECTOR.ordinal()] = residual(c[EigenvectorCentralityType.EIGENVECTOR.ordinal()],
					eigenvectorNew);
			resid[EigenvectorCentralityType.STATUS.ordinal()] = distance(c[EigenvectorCentralityType.STATUS.ordinal()], statusEffect);
			resid[EigenvectorCentralityType.PAGERANK.ordinal()] = distance(c[EigenvectorCentralityType.PAGERANK.ordinal()], pagerank);
			// Eigenvector, authority and hub use the scale-free residual because they are rescaled
			// on every pass, while status and PageRank use the plain distance.
			resid[EigenvectorCentralityType.AUTHORITY.ordinal()] = residual(authorityOld, c[EigenvectorCentralityType.AUTHORITY.ordinal()]);
			double authorityMax = Helper4Math.max(c[EigenvectorCentralityType.AUTHORITY.ordinal()]);
			// This value is taken before rescaling. A near-zero authority vector skips the hub
			// update below, so the hubs keep their values and their residual becomes 0.
			authorityMax = (authorityMax > TOL) ? authorityMax : 0;
			// normalize
			scale(components, eigenvectorNew);
			// Authority is rescaled before the hub pass, so the hubs are built from this pass's
			// normalised authorities.
			scale(cocomponents, c[EigenvectorCentralityType.AUTHORITY.ordinal()]);
			System.arraycopy(eigenvectorNew, 0, c[EigenvectorCentralityType.EIGENVECTOR.ordinal()], 0, n);
			System.arraycopy(statusEffect, 0, c[EigenvectorCentralityType.STATUS.ordinal()], 0, n);
			System.arraycopy(pagerank, 0, c[EigenvectorCentralityType.PAGERANK.ordinal()], 0, n);
			// From here on, authorityOld holds the previous hub values for the hub residual.
			System.arraycopy(c[EigenvectorCentralityType.HUB.ordinal()], 0, authorityOld, 0, n);
			// compute hubs.
			if (authorityMax > 0) {
				for (int i = 0; i < n; i++) {
					c[EigenvectorCentralityType.HUB.ordinal()][i] = 0;
					EdgeCursor EdgeCursor = network.edges(nodes[i]);
					while (EdgeCursor.ok()) {
						Edge ec = EdgeCursor.edge();
						// Hubs sum over outgoing or undirected edges, the mirror of the authority
						// sum, weighting each edge by the authority of the far end.
						if (i == network.source(ec).index() || !network.isDirected(ec)) {
							int k = network.opposite(ec, nodes[i]).index();
							c[EigenvectorCentralityType.HUB.ordinal()][i] += edgeStrength.getDouble(ec) * c[EigenvectorCentralityType.AUTHORITY.ordinal()][k];
						}
						EdgeCursor.next();
					}
				}
			}
			resid[EigenvectorCentralityType.HUB.ordinal()] = residual(authorityOld, c[EigenvectorCentralityType.HUB.ordinal()]);
			scale(upcomponents, c[EigenvectorCentralityType.HUB.ordinal()]);
			max = Helper4Math.max(resid);
			iter++;
		}
		// cent is the row itself, not a copy, so standardize edits c in place.
		double[] cent = c[algoType.ordinal()];

		// standardize
		switch (algoType) {
		case EIGENVECTOR:
			standardize(n, components, cent);
			break;
		case AUTHORITY:
			standardize(n, cocomponents, cent);
			break;
		case HUB:
			standardize(n, upcomponents, cent);
			break;
		default:
		}

		// store for results
		nodeResult = network.getGraph2D().createNodeMap();
		for (int i = 0; i < n; i++) {
			nodeResult.setDouble(nodes[i], cent[i]);
		}
	}

	/**
	 * Gives each component a weight of (size-1)/(n-components). For n=10 with components of 7 and
	 * 3 nodes, the weights are 6/8 and 2/8, and isolated nodes get weight 0. The whole vector is
	 * then divided by the square root of its norm. When every component is a single node, all
	 * weights are 0.
	 */
	private void standardize(int n, List<List<Node>> components, double[] eigenvector) {
		// When every node is isolated, n - components.size() is 0, so the vector is zeroed here
		// before the division below.
		if (components.size() == n) {
			Arrays.fill(eigenvector, 0);
			return;
		}
		double scale = 1.0 / (n - components.size());
		for (List<Node> component : components) {
			scale(scale * (component.size() - 1.0), component, eigenvector);
		}
		double sc = 1.0 / Math.sqrt(LinearAlgebra.norm2(eigenvector));
		for (int j = 0; j < eigenvector.length; j++) {
			eigenvector[j] *= sc;
		}

	}

	/**
	 * Sets the Euclidean norm of the component's entries to scale: (3, 4) with scale 0.5 has norm
	 * 5, so w = 0.1 and the result is (0.3, 0.4). When the squared norm is below 1e-4, every entry
	 * is instead set to scale / size.
	 */
	private void scale(double scale, List<Node> component, double[] eigenvector) {
		double Sx2 = 0;
		for (Node Node : component) {
			double x = eigenvector[Node.index()];
			Sx2 += x * x;
		}
		double delta = 0;
		double w = 0;
		if (Sx2 < 0.0001) {
			delta = scale / component.size();
		} else {
			w = scale / Math.sqrt(Sx2);
		}
		for (Node Node : component) {
			int pIndex = Node.index();
			eigenvector[pIndex] = w * eigenvector[pIndex] + delta;
		}
	}

	/**
	 * Projects x onto x0 with s = <x0,x>/<x0,x0> and returns the squared error of x/s against x0,
	 * so vectors that differ only by a positive factor score 0: x0 = (1, 1) and x = (2, 2) give s
	 * = 2 and a residual of 0. When s is not above 1e-6, including when x0 is all zero, the result
	 * is 0.
	 */
	private static double residual(double[] x0, double[] x) {
		double sx2 = 0, sx = 0;
		for (int i = 0; i < x0.length; i++) {
			sx += x0[i] * x[i];
			sx2 += x0[i] * x0[i];
		}
		double s = sx / sx2;
		double res = 0;
		if (s > 1.0e-6) {
			for (int i = 0; i < x0.length; i++) {
				double v = x0[i] - x[i] / s;
				res += v * v;
			}
		}
		return res;
	}

	/**
	 * The squared distance between x0 and x. Status and pagerank are fixed points, not
	 * eigenvectors, so their scale counts: on a triangle status runs 1, 2.67, 3.78, ... towards 6
	 * with every pass proportional to the one before, which residual would take as converged.
	 */
	private static double distance(double[] x0, double[] x) {
		double res = 0;
		for (int i = 0; i < x0.length; i++) {
			res += (x0[i] - x[i]) * (x0[i] - x[i]);
		}
		return res;
	}

	/**
	 * Scales the entries of the vector so that the largest entry in each
	 * component equals the number of nodes in that component
	 * 
	 * @param components
	 *            partition of the nodes in the different components
	 * @param eigenvector
	 *            values to scale, indexed by node index
	 */
	private static void scale(List<List<Node>> components, double[] eigenvector) {
		int nc = components.size();
		for (int i = 0; i < nc; i++) {
			// Starting from Double.MIN_VALUE, the smallest positive double, keeps max positive. A
			// component whose entries are all negative or zero therefore falls below 1e-6 and is
			// set to 0.
			double max = Double.MIN_VALUE;
			for (Node Node : components.get(i)) {
				max = Math.max(max, eigenvector[Node.index()]);
			}
			// For example, three nodes at 0.5, 1 and 2 give w = 1.5 and become 0.75, 1.5 and 3.
			double w = (max < 1.0e-6) ? 0 : components.get(i).size() / max;
			for (Node Node : components.get(i)) {
				int pIndex = Node.index();
				eigenvector[pIndex] = w * eigenvector[pIndex];
			}
		}
	}
}
