/*
 * doMainAnalysis drives one pass. census builds a loop-free, duplicate-free adjacency and
 * enumerates the connected quads into per-node orbit counts. It then fills the remaining orbits
 * from the link, triad and triangle counts at each node. The counts are kept in the counts field
 * and written as node attributes, per orbit or summed per type; the non-induced values and the
 * network totals are derived from the same counts. NON_INDUCED is computed once at class load by
 * enumerating the link subsets of a four-node pattern.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Quad census: counts, for every node, the sets of four nodes containing it by the (induced,
 * undirected) subgraph they span; there are eleven such quad types. With orbit-aware frequencies,
 * the counts are further split by the node's position (orbit) within the quad, which is given by
 * the quad type and the node's degree in it. Links are taken as undirected, and multiple links and
 * loops are ignored.
 * <p>
 * The connected quads are enumerated; the counts of the quads that are not connected follow from
 * the numbers of links, triads and triangles at each node. Optionally the non-induced
 * frequencies (how often each quad type occurs as a subgraph, not necessarily induced) and the
 * network totals are written, too.
 * <p>
 * Node attributes are named "quad &lt;type&gt;" or "quad &lt;type&gt; (&lt;orbit&gt;)", with the
 * suffix " non-induced" for non-induced frequencies; network attributes "quad &lt;type&gt;".
 */
public class QuadCensus extends AnalysisAlgorithm {

	/** the quad types: name, number of links */
	public enum QuadType {
		EMPTY("empty"), EDGE("edge"), MATCHING("two edges"), WEDGE("wedge"), TRIANGLE("triangle"),
		STAR("star"), PATH("path"), CYCLE("cycle"), PAW("paw"), DIAMOND("diamond"), CLIQUE("clique");

		private final String name;

		QuadType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** an orbit: a quad type and the degree of the node in it */
	static final class Orbit {
		final QuadType type;
		final int degree;
		final String name;

		Orbit(QuadType type, int degree, String name) {
			this.type = type;
			this.degree = degree;
			this.name = name;
		}
	}

	/**
	 * Positions in this array are the indices E0..K4 below and the columns of counts;
	 * NON_INDUCED's initializer reads it, so it must stay declared before that field.
	 */
	static final Orbit[] ORBITS = {
			new Orbit(QuadType.EMPTY, 0, "isolated"),
			new Orbit(QuadType.EDGE, 1, "end"), new Orbit(QuadType.EDGE, 0, "isolated"),
			new Orbit(QuadType.MATCHING, 1, "end"),
			new Orbit(QuadType.WEDGE, 2, "center"), new Orbit(QuadType.WEDGE, 1, "end"),
			new Orbit(QuadType.WEDGE, 0, "isolated"),
			new Orbit(QuadType.TRIANGLE, 2, "corner"), new Orbit(QuadType.TRIANGLE, 0, "isolated"),
			new Orbit(QuadType.STAR, 3, "center"), new Orbit(QuadType.STAR, 1, "leaf"),
			new Orbit(QuadType.PATH, 1, "end"), new Orbit(QuadType.PATH, 2, "inner"),
			new Orbit(QuadType.CYCLE, 2, "node"),
			new Orbit(QuadType.PAW, 3, "center"), new Orbit(QuadType.PAW, 2, "corner"),
			new Orbit(QuadType.PAW, 1, "pendant"),
			new Orbit(QuadType.DIAMOND, 3, "center"), new Orbit(QuadType.DIAMOND, 2, "corner"),
			new Orbit(QuadType.CLIQUE, 3, "node") };

	// orbit indices
	private static final int E0 = 0, E1_END = 1, E1_ISO = 2, M2 = 3, W_C = 4, W_E = 5, W_I = 6,
			T_C = 7, T_I = 8, S_C = 9, S_L = 10, P_E = 11, P_I = 12, C4 = 13, PAW_C = 14, PAW_T = 15,
			PAW_P = 16, D_C = 17, D_T = 18, K4 = 19;

	/** the six node pairs of a quad */
	private static final int[][] PAIRS = { {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3} };

