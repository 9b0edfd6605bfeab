/*
 * Cuts a graph by a spectral sweep. getCut copies the graph into index arrays with weighted
 * degrees that leave loops out. secondEigenvector then runs a fixed-seed power iteration, and the
 * nodes are sorted by the resulting values. A sweep over prefixes of that order updates the
 * conductance incrementally using incidentEdges; conductance and conductanceOf share one rule for
 * empty sides. The result is an empty Cut unless the chosen prefix has conductance below phi.
 */
package de.teltadex.algo.graphs.cut;

import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Finds a cut of low conductance (cut weight divided by the smaller volume of the two sides)
 * with a spectral sweep: the nodes are ordered by an eigenvector of the graph's random walk
 * matrix and the best prefix of that order is taken. A cut is returned only if its conductance
 * is below the bound phi.
 */
public class ConductanceCutter implements GraphCutter {

	/** how the ordering vector is computed */
	public enum ConductanceStrategies {
		/** second eigenvector of the random walk (Markov) matrix */
		Markovian
	}

	/**
	 * Fixed number of power-iteration rounds; there is no convergence check.
	 */
	private static final int ITERATIONS = 500;

	private final ConductanceStrategies strategy;

	private final double phi;

	/** if true, the inner side is the set of nodes with a negative entry, not the best prefix */
	private final boolean fixMinus;

	public ConductanceCutter(ConductanceStrategies strategy, double phi, boolean fixMinus) {
		this.strategy = strategy;
		this.phi = phi;
		this.fixMinus = fixMinus;
	}

	@Override
	public Cut getCut(Graph graph, GraphInterpretation gi) {
		Node[] nodes = graph.getNodeArray();
		int n = nodes.length;
		// With fewer than two nodes no split into two non-empty sides exists.
		if (n < 2) {
			return Cut.empty();
		}
		Map<Node, Integer> index = new HashMap<Node, Integer>();
		for (int i = 0; i < n; i++) {
			index.put(nodes[i], i);
		}
		Edge[] edges = graph.getEdgeArray();
		int[] src = new int[edges.length];
		int[] trg = new int[edges.length];
		double[] w = new double[edges.length];
		double[] deg = new double[n];
		for (int k = 0; k < edges.length; k++) {
			src[k] = index.get(edges[k].source());
			trg[k] = index.get(edges[k].target());
			w[k] = gi.getWeight(edges[k]);
			// Loops are left out of the degrees: they never cross a cut, and the sweep and the
			// eigenvector computation skip them too.
			if (src[k] != trg[k]) {
				deg[src[k]] += w[k];
				deg[trg[k]] += w[k];
			}
		}
		final double[] x = secondEigenvector(n, src, trg, w, deg);
		Integer[] boxed = new Integer[n];
		for (int i = 0; i < n; i++) {
			boxed[i] = i;
		}
		// Sorting boxed indices by x gives the sweep order; the sort is stable, so equal values
		// keep node-array order.
		Arrays.sort(boxed, Comparator.comparingDouble(i -> x[i]));
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = boxed[i];
		}

