/*
 * Computes the same best-threshold Jaccard overlap per edge as its parent, but only over the
 * common neighbours of each edge's endpoints. localRanking stores, per node, cumulative edge
 * counts per strength group. With these, the neighbourhood sizes at any threshold come from
 * arithmetic, and jaccardK needs no set operations. doCentralityAnalysis gets tie strength and
 * common neighbours, ranks, builds per-edge neighbour lists, and lets fastLocalRedundancy write
 * edgeRedundancy. localRanking2 with the HashSet-based redundancyCalculation forms a separate path
 * through localRedundancy.
 */
package de.caldenia.analysis.backbone;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.BackboneTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

public class SimmelianBackboneQuadrilateralFast extends SimmelianBackboneQuadrilateral {
	private static final Logger logger = Logger.getLogger(BackboneTransformation.class);

	/**
	 * Maps each edge to a Node[] read as the common neighbours of its endpoints. setTieStrength
	 * fills it for QUADRILATERAL; otherwise doCentralityAnalysis does.
	 */
	private EdgeMap commonNeigh;
	
	/**
	 * Only the node maps are released; edgeRedundancy survives as edgeResult.
	 */
	private void disposeVariables(Graph el) {
		el.disposeNodeMap(nodeAlters);
		el.disposeNodeMap(nodeAlterRanks);
	}

	private void initVariables(Graph2D g) {
		nodeAlters = g.createNodeMap();
		nodeAlterRanks = g.createNodeMap();
		edgeRedundancy = g.createEdgeMap();
	}

	/**
	 * Same 1-based competition ranks as the parent, but over all incident edges, so arrays are
	 * sized by degree. Its nodeAlters and nodeAlterRanks feed redundancyCalculation.
	 */
	private void localRanking2(Graph2D g, NodeMap res, NodeMap ranks,
			DataMap edgeWeights) {

		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			Node n = nc.node();

			Edge[] descEdges = getDescEdgesForNode(n, edgeWeights);
			int[] a = new int[n.degree()];
			Node[] b = new Node[n.degree()];

			double lastValue = Double.MAX_VALUE;
			int curRank = 0;
			int noEqualValues = 1;
			for (int i = 0; i < descEdges.length; i++) {
				Edge e = descEdges[i];
				double value = edgeWeights.getDouble(e);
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
	
	/*
	 * ranks1 and ranks2 store for each edge the index of its group of equal
	 * weights at the source and the target node; allRanks stores per node
	 * the number of edges up to each such index.
	 */
	private void localRanking(Graph2D g, int [] ranks1, int [] ranks2, NodeMap allRanks, DataMap edgeWeights) {

		// Example: sorted weights 5,3,3,1 give group starts 0,1,1,3 and curRanks [1,3,0,4], which
		// the fill turns into [1,3,3,4]. curRanks[k] is the number of edges whose group starts at
		// or before k.
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			Node n = nc.node();

			// A node without edges gets an empty rank array.
			int nEdges = n.degree();
			int [] curRanks = new int[nEdges];
			
			Edge[] descEdges = getDescEdgesForNode(n, edgeWeights);
			double weights[] = new double[descEdges.length];
			for (int i=0;i<weights.length;i++)
				weights[i] = edgeWeights.getDouble(descEdges[i]);

			int curRank=0, curIndex=1;
			Edge e;
			if (nEdges > 0) {
				curRanks[curRank]=1;
				// The first edge always opens group 0.
				if ((e=descEdges[0]).source() == n) ranks1[e.index()] = curRank; else ranks2[e.index()] = curRank;
			}
			while (curIndex < nEdges) {
				// A weight change opens a new group at the current position, so ranks are 0-based
				// positions of a group's first edge, not consecutive numbers.
				if (weights[curIndex-1] != weights[curIndex]) curRank = curIndex;
				if ((e=descEdges[curIndex]).source() == n) ranks1[e.index()] = curRank; else ranks2[e.index()] = curRank;
				// Rewritten for each edge of the group, so the group's start index ends up holding
				// the cumulative count through its last edge.
				curRanks[curRank] = ++curIndex;								
			}
			
			// fill empty array positions 
			for (int i=1;i<curRanks.length;i++)
				if (curRanks[i]==0) curRanks[i] = curRanks[i-1]; 
			
			allRanks.set(n, curRanks);
			
			nc.next();
		}
	}

	@Override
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
	 * Unlike the parent, no edges are filtered, so the length is always n.degree(). localRanking
	 * indexes curRanks by that.
	 */
	private Edge[] getDescEdgesForNode(Node n, DataMap sortingWeight) {

		// copy edges into array
		Edge[] outEdges = new Edge[n.degree()];
		int i = 0;
		EdgeCursor ec = n.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			outEdges[i++] = e;
			ec.next();
		}

		// sort the edges
		Arrays.sort(outEdges, new Comparator<Edge>() {
			public int compare(Edge e0, Edge e1) {
				return -Double.compare(sortingWeight.getDouble(e0),
						sortingWeight.getDouble(e1));
			}
		});

		return outEdges;
	}