	/**
	 * NON_INDUCED[o][o2]: how often orbit o occurs (as a not necessarily induced subgraph on the
	 * same four nodes, with the same node) in a quad of orbit o2
	 */
	static final int[][] NON_INDUCED = nonInducedCoefficients();

	private boolean orbitAware = true;

	private boolean writeNonInduced = false;

	private boolean writeNetwork = false;

	/** counts[v][o]: number of quads in which node v (by position) is in orbit o */
	private double[][] counts;

	public void orbitAwareFrequencies(boolean orbitAware) {
		this.orbitAware = orbitAware;
	}

	public void writeNonIndFreq(boolean writeNonInduced) {
		this.writeNonInduced = writeNonInduced;
	}

	public void writeNetworkFreq(boolean writeNetwork) {
		this.writeNetwork = writeNetwork;
	}

	@Override
	protected void doMainAnalysis() {
		Graph2D graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		counts = census(nodes);

		// Without orbit awareness, one pseudo orbit per type makes the writer sum all orbits of
		// that type.
		for (Orbit orbit : orbitAware ? Arrays.asList(ORBITS) : typeOrbits()) {
			writeNodeAttribute(graph, nodes, orbit, counts, "");
		}
		double[][] nonInduced = null;
		if (writeNonInduced) {
			nonInduced = toNonInduced(counts);
			for (Orbit orbit : orbitAware ? Arrays.asList(ORBITS) : typeOrbits()) {
				writeNodeAttribute(graph, nodes, orbit, nonInduced, " non-induced");
			}
		}
		if (writeNetwork) {
			for (QuadType type : QuadType.values()) {
				writeNetworkAttribute("quad " + type, total(counts, type));
				if (nonInduced != null) {
					writeNetworkAttribute("quad " + type + " non-induced", total(nonInduced, type));
				}
			}
		}
	}

	/** stands for all orbits of each type */
	private static List<Orbit> typeOrbits() {
		List<Orbit> result = new ArrayList<Orbit>();
		for (QuadType type : QuadType.values()) {
			// Degree -1 and a null name mark the orbit as standing for the whole type, which
			// writeNodeAttribute checks.
			result.add(new Orbit(type, -1, null));
		}
		return result;
	}

	/**
	 * @return the number of quads of the type (each quad counted once)
	 */
	static double total(double[][] counts, QuadType type) {
		double sum = 0;
		for (double[] c : counts) {
			for (int o = 0; o < ORBITS.length; o++) {
				if (ORBITS[o].type == type) {
					sum += c[o];
				}
			}
		}
		// Each quad is counted once at each of its four nodes, hence the division.
		return sum / 4;
	}

	private void writeNodeAttribute(Graph2D graph, Node[] nodes, Orbit orbit, double[][] values, String suffix) {
		String name = "quad " + orbit.type + (orbit.name != null ? " (" + orbit.name + ")" : "") + suffix;
		NodeMap map = graph.createNodeMap();
		for (int v = 0; v < nodes.length; v++) {
			double value = 0;
			for (int o = 0; o < ORBITS.length; o++) {
				if (ORBITS[o] == orbit || (orbit.name == null && ORBITS[o].type == orbit.type)) {
					value += values[v][o];
				}
			}
			map.setDouble(nodes[v], value);
		}
		AttributeManager<Node> attributeManager = network.getNodeAttributeManager();
		AttributeInterface attr;
		// An existing attribute is reused only if its type is Decimal; otherwise createAttribute
		// is called.
		if (attributeManager.isAttribute(name)
				&& attributeManager.getAttribute(name).getType().equals(getResultType())) {
			attr = attributeManager.getAttribute(name);
		} else {
			attr = attributeManager.createAttribute(name, getResultType());
		}
		attr.set(map);
		graph.disposeNodeMap(map);
	}

