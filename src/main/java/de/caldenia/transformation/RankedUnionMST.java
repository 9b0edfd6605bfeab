/*
 * Marks which edges belong to a union of minimum spanning forests that uses each edge's rank at
 * its endpoints instead of its raw weight. getEdgeRanking ranks every node's incident edges by
 * descending attribute value. getSortedWeights puts all these per-endpoint entries into one
 * rank-ordered array. calcUnionMST seeds a union-find with each node's top fraction of edges, then
 * adds every edge that joins two components within its rank group. doTransformation runs this
 * once, or once per bin, and stores each result as a binary edge attribute, so setEdgeAttribute
 * must come first.
 */
package de.caldenia.transformation;

import de.caldenia.algorithms.datastructures.UnionFind;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Creates several edge attributes that contain the edges merged from the
 * respective minimum spanning forests of the edge exclusive ranks.
 *
 */
public class RankedUnionMST extends TransformationAlgorithm {

	public static enum Threshold {
		NONE, BINS
	}

	String m_edgeAttribName = "local_u_mst";
	private AttributeInterface<Edge> m_attribute;
	private double m_numOfBins;
	private Threshold m_threshold;

	public RankedUnionMST() {
	}

	public void setNumOfBins(int num) {
		m_numOfBins = num;
		m_threshold = Threshold.BINS;
	}

	public void setThreshold(Threshold thr) {
		m_threshold = thr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doTransformation() {
		network.fireNetworkModificationPreEvent("");
		try {
			Graph2D G = network.getGraph2D();

			MSTEdge[][] edges = getEdgeRanking(G);
			MSTEdge[] sortedEdges = getSortedWeights(G, edges);

			int nodeNum = G.nodeCount();
			double frac;
			switch (m_threshold) {
			case NONE:
				frac = 0;
				writeToAttribute(m_edgeAttribName, calcUnionMST(nodeNum, edges, sortedEdges, frac));
				break;
			case BINS:
				// Spreads the fractions evenly from 0 to 1: with 5 bins frac is 0.25, so bin 2
				// pre-selects each node's top half of edges and bin 4 pre-selects all of them.
				frac = 1.0d / (m_numOfBins - 1.0d);
				for (int i = 0; i < m_numOfBins; i++) {
					writeToAttribute(m_edgeAttribName + "_" + i, calcUnionMST(nodeNum, edges, sortedEdges, i * frac));
				}
			}

		} finally {
			network.fireNetworkModificationPostEvent("");
		}

	}

	private void writeToAttribute(String string, HashSet<Edge> unionMST) {
		AttributeInterface<Edge> boolAttr = network.getEdgeAttributeManager().createAttribute(string,
				AttributeStructure.AttributeType.Binary);
		boolAttr.setDefaultValue(false);
		for (Edge edge : unionMST) {
			boolAttr.setBool(edge, true);
		}
	}

	/**
	 * Pre-selection takes entries while i < frac * length, so frac 0.5 with 3 edges takes 2 and
	 * frac 0 takes none; these edges enter the result directly and their endpoints are joined
	 * before the rank pass.
	 */
	private HashSet<Edge> calcUnionMST(int nodeNum, MSTEdge[][] edges, MSTEdge[] sortedEdges, double frac) {
		HashSet<Edge> unionMST = new HashSet<Edge>();
		UnionFind uf = new UnionFind(nodeNum);
		for (MSTEdge[] nodeEdges : edges) {
			for (int i = 0; i < frac * nodeEdges.length; i++) {
				unionMST.add(nodeEdges[i].m_edge);
				uf.union(nodeEdges[i].m_edge.source().index(), nodeEdges[i].m_edge.target().index());
			}
		}

		int wLen = sortedEdges.length;
		for (int ptr = 0; ptr < wLen;) {
			// insert all edges in set that are not already in the MSF
			// keep track of first occurrence of edge of rank i
			int curPtr = ptr;
			int rank = sortedEdges[curPtr].m_rank;
			// Within one run of equal rank, each edge is tested against the components as they
			// stood before the run, because the unions happen only after the loop; edges of the
			// same rank therefore never shut each other out, which makes the result the union of
			// all such forests.
			do {
				Edge edge = sortedEdges[ptr].m_edge;
				if (uf.find(edge.source().index()) != uf.find(edge.target().index())) {
					unionMST.add(edge);
				}
				ptr++;
			} while (ptr < wLen && rank == sortedEdges[ptr].m_rank);
			// now add all edges of rank i to the union
			for (int j = curPtr; j < ptr; j++) {
				uf.union(sortedEdges[j].m_edge.source().index(), sortedEdges[j].m_edge.target().index());
			}
		}
		return unionMST;
	}

	/**
	 * An edge is listed under both of its endpoints with that endpoint's rank, hence 2 * edgeCount
	 * slots. Sorting is by ascending rank, with value-0 entries moved to the end whatever their
	 * rank; Arrays.sort on objects is stable, so equal ranks keep node-index order.
	 */
	private MSTEdge[] getSortedWeights(Graph2D G, MSTEdge[][] edges) {
		int ptr = 0;
		MSTEdge[] weights = new MSTEdge[2 * G.edgeCount()];

		for (MSTEdge[] nodeEdges : edges) {
			for (MSTEdge edge : nodeEdges) {
				weights[ptr++] = edge;
			}
		}
		Arrays.sort(weights, new Comparator<MSTEdge>() {
			@Override
			public int compare(MSTEdge o1, MSTEdge o2) {
				boolean sp1 = o1.m_val == 0;
				boolean sp2 = o2.m_val == 0;
				if (sp1 && sp2) {
					return 0;
				} else if (sp1) {
					return 1;
				} else if (sp2) {
					return -1;
				}
				if (o1.m_rank < o2.m_rank) {
					return -1;
				} else if (o2.m_rank < o1.m_rank) {
					return 1;
				}
				return 0;
			}
		});
		return weights;
	}

	public void setEdgeAttribute(AttributeInterface<Edge> attribute) {
		m_attribute = attribute;
	}

	protected MSTEdge[][] getEdgeRanking(Graph graph) {
		MSTEdge[][] edges = new MSTEdge[graph.nodeCount()][];
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			int ec = 0;
			MSTEdge[] nodeEdges = new MSTEdge[node.degree()];

			for (EdgeCursor ec2 = node.edges(); ec2.ok(); ec2.next()) {
				Edge edge = ec2.edge();
				nodeEdges[ec++] = new MSTEdge(edge, m_attribute.getDouble(edge));
			}
			calcRanks(nodeEdges);
			edges[node.index()] = nodeEdges;
		}
		return edges;
	}

