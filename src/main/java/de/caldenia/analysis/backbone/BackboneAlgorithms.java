package de.caldenia.analysis.backbone;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Supplier;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class BackboneAlgorithms {

	/**
	 * Rank all neighbors of the nodes for each node. Fills the two given maps
	 * with the ranking results.
	 * 
	 * @param graph graph on which the ranking is done
	 * @param nodeAlters Map which gets filled with node alters
	 * @param nodeAlterRanks Map which gets filled with node alters' ranks
	 * @param edgeStrength map of edge weights used for the ranking
	 */
	static public void localRanking(final Graph2D graph, final NodeMap nodeAlters, final NodeMap nodeAlterRanks, final DataMap edgeStrength) {
		for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
			Node currentNode = nodeCursor.node();
			Edge[] currentEdges = getDescEdgesForNode(currentNode, edgeStrength, false);
			int[] edgeRanks = new int[currentEdges.length];
			Node[] currentNodes = new Node[currentEdges.length];
			// Ranks are 1-based competition ranks, where ties share a rank and the next rank skips
			// by the tie count. Example: strengths [5,5,3,1] give ranks [1,1,3,4].
			double currentStrength = Double.MAX_VALUE;
			int edgeRank = 0;
			int tiesPerRank = 1;
			for (int i = 0; i < currentEdges.length; i++) {
				Edge e = currentEdges[i];
				double nextStrength = edgeStrength.getDouble(e);
				if (nextStrength < currentStrength) {
					edgeRank += tiesPerRank;
					currentStrength = nextStrength;
					tiesPerRank = 1;
				} else {
					tiesPerRank++;
				}
				edgeRanks[i] = edgeRank;
				Node nextNode = e.opposite(currentNode);
				currentNodes[i] = nextNode;
			}
			// Both arrays are parallel and in descending strength order.
			nodeAlters.set(currentNode, currentNodes);
			nodeAlterRanks.set(currentNode, edgeRanks);
		}
	}
	
	/**
	 * Constructs a sorted array of incident edges for a node.
	 * 
	 * @param node the node
	 * @param sortingWeight data map used to sort the edges
	 * @param incomingEdges directed edges to consider?
	 * @return array of edges sorted according to given weight
	 */
	private static Edge[] getDescEdgesForNode(final Node node, final DataMap sortingWeight, final boolean incomingEdges) {

		// get cursor of edges
		Supplier<EdgeCursor> edgesCursorSupplier = 
				incomingEdges ? node::outEdges : node::edges;

		// count self-loops (since self-loops will be excluded)
		int selfloopCount = 0;
		// The array size assumes outDegree() or degree() equals the number of edges the matching cursor yields;
		// otherwise filling overruns or leaves nulls.
		for (EdgeCursor inCur = edgesCursorSupplier.get(); inCur.ok(); inCur.next()) {
			if (inCur.edge().isSelfLoop()) {
				selfloopCount++;
			}
		}
		// initialize array
		final Edge[] edges = new Edge[(incomingEdges ? node.outDegree() : node.degree()) - selfloopCount];
		int index = 0;
		// fill array without self-loops
		for (EdgeCursor inCur = edgesCursorSupplier.get(); inCur.ok(); inCur.next()) {
			Edge edge = inCur.edge();
			if (!edge.isSelfLoop()) {
				edges[index++] = edge;
			}
		}
		// sort array by weight (descending)
		Arrays.sort(edges, new Comparator<Edge>() {
			@Override
			public int compare(final Edge o1, final Edge o2) {
				return Double.compare(sortingWeight.getDouble(o2), sortingWeight.getDouble(o1));
			}
		});
		return edges;
	}

	/**
	 * Calculates an edges' redundancy strength based on a multi-edge common neighborhood.
	 * 
	 * @param graph data element of the graph used to create the resulting edge map
	 * @param includeCompared set to include the compared dyad
	 * @param nodeAlters ranked alters for each node
	 * @param nodeAlterRanks ranks of all alters for each node
	 * @return map of edges' redundancy strengths 
	 */
	static public EdgeMap localRedundancy(final Graph graph, final boolean includeCompared, final NodeMap nodeAlters, final NodeMap nodeAlterRanks) {
		// seen and balance are shared across all edges. Stamping seen with the edge id index() resets
		// a node lazily instead of clearing both arrays per edge. Ids must be distinct and node
		// index() values below nodeCount().
		int n = graph.nodeCount();
		// the balance array stores occurrences of the alters in a race for a given edge
		int[] balance = new int[n];
		// seen stores for each node the corresponding id of the currently considered race edge
		int[] seen = new int[n];
		EdgeMap redundancy = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			// Self-loops get strength 0 without a race.
			double localRedundancy = edge.isSelfLoop() ? 0 : redundancyCalculation(edge, includeCompared, nodeAlters, nodeAlterRanks, seen, balance);
			redundancy.setDouble(edge, localRedundancy);
		}
		return redundancy;
	}
	
	/**
	 * Performs local redundancy calculation for a single edge.
	 * 
	 * @param edge the edge
	 * @param includeCompared true if dyad under consideration should be included in the redundancy calculation
	 * @param nodeAlters rankings of alters for each node
	 * @param nodeAlterRanks node alter ranks
	 * @param seen local array storing for each node the id of the edge last considered
	 * @param balance local array storing a nodes balance
	 * @return the redundancy strength
	 */
	private static double redundancyCalculation(final Edge edge, final boolean includeCompared, final NodeMap nodeAlters, final NodeMap nodeAlterRanks, final int[] seen, final int[] balance) {

		int id = edge.index();

		Node sn = edge.source();
		Node[] oa = (Node[]) nodeAlters.get(sn);
		int[] or = (int[]) nodeAlterRanks.get(sn);

		Node tn = edge.target();
		Node[] ta = (Node[]) nodeAlters.get(tn);
		int[] tr = (int[]) nodeAlterRanks.get(tn);

		// initialization
		int depth = Math.max(oa.length, ta.length);
		int running1 = 0;
		int running2 = 0;
		double redundancyStrength = 0;
		int osn = 0;
		int otn = 0;
		for (int i = 1; i <= depth; i++) {
			// increase loop counter for source node
			while (osn < oa.length && or[osn] == i) {
				Node currentAlter = oa[osn];
				if (!includeCompared && currentAlter == tn) {
					osn++;
					continue;
				}
				int currentAlterID = currentAlter.index();
				if (seen[currentAlterID] != id) {
					seen[currentAlterID] = id;
					balance[currentAlterID] = 0;
				}
				if (balance[currentAlterID] <= 0) {
					running1++;
				} else {
					running2++;
					running1--;
				}
				balance[currentAlterID]--;
				osn++;
			}
			// increase loop counter for target node
			while (otn < ta.length && tr[otn] == i) {
				Node currentAlter = ta[otn];
				// With the dyad included, the target's alter sn is counted as tn so that it
				// matches the source's alter tn.
				if (currentAlter == sn) {
					if (!includeCompared) {
						otn++;
						continue;
					} else {
						currentAlter = tn;
					}
				}
				int currentAlterID = currentAlter.index();
				if (seen[currentAlterID] != id) {
					seen[currentAlterID] = id;
					balance[currentAlterID] = 0;
				}
				if (balance[currentAlterID] >= 0) {
					running1++;
				} else {
					running2++;
					running1--;
				}
				balance[currentAlterID]++;
				otn++;
			}
			// Before any alter is counted this is 0.0/0, i.e. NaN, which fails the > test.
			// Example: both ends rank x first, giving 1/(1+0) = 1.0.
			double nextRedundancy = 1.0 * running2 / (running2 + running1);
			if (nextRedundancy > redundancyStrength) {
				redundancyStrength = nextRedundancy;
			}
		}
		return redundancyStrength;
	}
	
	/**
	 * Calculates an edges' overlap strength based on a multi-edge common neighborhood.
	 * 
	 * @param graph data element of the graph used to create the resulting edge map
	 * @param maxRanking maximum rank considered in overlap calculation
	 * @param includeCompared set to include the compared dyad
	 * @param nodeAlters ranked alters for each node
	 * @param nodeAlterRanks ranks of all alters for each node
	 * @return map of edges' overlap strengths 
	 */
	static public EdgeMap localOverlap(final Graph graph, final int maxRanking, final boolean includeCompared, final NodeMap nodeAlters, final NodeMap nodeAlterRanks) {
		int n = graph.nodeCount();
		// the balance array stores occurrences of the alters in a race for a given edge
		int[] balance = new int[n];
		// seen stores for each node the corresponding id of the currently considered race edge
		int[] seen = new int[n];
		EdgeMap overlap = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			int localOverlap = edge.isSelfLoop() ? 0 : overlapCalculation(edge, maxRanking, includeCompared, nodeAlters, nodeAlterRanks, seen, balance);
			overlap.setInt(edge, localOverlap);
		}
		return overlap;
	}
	
	/**
	 * Performs local overlap calculation for a single edge.
	 * 
	 * @param edge the edge
	 * @param maxRanking max rank included in overlap calculation
	 * @param includeCompared true if dyad under consideration should be included in the overlap calculation
	 * @param nodeAlters rankings of alters for each node
	 * @param nodeAlterRanks node alter ranks
	 * @param seen local array storing for each node the id of the edge last considered
	 * @param balance local array storing a nodes balance
	 * @return the Simmelianness counter
	 */
	private static int overlapCalculation(final Edge edge, final int maxRanking, final boolean includeCompared, final NodeMap nodeAlters, final NodeMap nodeAlterRanks, final int[] seen, final int[] balance) {

		int id = edge.index();

		Node sn = edge.source();
		Node[] oa = (Node[]) nodeAlters.get(sn);
		int[] or = (int[]) nodeAlterRanks.get(sn);

		Node tn = edge.target();
		Node[] ta = (Node[]) nodeAlters.get(tn);
		int[] tr = (int[]) nodeAlterRanks.get(tn);

		// initialization
		int depth = Math.min(maxRanking, Math.max(oa.length, ta.length));
		int simmelianness = 0;
		int osn = 0;
		int otn = 0;
		for (int i = 1; i <= depth; i++) {
			// increase loop counter for source node
			while (osn < oa.length && or[osn] == i) {
				Node currentAlter = oa[osn];
				if (!includeCompared && currentAlter == tn) {
					osn++;
					continue;
				}
				int currentAlterID = currentAlter.index();
				if (seen[currentAlterID] != id) {
					seen[currentAlterID] = id;
					balance[currentAlterID] = 0;
				}
				// A positive balance means the target side already listed this alter, so a match
				// is counted.
				if (balance[currentAlterID] > 0) {
					simmelianness++;
				}
				balance[currentAlterID]--;
				osn++;
			}
			// increase loop counter for target node
			while (otn < ta.length && tr[otn] == i) {
				Node currentAlter = ta[otn];
				if (currentAlter == sn) {
					if (!includeCompared) {
						otn++;
						continue;
					} else {
						currentAlter = tn;
					}
				}
				int currentAlterID = currentAlter.index();
				if (seen[currentAlterID] != id) {
					seen[currentAlterID] = id;
					balance[currentAlterID] = 0;
				}
				if (balance[currentAlterID] < 0) {
					simmelianness++;
				}
				balance[currentAlterID]++;
				otn++;
			}
		}
		return simmelianness;
	}

}