	private void writeNetworkAttribute(String name, double value) {
		NetworkAttribute attr = network.getNetworkAttributeManager()
				.createAttribute(name, getResultType());
		attr.set(Double.valueOf(value));
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	/**
	 * @return counts[v][o] for each node position v and orbit o
	 */
	static double[][] census(Node[] nodes) {
		return census(adjacency(nodes));
	}

	/**
	 * @param adj the distinct neighbours of each node position, without loops
	 * @return counts[v][o] for each node position v and orbit o
	 */
	static double[][] census(int[][] adj) {
		int n = adj.length;
		// With fewer than four nodes there is no quad, so all counts are zero.
		if (n < 4) {
			return new double[n][ORBITS.length];
		}
		List<Set<Integer>> adjSet = new ArrayList<Set<Integer>>(n);
		for (int v = 0; v < n; v++) {
			Set<Integer> set = new LinkedHashSet<Integer>();
			for (int w : adj[v]) {
				set.add(w);
			}
			adjSet.add(set);
		}
		double[][] c = new double[n][ORBITS.length];
		// Connected orbits are filled first, because the formulas below read them.
		connectedQuads(adj, adjSet, c);

		long m = 0;
		long[] tri = new long[n];
		for (int v = 0; v < n; v++) {
			m += adj[v].length;
			for (int a : adj[v]) {
				for (int b : adj[v]) {
					// Counts the pairs of adjacent neighbours, so tri[v] is the number of
					// triangles at v.
					if (a < b && adjSet.get(a).contains(b)) {
						tri[v]++;
					}
				}
			}
		}
		// Every link appears in both neighbour lists.
		m /= 2;
		double triangles = 0;
		double openTriads = 0;
		for (int v = 0; v < n; v++) {
			double d = adj[v].length;
			triangles += tri[v];
			// Open wedges centred at v: neighbour pairs minus the adjacent ones.
			openTriads += d * (d - 1) / 2 - tri[v];
		}
		// Each triangle was counted at its three corners.
		triangles /= 3;

		// Each disconnected orbit comes from counting pairs of a small structure at v and a fourth
		// node among others = n-3, then subtracting every connected or earlier quad that contains
		// the structure in that role, times how often it does. Statement order matters: E1_END
		// reads M2, W_C, W_E and T_C, which are computed just before it.
		for (int v = 0; v < n; v++) {
			double[] x = c[v];
			double d = adj[v].length;
			double t = tri[v];
			double neighborDegrees = 0;
			for (int u : adj[v]) {
				neighborDegrees += adj[u].length;
			}
			double centered = d * (d - 1) / 2 - t;
			// For each neighbour u, the paths v-u-w with w other than v, minus the closed ones
			// (each triangle is reached via both of its other corners): these are the open wedges
			// with v at an end.
			double ends = neighborDegrees - d - 2 * t;
			double others = n - 3;

			// A triangle at v plus a fourth node is an induced triangle-with-isolated-node quad
			// unless the fourth node links in. A diamond centre lies in two triangles at v and a
			// clique node in three, hence the weights.
			x[T_C] = t * others - x[PAW_C] - x[PAW_T] - 2 * x[D_C] - x[D_T] - 3 * x[K4];
			x[T_I] = (triangles - t) - x[PAW_P] - x[D_T] - x[K4];
			x[W_C] = centered * others - 3 * x[S_C] - x[P_I] - x[C4] - 2 * x[PAW_C] - x[D_C];
			x[W_E] = ends * others - 2 * x[S_L] - x[P_E] - x[P_I] - 2 * x[C4] - x[PAW_T]
					- 2 * x[PAW_P] - 2 * x[D_T];
			// Open wedges that do not contain v.
			x[W_I] = (openTriads - centered - ends) - x[S_L] - x[P_E] - x[C4] - x[PAW_T] - x[D_C];
			double disjointEdges = 0;
			for (int u : adj[v]) {
				// Links touching neither v nor u: m minus the d links at v and the deg(u) links at
				// u, plus 1 for the link vu, which was counted twice.
				disjointEdges += m - d - adj[u].length + 1;
			}
			x[M2] = disjointEdges - x[P_E] - x[P_I] - 2 * x[C4] - x[PAW_C] - x[PAW_T] - x[PAW_P]
					- 2 * x[D_C] - 2 * x[D_T] - 3 * x[K4];
			// Triads in which vu is the only link: d(n-1-d) choices of u and a non-neighbour w of
			// v, minus the w adjacent to u, which simplifies to this.
			double singleEdgeAtV = d * (n - d) - neighborDegrees + 2 * t;
			// Each such quad contains two such triads, one for each of its isolated nodes, hence
			// the halving.
			x[E1_END] = (singleEdgeAtV * others - 2 * x[M2] - 2 * x[W_C] - x[W_E] - 2 * x[T_C]
					- x[P_E] - x[P_I] - x[PAW_T]) / 2;
			// Links with neither end in v or its neighbourhood.
			double singleEdgeAway = m - neighborDegrees + t;
			x[E1_ISO] = singleEdgeAway * others - x[M2] - 2 * x[W_I] - 3 * x[T_I] - x[P_E] - x[PAW_P];
			// C(n-1,3) quads contain v; for n=5 that is 4, and the empty orbit takes what the
			// other orbits leave.
			double all = (n - 1.0) * (n - 2.0) * (n - 3.0) / 6;
			double sum = 0;
			for (int o = 1; o < ORBITS.length; o++) {
				sum += x[o];
			}
			x[E0] = n < 4 ? 0 : all - sum;
		}
		return c;
	}

	/** @return the distinct neighbours of each node position, loops left out */
	private static int[][] adjacency(Node[] nodes) {
		Map<Node, Integer> index = new HashMap<Node, Integer>();
		for (int i = 0; i < nodes.length; i++) {
			index.put(nodes[i], i);
		}
		int[][] adj = new int[nodes.length][];
		for (int i = 0; i < nodes.length; i++) {
			Set<Integer> neighbors = new LinkedHashSet<Integer>();
			for (EdgeCursor ec = nodes[i].edges(); ec.ok(); ec.next()) {
				Integer j = index.get(ec.edge().opposite(nodes[i]));
				// Opposite ends outside the node array and loops are skipped; the set drops
				// parallel links.
				if (j != null && j != i) {
					neighbors.add(j);
				}
			}
			adj[i] = neighbors.stream().mapToInt(Integer::intValue).toArray();
		}
		return adj;
	}

	/**
	 * Enumerates each connected set of four nodes once (extension of subgraphs from its smallest
	 * node) and counts the orbit of each of its nodes.
	 */
	private static void connectedQuads(int[][] adj, List<Set<Integer>> adjSet, double[][] c) {
		int n = adj.length;
		for (int v = 0; v < n; v++) {
			List<Integer> sub = new ArrayList<Integer>();
			sub.add(v);
			Set<Integer> ext = new LinkedHashSet<Integer>();
			for (int w : adj[v]) {
				// Only neighbours above v may join, so each set is found only from its smallest
				// node.
				if (w > v) {
					ext.add(w);
				}
			}
			extend(sub, ext, v, adj, adjSet, c);
		}
	}

	private static void extend(List<Integer> sub, Set<Integer> ext, int root, int[][] adj,
			List<Set<Integer>> adjSet, double[][] c) {
		if (sub.size() == 4) {
			countQuad(sub, adjSet, c);
			return;
		}
		List<Integer> candidates = new ArrayList<Integer>(ext);
		for (int i = 0; i < candidates.size(); i++) {
			int w = candidates.get(i);
			// the remaining candidates, plus the exclusive neighbours of w above the root
			Set<Integer> next = new LinkedHashSet<Integer>(candidates.subList(i + 1, candidates.size()));
			for (int u : adj[w]) {
				// Exclusive neighbours of w: above the root and neither in nor adjacent to the
				// subgraph before w joins, so no node enters through two branches.
				if (u > root && !sub.contains(u) && !isNeighborOfSub(u, sub, adjSet)) {
					next.add(u);
				}
			}
			sub.add(w);
			extend(sub, next, root, adj, adjSet, c);
			// Undone after the call, so sub is shared by the whole recursion.
			sub.remove(sub.size() - 1);
		}
	}

	private static boolean isNeighborOfSub(int u, List<Integer> sub, List<Set<Integer>> adjSet) {
		for (int s : sub) {
			if (adjSet.get(s).contains(u)) {
				return true;
			}
		}
		return false;
	}

	private static void countQuad(List<Integer> quad, List<Set<Integer>> adjSet, double[][] c) {
		int[] degree = new int[4];
		int links = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 4; j++) {
				if (adjSet.get(quad.get(i)).contains(quad.get(j))) {
					degree[i]++;
					degree[j]++;
					links++;
				}
			}
		}
		// Example: a path a-b-c-d has 3 links and degrees 1,2,2,1, with no zero and a maximum of
		// 2, so it is a PATH.
		QuadType type = classify(links, degree);
		for (int i = 0; i < 4; i++) {
			c[quad.get(i)][orbit(type, degree[i])]++;
		}
	}