	/**
	 * Sorts by descending value (see compareTo) and gives ties a shared rank, with the next
	 * distinct value ranked by its 1-based position: values 5, 5, 3 give ranks 1, 1, 3. An empty
	 * list is left unranked.
	 */
	private void calcRanks(MSTEdge[] nodeEdges) {
		Arrays.sort(nodeEdges);
		int nodeMSTEdgesNum = nodeEdges.length;
		if (nodeMSTEdgesNum == 0) {
			return;
		}
		nodeEdges[0].m_rank = 1;
		for (int i = 1; i < nodeMSTEdgesNum; i++) {
			if (nodeEdges[i - 1].m_val == nodeEdges[i].m_val) {
				nodeEdges[i].m_rank = nodeEdges[i - 1].m_rank;
			} else {
				nodeEdges[i].m_rank = (i + 1);
			}
		}
	}

	private class MSTEdge implements Comparable<MSTEdge> {
		int m_rank;
		double m_val;
		Edge m_edge;

		MSTEdge(Edge edge, double val) {
			m_rank = 0;
			m_edge = edge;
			m_val = val;
		}

		public int compareTo(MSTEdge other) {
			if (m_val > other.m_val) {
				return -1;
			} else if (m_val < other.m_val) {
				return 1;
			} else {
				return 0;
			}
		}

		public String toString() {
			return "" + m_rank + " " + m_val;
		}

	}

}
