/*
 * Scores each edge by how much the strongest ties of its two endpoints overlap.
 * doCentralityAnalysis first picks a tie strength per edge (setTieStrength). localRanking then
 * ranks each node's neighbours from strongest to weakest tie. localRedundancy sweeps both ranked
 * lists of every edge one rank level at a time and keeps the highest Jaccard ratio of matched
 * neighbours to all neighbours seen so far. initVariables must run before the ranking and
 * disposeVariables after it; edgeRedundancy outlives the run as edgeResult.
 */
package de.caldenia.analysis.backbone;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithmNew;
import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.attributes.AttributeStructure;

import java.util.Arrays;
import java.util.Comparator;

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

public class SimmelianBackboneQuadrilateral extends AbstractSimmelianBackbone {
	private static final Logger logger = Logger.getLogger(SimmelianBackboneQuadrilateral.class);

	/**
	 * Per-edge redundancy score; disposeVariables leaves it alone because doCentralityAnalysis
	 * hands it out as edgeResult.
	 */
	EdgeMap edgeRedundancy;
	/**
	 * Per node, a Node[] of its neighbours in descending tie strength, filled by localRanking.
	 */
	NodeMap nodeAlters;
	/**
	 * Per node, an int[] parallel to nodeAlters holding each neighbour's rank.
	 */
	NodeMap nodeAlterRanks;

	/**
	 * Scratch array indexed by node index(): for the current edge, negative means seen more often
	 * from the source side, positive from the target side.
	 */
	private int[] redundancy_unmatchedNodes;
	/**
	 * Holds the edge index each unmatched count belongs to, so stale counts are reset lazily
	 * instead of clearing the array for every edge.
	 */
	private int[] redundancy_markedNodes;

	private void disposeVariables(Graph el) {
		el.disposeNodeMap(nodeAlters);
		el.disposeNodeMap(nodeAlterRanks);
		redundancy_unmatchedNodes = null;
		redundancy_markedNodes = null;
	}

	private void initVariables(Graph2D g) {
		nodeAlters = g.createNodeMap();
		nodeAlterRanks = g.createNodeMap();
		edgeRedundancy = g.createEdgeMap();
		int N = g.nodeCount();
		redundancy_unmatchedNodes = new int[N];
		redundancy_markedNodes = new int[N];
		// -1 matches no edge index(), so each node counts as untouched the first time any edge
		// visits it.
		Arrays.fill(redundancy_markedNodes, -1);
	}