	/**
	 * @return the type of a graph on four nodes with the given number of links and degrees
	 */
	static QuadType classify(int links, int[] degree) {
		int max = 0;
		int zeros = 0;
		for (int dv : degree) {
			max = Math.max(max, dv);
			zeros += dv == 0 ? 1 : 0;
		}
		switch (links) {
		case 0:
			return QuadType.EMPTY;
		case 1:
			return QuadType.EDGE;
		case 2:
			// Two links sharing a node leave one node without links; disjoint links touch all four
			// nodes.
			return zeros == 0 ? QuadType.MATCHING : QuadType.WEDGE;
		case 3:
			// A triangle leaves one node bare; of the spanning trees, only the star has a node of
			// degree 3.
			return zeros == 1 ? QuadType.TRIANGLE : max == 3 ? QuadType.STAR : QuadType.PATH;
		case 4:
			// Four links on four nodes: all degrees 2 form the cycle, while a degree of 3 forms
			// the paw.
			return max == 3 ? QuadType.PAW : QuadType.CYCLE;
		case 5:
			return QuadType.DIAMOND;
		default:
			return QuadType.CLIQUE;
		}
	}

	static int orbit(QuadType type, int degree) {
		for (int o = 0; o < ORBITS.length; o++) {
			if (ORBITS[o].type == type && ORBITS[o].degree == degree) {
				return o;
			}
		}
		// Thrown when the degree does not occur in the type, e.g. a clique node of degree 2.
		throw new IllegalArgumentException(type + " has no node of degree " + degree);
	}

