package de.caldenia.analysis.backbone;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithmNew;
import de.caldenia.algorithms.datastructures.BucketSort;
import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.BackboneTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Scores every edge by the highest Jaccard share of common neighbours among the two ends'
 * strongest ties, taking the maximum over all rank levels.
 */
public class SimmelianBackboneQuadrilateralFast2 extends
		AbstractSimmelianBackbone {

	private static final Logger logger = Logger
			.getLogger(BackboneTransformation.class);

	// ////////////////////////////////////////////////////////////////////////
	// algorithm variables

	NodeMap nodeAlters;
	NodeMap nodeAlterRanks;
	EdgeMap edgeRedundancy;

	EdgeMap commonNeigh; // store the common neighbors for edges

	private EdgeMap commonNeighEdge; // store the neighbor edge identifiers (in
								// [0;E])

	EdgeMap tieStrength;

	/**
	 * edgeRedundancy is handed out as edgeResult, so only the node maps are released here.
	 */
	private void disposeVariables(final Graph de) {
		de.disposeNodeMap(nodeAlters);
		de.disposeNodeMap(nodeAlterRanks);
	}

	private void initVariables(final Graph2D g) {
		nodeAlters = g.createNodeMap();
		nodeAlterRanks = g.createNodeMap();
		edgeRedundancy = g.createEdgeMap();
	}

	/**
	 * Ranks each node's ties by descending weight, and equal weights share the rank of the first
	 * tie in their group. For example, weights 5,5,3,2 give ranks 0,0,2,3. alterRanks gets, per
	 * rank r, the number of alters with rank at most r: here 2,2,3,4.
	 */
	private void localRanking(final Graph2D graph, final int[] tieRanksLeft,
			final int[] tieRanksRight, final NodeMap alterRanks,
			final DataMap weights) {
		// for each node...
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();

			// allocate storage for alter groups
			int[] alterGroups = new int[v.degree()];
			if (alterGroups.length == 0) {
				alterRanks.set(v, alterGroups);
				continue;
			}

			// get the neighbours
			Edge[] edges = getDescEdgesForNode(v, weights);

			// collect weights...
			double[] ew = new double[edges.length];
			for (int i = 0; i < ew.length; i++) {
				ew[i] = weights.getDouble(edges[i]);
			}

			// group same element on same rank
			// start with first group of rank 0
			int gc = 0;
			int ai = 1;
			alterGroups[gc] = ai;
			// Isolated nodes were skipped above, so v has at least one edge here.
			Edge e = edges[0];
			// Each edge gets one rank from each of its ends: the left rank when v is e.source(), the
			// right rank otherwise.
			if (e.source() == v) {
				tieRanksLeft[e.index()] = gc;
			} else {
				tieRanksRight[e.index()] = gc;
			}
			for (int i = 1; i < alterGroups.length; i++) {
				// A new weight opens a group whose rank is the count of stronger ties before it.
				if (ew[i - 1] != ew[i])
					gc = ai;
				e = edges[i];
				if (e.source() == v) {
					tieRanksLeft[e.index()] = gc;
				} else {
					tieRanksRight[e.index()] = gc;
				}
				ai++;
				alterGroups[gc] = ai;
			}

			// cumulative
			for (int i = 1; i < alterGroups.length; i++) {
				if (alterGroups[i] == 0) {
					alterGroups[i] = alterGroups[i - 1];
				}
			}

			alterRanks.set(v, alterGroups);
		}

	}

	/** descending ordered array of edges */
	private Edge[] getDescEdgesForNode(Node node,
			final DataMap sortingWeight) {
		Edge[] eArr = new Edge[node.degree()];
		int i = 0;
		for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
			eArr[i++] = ec.edge();
		}
		// The negated compare gives descending order, and Arrays.sort on objects is stable, so
		// equal weights keep their iteration order.
		Arrays.sort(eArr, new Comparator<Edge>() {
			@Override
			public int compare(Edge o1, Edge o2) {
				return -Double.compare(sortingWeight.getDouble(o1),
						sortingWeight.getDouble(o2));
			}
		});
		return eArr;
	}

	/**
	 * Computes the local redundancy of every edge into the given map.
	 */
	public void localRedundancy(final Graph de, final EdgeMap edgeResult) {
		// for each edge...
		for (EdgeCursor ec = de.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			edgeResult.setDouble(e, localAdaptiveFiltering(e));
		}
	}

	/**
	 * Walks both alter lists level by level and returns the highest Jaccard share reached. A level
	 * with no alters gives NaN, which never replaces k0.
	 */
	private double localAdaptiveFiltering(Edge e) {
		// Get Source-Nodes tie ranks
		Node vs0 = e.source();
		Node[] vs = (Node[]) nodeAlters.get(vs0);
		int[] iul = (int[]) nodeAlterRanks.get(vs0);

		// alters of the source not yet matched by the target
		HashSet<Object> itul = new HashSet<Object>(vs.length);

		// Get Target-Nodes tie ranks
		Node vt0 = e.target();
		Node[] vt = (Node[]) nodeAlters.get(vt0);
		int[] iur = (int[]) nodeAlterRanks.get(vt0);

		// alters of the target not yet matched by the source
		HashSet<Object> itur = new HashSet<Object>(vt.length);

		// Indices
		int i = 0;
		int j = 0;

		// Numerator
		int count = 0;

		// max rank
		int max = Math.max(vs.length, vt.length);

		// current level
		int r = 1;

		// initialize k0
		double k0 = 0d;

		// run until emptied both queues
		while (r <= max) {
			while (i < vs.length && iul[i] == r) {
				Node w = vs[i];

				// skip the other end of the edge
				if (w == vt0) {
					i++;
				} else {
					// Alters are matched by w.index(); one seen on a single side waits in a set until
					// the other side reaches it.
					if (itur.contains(w.index())) {
						count++;
						itur.remove(w.index());
					} else {
						itul.add(w.index());
					}
					i++;
				}
			}

			while (j < vt.length && iur[j] == r) {
				Node w = vt[j];

				// skip the other end of the edge
				if (w == vs0) {
					j++;
				} else {
					if (itul.contains(w.index())) {
						count++;
						itul.remove(w.index());
					} else {
						itur.add(w.index());
					}
					j++;
				}
			}

			// share of common alters among all alters seen up to this level
			double k = (1d * count) / (count + itul.size() + itur.size());
			// 1 is the largest possible share, so later levels cannot raise it.
			if (k == 1d) {
				return k;
			}
			if (k > k0) {
				k0 = k;
			}
			r++;
		}
		return k0;
	}

	@Override
	public void setEdgeWeight(final AttributeInterface<Edge> edgeWeight) {
		this.edgeWeight = edgeWeight;
	}

	// ////////////////////////////////////////////////////////////////////////
	// algorithm execution
	@Override
	public void doCentralityAnalysis() {
		final Graph2D graph = network.getGraph2D();
		final Edge[] edges = graph.getEdgeArray();

		// init lists of neighbours
		initVariables(graph);

		// set tie strength; only the QUADRILATERAL case fills the common neighbours
		commonNeigh = null;
		DataMap tieStrength = setTieStrength(graph);
		if (commonNeigh == null) {
			final QuadrilateralEdgeEmbeddedness qe = new QuadrilateralEdgeEmbeddedness(true);
			qe.setNetwork(network);
			qe.doAnalysis();
			commonNeigh = qe.getTriQuad().getCommonNeighborsMap(graph);
			commonNeighEdge = qe.getTriQuad().getCommonNeighborsEdgeMap(graph);
		}

		// local ranking
		int[] tieRanksLeft = new int[graph.edgeCount()];
		int[] tieRanksRight = new int[graph.edgeCount()];
		NodeMap alterRanks = graph.createNodeMap();
		// preprocessing
		// rank tuples according to their strength
		localRanking(graph, tieRanksLeft, tieRanksRight, alterRanks,
				tieStrength);

		@SuppressWarnings("unchecked")
		ArrayList<Tuple2D>[] tupList = new ArrayList[graph.edgeCount()];

		for (int i = 0; i < tupList.length; i++) {
			Node[] ts = (Node[]) commonNeigh.get(edges[i]);
			tupList[i] = new ArrayList<Tuple2D>(ts.length);
		}

		// storage and slot counter
		// basic data structure for binsort
		// (1,(1,x)), (1,(1,y)), (2,(1,x)) ...
		int slots = 0;
		for (Edge e : edges) {
			Node[] ts = (Node[]) commonNeigh.get(e);
			slots += ts.length;
		}
		Tuple2D[] globalOrder = new Tuple2D[slots];
		int[] rank = new int[slots];
		collectContributingRanks(edges, tieRanksLeft, tieRanksRight,
				globalOrder, rank);

		// Tuples are appended in the sorted global order, so each edge's list keeps that order,
		// and fastLocalRedundancy needs equal ranks adjacent.
		mapGlobalOrderToEdges(tupList,
				sortContributingRanks(slots, globalOrder, rank));

		fastLocalRedundancy(tieRanksLeft, tieRanksRight, alterRanks, tupList,
				edges);
		edgeResult = edgeRedundancy;
		disposeVariables(graph);
	}

	private void mapGlobalOrderToEdges(ArrayList<Tuple2D>[] tupList,
			Tuple2D[] sortedGlobalOrder) {
		for (Tuple2D t : sortedGlobalOrder) {
			// tupList is built by array position but filled by e.index(), so this relies on
			// edges[k].index() == k.
			tupList[t.edgeIndex].add(t);
		}
	}

	private Tuple2D[] sortContributingRanks(int slots, Tuple2D[] globalOrder,
			int[] rank) {
		// The result is a permutation of slot indices, which is read back into globalOrder.
		int[] sortedOrder = BucketSort.sort(rank);
		Tuple2D[] sortedGlobalOrder = new Tuple2D[slots];
		for (int i = 0; i < sortedOrder.length; i++) {
			sortedGlobalOrder[i] = globalOrder[sortedOrder[i]];
		}
		return sortedGlobalOrder;
	}

	private void collectContributingRanks(final Edge[] edges,
			final int[] tieRanksLeft, final int[] tieRanksRight,
			Tuple2D[] globalOrder, int[] rank) {
		int slot = 0;
		int maxRank = 0;
		for (Edge e : edges) {
			Node[] neigh = (Node[]) commonNeigh.get(e);
			int[] neighEdges = (int[]) commonNeighEdge.get(e);
			for (int i = 0; i < neigh.length; i++) {

				// neighEdges holds two indices into edges per common neighbour.
				int ei1 = neighEdges[i * 2];
				int ei2 = neighEdges[i * 2 + 1];

				Edge e1 = edges[ei1];
				// The rank is read from the end of e1 that is not neigh[i]: the right rank when
				// neigh[i] is e1.source(), the left rank otherwise.
				int uv = tieRanksRight[ei1];
				if (e1.source() != neigh[i]) {
					uv = tieRanksLeft[ei1];
				}

				Edge e2 = edges[ei2];
				int vw = tieRanksRight[ei2];
				if (e2.source() != neigh[i]) {
					vw = tieRanksLeft[ei2];
				}

				// The neighbour counts as common from the level at which both of its ties are in.
				// For example, uv=2 and vw=0 give r=2.
				int r = Math.max(uv, vw);
				rank[slot] = r;
				if (r > maxRank)
					maxRank = r;
				globalOrder[slot] = new Tuple2D(r, e.index(), neigh[i]);
				slot++;
			}
		}
	}

	/**
	 * Walks each edge's tuples in rank order, and num counts the common neighbours of rank up to
	 * the current level. A share is taken whenever the rank changes and after the last tuple.
	 * Edges without common neighbours get 0.
	 */
	private void fastLocalRedundancy(final int[] tieRanksLeft,
			final int[] tieRanksRight, final NodeMap alterRanks,
			ArrayList<Tuple2D>[] tupList, final Edge[] edges) {

		for (Edge e : edges) {
			Node vs0 = e.source();
			Node vt0 = e.target();

			int num = 0;
			double max = 0.0;

			ArrayList<Tuple2D> ets = tupList[e.index()];
			if (ets.size() == 0) {
				edgeRedundancy.setDouble(e, 0.0);
				continue;
			}

			int[] iur = (int[]) alterRanks.get(vs0);
			int[] iul = (int[]) alterRanks.get(vt0);

			// rank of the previous tuple; a change of rank closes a level
			int pivot1 = -1;
			Tuple2D current = null;

			for (Iterator<Tuple2D> iter = ets.iterator(); iter.hasNext();) {
				if (current != null) {
					pivot1 = current.rank;
				}

				current = iter.next();

				// num has not yet counted current here, so it covers exactly the ranks up to
				// pivot1.
				if (pivot1 >= 0 && pivot1 != current.rank) {
					max = Math.max(jaccardK(tieRanksLeft, tieRanksRight, e,
							num, iur, iul, pivot1), max);
				}

				num++;

				if (!iter.hasNext()) {
					max = Math.max(jaccardK(tieRanksLeft, tieRanksRight, e,
							num, iur, iul, current.rank), max);
				}
			}

			edgeRedundancy.setDouble(e, max);
		}

	}

	/**
	 * tl and tr count each end's alters of rank up to rank. An index past the array is clamped to
	 * its last slot, which holds the full degree. Each end also counts the other end, so one is
	 * subtracted per side when the edge itself is within rank. For example, tl=4, tr=3, num=2 with
	 * both sides in gives den=4+3-2-2=3 and k=2/3.
	 */
	private double jaccardK(final int[] tieRanksLeft,
			final int[] tieRanksRight, Edge e, int num, final int[] iur,
			final int[] iul, int rank) {
		int tl = iur[Math.min(rank, iur.length - 1)];
		int tr = iul[Math.min(rank, iul.length - 1)];
		int den = tl + tr - num;

		// reduce accordingly
		if (tieRanksLeft[e.index()] <= rank)
			den--;
		if (tieRanksRight[e.index()] <= rank)
			den--;

		double k = (1d * num) / den;

		return k;
	}

	private DataMap setTieStrength(Graph2D graph) {
		DataMap apc = null;

		// Tie Strength Computation
		// depending on given parameter use selected analysis and use the edges
		// results
		switch (rankingType) {
		case QUADRILATERAL:
			final QuadrilateralEdgeEmbeddedness qe = new QuadrilateralEdgeEmbeddedness(
					true);
			qe.setNetwork(network);
			qe.doAnalysis();
			apc = qe.getEdgeResult();
			commonNeigh = qe.getTriQuad().getCommonNeighborsMap(graph);
			commonNeighEdge = qe.getTriQuad().getCommonNeighborsEdgeMap(graph);
			break;
		case SIMMELIAN:
			TriangleQuadrangleListingAlgorithmNew tqlan = new TriangleQuadrangleListingAlgorithmNew(
					true, false, false, false);
			tqlan.doMainAnalysis(network.getGraph2D());
			apc = tqlan.getEdgeTrianglesMap(graph);
			break;
		case ATTRIBUTE:
			apc = edgeWeight.getDataMap();
			break;
		default:
			throw new IllegalArgumentException("argument not implemented yet.");
		}
		return apc;
	}

	private void testQuadrangleRunOnly(Graph2D graph2D) {
		TriangleQuadrangleListingAlgorithm tql = new TriangleQuadrangleListingAlgorithm(
				false, false, true, false);
		tql.doMainAnalysis(graph2D);

	}

	// ////////////////////////////////////////////////////////////////////////
	// settings

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	private class EdgeTriangle {
		public Edge edgeUV;
		public Node nodeW;
		public Edge edgeUW;
		public Edge edgeVW;

		public EdgeTriangle(final Edge edgeUV, final Node nodeW,
				final Edge edgeUW, final Edge edgeVW) {
			this.edgeUV = edgeUV;
			this.nodeW = nodeW;
			this.edgeUW = edgeUW;
			this.edgeVW = edgeVW;
		}
	}

	/**
	 * Ordered by rank only; edgeIndex and node play no part in compareTo.
	 */
	public class Tuple2D implements Comparable<Tuple2> {
		public int rank;
		public int edgeIndex;
		public Node node;

		public Tuple2D(final int rank, final int edgeIndex, final Node node) {
			this.rank = rank;
			this.edgeIndex = edgeIndex;
			this.node = node;
		}

		@Override
		public int compareTo(Tuple2 o) {
			if (this.rank < o.rank)
				return -1;
			else if (this.rank > o.rank)
				return 1;
			else
				return 0;
		}

		@Override
		public String toString() {
			return "(" + rank + ", " + edgeIndex + ", " + node.index() + ")";
		}
	}

	/**
	 * tells what this analysis can do
	 */
	@Override
	public boolean isAbsoluteValueEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}

}