	/**
	 * Ranks are competition style: equal weights share a rank, and the next distinct weight skips
	 * ahead by the size of the tie. For example, weights 5,3,3,1 give ranks 1,2,2,4. b[i] is the
	 * neighbour across descEdges[i] and a[i] is its rank.
	 */
	private void localRanking(Graph2D g, NodeMap res, NodeMap ranks, DataMap sortingWeight) {

		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			Node n = nc.node();

			Edge[] descEdges = getDescEdgesForNode(n, sortingWeight);
			int[] a = new int[descEdges.length];
			Node[] b = new Node[descEdges.length];

			double lastValue = Double.MAX_VALUE;
			int curRank = 0;
			int noEqualValues = 1;
			for (int i = 0; i < descEdges.length; i++) {
				Edge e = descEdges[i];
				double value = sortingWeight.getDouble(e);
				if (value < lastValue) {
					curRank = curRank + noEqualValues;
					lastValue = value;
					noEqualValues = 1;
				} else {
					noEqualValues++;
				}
				a[i] = curRank;
				b[i] = e.opposite(n);
			}

			res.set(n, b);
			ranks.set(n, a);

			nc.next();
		}
	}

	/**
	 * Same competition ranking as localRanking, but stored per edge: resX receives the rank the
	 * edge has at its source node, and resY the rank at its target.
	 */
	public void localRankingOld(Graph g, DataMap edgeAttr, EdgeMap resX,
			EdgeMap resY) {

		// compute ranks for all nodes
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			Node n = nc.node();

			Edge[] outEdges = getDescEdgesForNode(n, edgeAttr);

			double lastValue = Double.MAX_VALUE;
			int curRank = 0;
			int noEqualValues = 1;
			for (Edge e : outEdges) {
				double value = edgeAttr.getDouble(e);
				if (value < lastValue) {
					curRank = curRank + noEqualValues;
					lastValue = value;
					noEqualValues = 1;
				} else {
					noEqualValues++;
				}
				if (e.source().equals(n))
					resX.setInt(e, curRank);
				else
					resY.setInt(e, curRank);
			}
			nc.next();
		}
	}

	/**
	 * The first pass counts self-loops so the array has exactly one slot per remaining edge. The
	 * sort then orders them by descending sortingWeight.
	 */
	private Edge[] getDescEdgesForNode(Node n, DataMap sortingWeight) {

		// copy edges into array
		int hiddenEdges = 0;
		EdgeCursor ec = n.edges();
		while (ec.ok()) {
			// Edges for which isSelfLoop() holds are left out here, and localRedundancy scores them 0.
			if (ec.edge().isSelfLoop())
				hiddenEdges++;
			ec.next();
		}
		Edge[] outEdges = new Edge[n.degree() - hiddenEdges];
		int i = 0;
		ec = n.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			if (!e.isSelfLoop())
				outEdges[i++] = e;
			ec.next();
		}

		// sort the edges
		Arrays.sort(outEdges, new Comparator<Edge>() {
			public int compare(Edge e0, Edge e1) {
				return Double.compare(sortingWeight.getDouble(e1),
						sortingWeight.getDouble(e0));
			}
		});

		return outEdges;
	}

	public void localRedundancy(Graph g, EdgeMap res) {

		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			res.setDouble(e, e.isSelfLoop() ? 0.0 : redundancyCalculation(e));
			ec.next();
		}
	}

	/**
	 * For each rank level, neighbours from the source list lower their balance and those from the
	 * target list raise it. Meeting the opposite sign turns an unmatched node into a match (ki up,
	 * kii down). Example: source a(1), b(2) and target b(1), c(2). Rank 1 gives ki=0, kii=2, ratio
	 * 0. At rank 2, b matches and c is added, giving 1/3, which is returned.
	 */
	private double redundancyCalculation(Edge e) {
		int localColor = e.index();

		Node src = e.source();
		Node[] srcAlters = (Node[]) nodeAlters.get(src);
		int[] srcAlterRanks = (int[]) nodeAlterRanks.get(src);
		Node dst = e.target();
		Node[] dstAlters = (Node[]) nodeAlters.get(dst);
		int[] dstAlterRanks = (int[]) nodeAlterRanks.get(dst);

		// A rank never exceeds its list's length, so sweeping 1..max length reaches every entry;
		// rank values skipped by ties simply add nothing.
		int noTies = Math.max(srcAlters.length, dstAlters.length);

		int ki = 0;
		int kii = 0;
		double jaccard = 0;
		int curRank = 1;
		int i1 = 0;
		int i2 = 0;
		while (curRank <= noTies) {
			// (1) erste nachbarschaft
			while (i1 < srcAlters.length && srcAlterRanks[i1] == curRank) {
				Node curNode = srcAlters[i1];
				// With includeComparedDyad false, the other endpoint is skipped on both sides.
				// With it true, src in dst's list is renamed to dst, so the two ends match as one
				// shared node.
				if (!includeComparedDyad && curNode == dst) {
					i1++;
					continue;
				}
				// (1) mark node with local edge color (ranking values may be
				// equal on edges of different nodes!)
				// (2) if color is different from last occurrence, set marker to
				// 0
				int mrk = curNode.index();
				if (redundancy_markedNodes[mrk] != localColor) {
					redundancy_markedNodes[mrk] = localColor;
					redundancy_unmatchedNodes[mrk] = 0;
				}
				// (3) increase or decrease number of unmatched nodes (set for
				// better readibility)
				if (redundancy_unmatchedNodes[mrk] > 0) {
					ki++;
					kii--;
				} else
					kii++;
				redundancy_unmatchedNodes[mrk]--;
				i1++;
			}

			// (2) zweite nachbarschaft
			while (i2 < dstAlters.length && dstAlterRanks[i2] == curRank) {
				Node curNode = dstAlters[i2];
				if (curNode == src) {
					if (includeComparedDyad)
						curNode = dst;
					else {
						i2++;
						continue;
					}
				}

				// (1) mark node with local edge color (ranking values may be
				// equal on edges of different nodes!)
				// (2) if color is different from last occurrence, set marker to
				// 0
				int mrk = curNode.index();
				if (redundancy_markedNodes[mrk] != localColor) {
					redundancy_markedNodes[mrk] = localColor;
					redundancy_unmatchedNodes[mrk] = 0;
				}
				// (3) increase or decrease number of unmatched nodes (set for
				// better readibility)
				if (redundancy_unmatchedNodes[mrk] >= 0)
					kii++;
				else {
					kii--;
					ki++;
				}
				redundancy_unmatchedNodes[mrk]++;
				i2++;
			}

			// Before anything is counted, ki + kii is 0 and this is NaN; the comparison below is
			// then false and jaccard stays unchanged.
			double curJaccard = 1d * ki / (ki + kii);
			if (curJaccard > jaccard)
				jaccard = curJaccard;
			curRank++;
		}
		return jaccard;
	}

	public RankingType getRankingType() {
		return rankingType;
	}

	/**
	 * The order is fixed: scratch arrays sized by nodeCount first, then tie strength, then
	 * ranking, which localRedundancy reads through nodeAlters and nodeAlterRanks.
	 */
	@Override
	public void doCentralityAnalysis() {
		Graph2D g = this.network.getGraph2D();

		initVariables(g);

		DataMap edgeStrength = setTieStrength(g);

		localRanking(g, nodeAlters, nodeAlterRanks, edgeStrength);
		localRedundancy(g, edgeRedundancy);

		edgeResult = edgeRedundancy;

		disposeVariables(g);
	}

	/**
	 * QUADRILATERAL takes the QuadrilateralEdgeEmbeddedness edge result, and SIMMELIAN the
	 * per-edge triangle map of the listing algorithm. ATTRIBUTE uses the edgeStrength attribute's
	 * data map and also stores that attribute as edgeWeight. Any other type throws.
	 */
	private DataMap setTieStrength(Graph2D g) {
		DataMap edgeStrength = null;
		switch (rankingType) {

		case QUADRILATERAL:
			QuadrilateralEdgeEmbeddedness qee = new QuadrilateralEdgeEmbeddedness();
			qee.setNetwork(this.network);
			qee.doAnalysis();
			edgeStrength = qee.getEdgeResult();
			break;
		case SIMMELIAN:
			TriangleQuadrangleListingAlgorithm r = new TriangleQuadrangleListingAlgorithmNew(
					true, false, // TODO only trianges enabled
					false, false);
			r.doMainAnalysis(g);
			edgeStrength = r.getEdgeTrianglesMap(g);
			break;
		case ATTRIBUTE:
			this.edgeWeight = this.edgeStrength;
			edgeStrength = this.edgeWeight.getDataMap();
			break;
		default:
			throw new IllegalArgumentException("argument not implemented yet.");
		}
		return edgeStrength;
	}

	/**
	 * Scores are Jaccard ratios between 0 and 1.
	 */
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	public boolean isAbsoluteValueEnabled() {
		return false;
	}

	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	public boolean isEdgeLengthEnabled() {
		return false;
	}
	
	public boolean isStandardizeEnabled() {
		return false;
	}
	
}