	/**
	 * Self-loops are not special-cased here; each edge goes to redundancyCalculation.
	 */
	public void localRedundancy(Graph g, EdgeMap res) {

		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			res.setDouble(e, redundancyCalculation(e));
			ec.next();
		}
	}

	/**
	 * mySrc holds source-side neighbours not yet seen at the target, and myDst the reverse. A node
	 * found in the other side's set moves into the match count ki. The two endpoints are always
	 * skipped. Example: source a(1), b(2) and target b(1), c(2). Rank 1 gives 0/2. At rank 2, b
	 * matches and c joins myDst, giving 1/(1+1+1) = 1/3.
	 */
	private double redundancyCalculation(Edge e) {

		Node src = e.source();
		Node[] srcAlters = (Node[]) nodeAlters.get(src);
		int[] srcAlterRanks = (int[]) nodeAlterRanks.get(src);
		HashSet<Integer> mySrc = new HashSet<Integer>(srcAlters.length);
		
		Node dst = e.target();
		Node[] dstAlters = (Node[]) nodeAlters.get(dst);
		int[] dstAlterRanks = (int[]) nodeAlterRanks.get(dst);
		HashSet<Integer> myDst = new HashSet<Integer>(dstAlters.length);
		
		int noTies = Math.max(srcAlters.length, dstAlters.length);

		int ki = 0;
		double jaccard = 0;
		int curRank = 1;
		int i1 = 0;
		int i2 = 0;
		while (curRank <= noTies) {
			// (1) erste nachbarschaft nur eigene mitteln
			while (i1 < srcAlters.length && srcAlterRanks[i1] == curRank) {
				Node curNode = srcAlters[i1];
				if (curNode == dst) {
					i1++;
					continue;
				}
							
				if (myDst.contains(curNode.index())) {
					ki++;
					myDst.remove(curNode.index());					
				} else {
					mySrc.add(curNode.index());
				}				
				i1++;
			}

			// (2) zweite nachbarschaft nur eigene mitteln 
			while (i2 < dstAlters.length && dstAlterRanks[i2] == curRank) {
				Node curNode = dstAlters[i2];
				if (curNode == src) {
					i2++;
					continue;
				}

				if (mySrc.contains(curNode.index())) {
					ki++;
					mySrc.remove(curNode.index());
				} else	{
					myDst.add(curNode.index());
				}			
				i2++;
			}

			// NaN while nothing is counted; both comparisons below are then false.
			double curJaccard = 1d * ki / (ki + mySrc.size() + myDst.size());
			
			// No ratio can exceed 1, so the sweep stops early.
			if (curJaccard==1.0)
				return curJaccard;
			if (curJaccard > jaccard)
				jaccard = curJaccard;
			curRank++;
		}
		return jaccard;
	}

	/**
	 * edgeWeight supplies the weights when rankingType is ATTRIBUTE.
	 */
	public void setEdgeWeight(AttributeInterface<Edge> ai) {
		this.edgeWeight = ai;
	}

	/**
	 * Chooses which tie strength setTieStrength computes.
	 */
	public void setRankingType(RankingType rt) {
		this.rankingType = rt;
	}
	
	/**
	 * commonNeigh must be set before the list build, and the lists and ranks before
	 * fastLocalRedundancy.
	 */
	@Override
	public void doCentralityAnalysis() {
		Graph2D g = this.network.getGraph2D();

		Edge [] edges = g.getEdgeArray();
		
		initVariables(g);

		// setTieStrength fills commonNeigh only in the QUADRILATERAL case; otherwise it is
		// computed here, because it is read in the loop below.
		commonNeigh = null;
		DataMap edgeStrength = setTieStrength(g);
		if (commonNeigh == null) {
			QuadrilateralEdgeEmbeddedness qee = new QuadrilateralEdgeEmbeddedness(true);
			qee.setNetwork(this.network);
			qee.doAnalysis();
			commonNeigh = qee.getTriQuad().getCommonNeighborsMap(g);
		}

		// Indexed by edge index(): ranks1 holds an edge's group start at its source, and ranks2 at
		// its target.
		int [] ranks1 = new int[g.edgeCount()];
		int [] ranks2 = new int[g.edgeCount()];
		NodeMap allRanks = g.createNodeMap();

		localRanking(g, ranks1, ranks2, allRanks, edgeStrength);
		
		// Indexed by edge index(), which must lie in 0..E-1.
		ArrayList<Node> [] commonNeighLists = new ArrayList[g.edgeCount()]; 
    for (int i=0;i<commonNeighLists.length;i++)
    	commonNeighLists[i] = new ArrayList<Node>();
		for (Edge e : edges) {
			Node [] common = (Node[])commonNeigh.get(e);
			for (Node m : common) {
				commonNeighLists[e.index()].add(m);
				// Prints "bad" when a listed neighbour has no edge to an endpoint;
				// fastLocalRedundancy calls getEdgeTo for both.
				if (m.getEdgeTo(e.source()) == null)System.out.println("bad");
				if (m.getEdgeTo(e.target())==null) System.out.println("bad");
			}
		}
		
		// marked is indexed by node index() and shared across all edges. It must be all false on
		// entry.
		fastLocalRedundancy(ranks1, ranks2, allRanks, commonNeighLists, edges, new boolean[g.nodeCount()]);
		
		edgeResult = edgeRedundancy;		

		disposeVariables(g);
	}

	/**
	 * For each edge, tuples (rank, neighbour) from both ends are swept in rank order. A neighbour
	 * seen twice has appeared within the threshold on both sides and joins sum. At each rank
	 * change and at the end, jaccardK turns sum and the prefix counts into a ratio; the maximum is
	 * stored.
	 */
	private void fastLocalRedundancy(int [] ranks1, int [] ranks2, NodeMap allRanks, ArrayList<Node> [] commonNeigh, Edge [] edges, boolean [] marked) {

		for (Edge e : edges) {

			Node src = e.source();
			Node dst = e.target();

			double maxJaccard=0;
			int sum=0;
			
			ArrayList<Node>	myCommon = commonNeigh[e.index()];
			
			// With no common neighbour, the intersection is always empty, so the score is 0.
			if (myCommon.size()==0) {
				edgeRedundancy.setDouble(e, 0);
				continue;
			}
			
			ArrayList<Tuple2>	ranks = new ArrayList<Tuple2>(myCommon.size()*2);
			
			int [] srcRanks = (int []) allRanks.get(src);
			int [] dstRanks = (int []) allRanks.get(dst);
			
			// The rank lives in ranks1 if the edge to m starts at this endpoint, otherwise in
			// ranks2.
			for (Node m : myCommon) {
				Edge e1 = src.getEdgeTo(m);				
				int curRank1 = ranks1[e1.index()];				
				if (e1.source()!=src) curRank1 = ranks2[e1.index()];
				ranks.add(new Tuple2(curRank1, m));
				
				Edge e2 = dst.getEdgeTo(m);				
				int curRank2 = ranks1[e2.index()];				
				if (e2.source()!=dst) curRank2 = ranks2[e2.index()];
				ranks.add(new Tuple2(curRank2, m));				
			}
			// Sorted by Tuple2's natural ordering; the sweep expects tuples of equal rank to be
			// adjacent.
			Collections.sort(ranks);
			Iterator<Tuple2> it = ranks.iterator();
			Tuple2 lastElem = null;
			// A non-empty myCommon yields at least two tuples, so next() succeeds and the loop
			// runs at least once, reaching the final evaluation.
			Tuple2 curElem = it.next();			
			marked[curElem.node.index()]=true;						
			while (it.hasNext()) {
				lastElem = curElem;
				curElem = it.next();
				
				// Every tuple up to lastElem.rank is counted by now, so that threshold is
				// evaluated before the current tuple is added.
				if (lastElem.rank!=curElem.rank)
					maxJaccard = Math.max(jaccardK(ranks1, ranks2, e, sum, srcRanks, dstRanks, lastElem.rank), maxJaccard);				
					
				if (!marked[curElem.node.index()]) marked[curElem.node.index()] = true; else sum++; 					 
					
				//recompute for last element
				if (!it.hasNext()) {
					maxJaccard = Math.max(jaccardK(ranks1, ranks2, e, sum, srcRanks, dstRanks, curElem.rank), maxJaccard);
				}
			}
			
			// Clearing marks keeps the shared array all false for the next edge.
			Iterator<Tuple2> it2 = ranks.iterator();
			while (it2.hasNext()) 
				marked[it2.next().node.index()]=false;
			
			edgeRedundancy.setDouble(e, maxJaccard);
		}
	}
	
	/**
	 * Holds an edge uv, a third node w and the edges joining w to u and v.
	 */
	private class EdgeTriangle {
		
		public Edge edgeUV;
		public Node nodeW;
		public Edge edgeUW;
		public Edge edgeVW;
		
		public EdgeTriangle(Edge edgeUV, Node nodeW, Edge edgeUW, Edge edgeVW) {
			this.edgeUV = edgeUV; 
			this.nodeW = nodeW;
			this.edgeUW = edgeUW;
			this.edgeVW = edgeVW;
		}
		
	}
	
	/**
	 * Example: src ties dst(0), a(1), b(2) give srcRanks [1,2,3]; dst ties src(0), a(1) give
	 * [1,2]. At curRank 1 with sum 1: 2+2-1 = 3, and the dyad edge, rank 0 at both ends, subtracts
	 * 2, giving 1/1.
	 */
	private double jaccardK(int [] ranks1, int [] ranks2, Edge e, int sum, int [] srcRanks, int [] dstRanks , int curRank) {
		
		// curRank may come from the other endpoint and pass this node's last index; clamping then
		// counts all its edges.
		int totalNeigh=srcRanks[Math.min(curRank,srcRanks.length-1)]+dstRanks[Math.min(curRank,dstRanks.length-1)]-sum;
		// The dyad edge itself is removed at each end where its own rank is within the threshold.
		if (ranks1[e.index()]<=curRank) totalNeigh--;
		if (ranks2[e.index()]<=curRank) totalNeigh--;
			
		double curJaccard = 1d * sum / totalNeigh;
		return curJaccard;
	}
	
	/**
	 * Unlike the parent, QUADRILATERAL also fills commonNeigh, and ATTRIBUTE reads edgeWeight as
	 * it stands.
	 */
	private DataMap setTieStrength(Graph2D g) {
		DataMap edgeStrength = null;
		switch (rankingType) {

		case QUADRILATERAL:
			QuadrilateralEdgeEmbeddedness qee = new QuadrilateralEdgeEmbeddedness(true);
			qee.setNetwork(this.network);
			qee.doAnalysis();
			edgeStrength = qee.getEdgeResult();
			commonNeigh = qee.getTriQuad().getCommonNeighborsMap(g);
			break;
		case SIMMELIAN:
			TriangleQuadrangleListingAlgorithm r = new TriangleQuadrangleListingAlgorithm(
					true, false, // TODO only trianges enabled
					false, false);
			r.doMainAnalysis(this.network.getGraph2D());
			edgeStrength = r.getEdgeTrianglesMap(g);
			break;
		case ATTRIBUTE:
			edgeStrength = this.edgeWeight.getDataMap();
			break;
		default:
			throw new IllegalArgumentException("argument not implemented yet.");
		}
		return edgeStrength;
	}

	private void testQuadrangleRunOnly(Graph2D g) {
		TriangleQuadrangleListingAlgorithm r = new TriangleQuadrangleListingAlgorithm(
				false, false,
				true, false);
		r.doMainAnalysis(g);
	}

	/**
	 * Scores are Jaccard ratios between 0 and 1.
	 */
	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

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
	
	public boolean isStandardizeEnabled() {
		return false;
	}
	
}