		// sweep: conductance of each prefix of the order
		double total = 0;
		for (double dv : deg) {
			total += dv;
		}
		int[][] incident = incidentEdges(n, src, trg);
		boolean[] inside = new boolean[n];
		double volume = 0;
		double cut = 0;
		double best = Double.POSITIVE_INFINITY;
		int bestSize = 0;
		int negatives = 0;
		// Only prefixes of size 1 to n - 1 are tried, so both sides are always non-empty.
		for (int s = 0; s < n - 1; s++) {
			int v = order[s];
			inside[v] = true;
			volume += deg[v];
			// Values are sorted in ascending order, so negative entries form a prefix, and
			// negatives ends as their count among the first n - 1 nodes.
			if (x[v] < 0) {
				negatives = s + 1;
			}
			for (int k : incident[v]) {
				int other = src[k] == v ? trg[k] : src[k];
				// v is already marked inside, so an edge to an inside node stops crossing the cut
				// and an edge to an outside node starts to; loops are not in incident.
				cut += inside[other] ? -w[k] : w[k];
			}
			// Example: a cut of weight 1 with volume 3 inside and 5 outside gives 1 / 3. The
			// strict < keeps the smallest prefix among equal values.
			double conductance = conductance(cut, volume, total - volume);
			if (conductance < best) {
				best = conductance;
				bestSize = s + 1;
			}
		}
		if (fixMinus) {
			bestSize = negatives;
			// The prefix of negative entries replaces the sweep's choice, and its conductance is
			// recomputed from scratch.
			best = bestSize == 0 ? Double.POSITIVE_INFINITY : conductanceOf(order, bestSize, src, trg, w, deg, total);
		}
		// Written as !(best < phi) so that an infinite or NaN conductance never yields a cut.
		if (bestSize == 0 || !(best < phi)) {
			return Cut.empty();
		}
		return Cut.of(nodes, order, bestSize, best);
	}

	/** @return for each node the indices of its edges, loops left out */
	private static int[][] incidentEdges(int n, int[] src, int[] trg) {
		// Two passes: the first counts each node's non-loop edges to size its array; the second
		// resets the counters and uses them as fill positions.
		int[] count = new int[n];
		for (int k = 0; k < src.length; k++) {
			if (src[k] != trg[k]) {
				count[src[k]]++;
				count[trg[k]]++;
			}
		}
		int[][] incident = new int[n][];
		for (int i = 0; i < n; i++) {
			incident[i] = new int[count[i]];
			count[i] = 0;
		}
		for (int k = 0; k < src.length; k++) {
			if (src[k] != trg[k]) {
				incident[src[k]][count[src[k]]++] = k;
				incident[trg[k]][count[trg[k]]++] = k;
			}
		}
		return incident;
	}

	private static double conductance(double cut, double volume, double rest) {
		double min = Math.min(volume, rest);
		// A side of volume 0, e.g. one made only of isolated nodes, gives 0 when nothing crosses
		// and infinity otherwise, avoiding a division by zero.
		if (min <= 0) {
			return cut <= 0 ? 0 : Double.POSITIVE_INFINITY;
		}
		return cut / min;
	}

	private static double conductanceOf(int[] order, int size, int[] src, int[] trg, double[] w,
			double[] deg, double total) {
		boolean[] inside = new boolean[deg.length];
		double volume = 0;
		for (int s = 0; s < size; s++) {
			inside[order[s]] = true;
			volume += deg[order[s]];
		}
		double cut = 0;
		// An edge crosses the cut when exactly one endpoint is inside; loops never do.
		for (int k = 0; k < src.length; k++) {
			if (inside[src[k]] != inside[trg[k]]) {
				cut += w[k];
			}
		}
		return conductance(cut, volume, total - volume);
	}

	/**
	 * Power iteration on (I + D^-1/2 A D^-1/2) / 2, kept orthogonal to D^1/2 1; the result is scaled
	 * by D^-1/2, which gives the second eigenvector of the random walk matrix D^-1 A. Isolated
	 * nodes get the value -1, so that they come first.
	 */
	private static double[] secondEigenvector(int n, int[] src, int[] trg, double[] w, double[] deg) {
		double[] sqrtDeg = new double[n];
		double norm0 = 0;
		for (int i = 0; i < n; i++) {
			sqrtDeg[i] = Math.sqrt(deg[i]);
			norm0 += deg[i];
		}
		// norm0 is the length of the sqrtDeg vector, used to turn the first eigenvector into a
		// unit vector.
		norm0 = Math.sqrt(norm0);
		// Seed 0 makes the order, and so the cut, repeatable for the same graph.
		Random random = new Random(0);
		double[] x = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = random.nextDouble() - 0.5;
		}
		for (int it = 0; it < ITERATIONS; it++) {
			// remove the component along the first eigenvector
			if (norm0 > 0) {
				double dot = 0;
				for (int i = 0; i < n; i++) {
					dot += x[i] * sqrtDeg[i] / norm0;
				}
				for (int i = 0; i < n; i++) {
					x[i] -= dot * sqrtDeg[i] / norm0;
				}
			}
			double[] y = new double[n];
			// y = N x with N = D^-1/2 A D^-1/2 over the non-loop edges, each applied in both
			// directions.
			for (int k = 0; k < src.length; k++) {
				int a = src[k];
				int b = trg[k];
				if (a != b) {
					double factor = w[k] / (sqrtDeg[a] * sqrtDeg[b]);
					y[a] += factor * x[b];
					y[b] += factor * x[a];
				}
			}
			double norm = 0;
			for (int i = 0; i < n; i++) {
				// Averaging with x shifts the spectrum of N from [-1, 1] to [0, 1], so the
				// iteration converges to the largest remaining eigenvalue rather than to a large
				// negative one.
				y[i] = (x[i] + y[i]) / 2;
				norm += y[i] * y[i];
			}
			norm = Math.sqrt(norm);
			// A zero product would make the normalization divide by zero; the previous x is kept
			// instead.
			if (norm == 0) {
				break;
			}
			for (int i = 0; i < n; i++) {
				x[i] = y[i] / norm;
			}
		}
		double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			// Dividing by sqrtDeg maps the eigenvector of the normalized matrix to one of D^-1 A.
			// Nodes without degree, where that would divide by zero, get -1.
			result[i] = deg[i] > 0 ? x[i] / sqrtDeg[i] : -1;
		}
		return result;
	}
}