	/**
	 * For each orbit o2, a quad on nodes 0..3 with node 0 in o2 is taken; every subset of its links
	 * is a subgraph in which node 0 is in some orbit o.
	 */
	private static int[][] nonInducedCoefficients() {
		int[][] coefficients = new int[ORBITS.length][ORBITS.length];
		int[] representative = new int[ORBITS.length];
		Arrays.fill(representative, -1);
		for (int mask = 0; mask < 64; mask++) {
			int o = orbitOfNode0(mask);
			// The first mask giving each orbit serves as that orbit's pattern.
			if (representative[o] < 0) {
				representative[o] = mask;
			}
		}
		for (int o2 = 0; o2 < ORBITS.length; o2++) {
			int mask = representative[o2];
			// (sub-1)&mask steps through every subset of mask, down to 0. For the wedge centre,
			// mask 3 (links 0-1 and 0-2) yields the wedge centre once, the edge end twice (masks 2
			// and 1) and the empty quad once (mask 0).
			for (int sub = mask;; sub = (sub - 1) & mask) {
				coefficients[orbitOfNode0(sub)][o2]++;
				if (sub == 0) {
					break;
				}
			}
		}
		return coefficients;
	}

	private static int orbitOfNode0(int mask) {
		int[] degree = new int[4];
		int links = 0;
		for (int k = 0; k < 6; k++) {
			if ((mask & (1 << k)) != 0) {
				degree[PAIRS[k][0]]++;
				degree[PAIRS[k][1]]++;
				links++;
			}
		}
		// Node 0 is the node whose orbit is sought.
		return orbit(classify(links, degree), degree[0]);
	}

	static double[][] toNonInduced(double[][] counts) {
		double[][] result = new double[counts.length][ORBITS.length];
		for (int v = 0; v < counts.length; v++) {
			for (int o = 0; o < ORBITS.length; o++) {
				for (int o2 = 0; o2 < ORBITS.length; o2++) {
					// Every induced quad of orbit o2 contains NON_INDUCED[o][o2] subgraphs with v
					// in orbit o.
					result[v][o] += NON_INDUCED[o][o2] * counts[v][o2];
				}
			}
		}
		return result;
	}
}
