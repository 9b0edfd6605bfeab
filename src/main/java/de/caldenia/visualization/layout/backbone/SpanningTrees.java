package de.caldenia.visualization.layout.backbone;

import de.caldenia.algorithms.datastructures.BucketSort;
import de.caldenia.transformation.edgeTransformation.UnionFindAlgorithm;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

public class SpanningTrees {

	/**
	 * Compute MaxST
	 * 
	 * @param graph data structure
	 * @param dataAccess
	 *            the edge attribute to maximize
	 * @param setUpperBound
	 *            mark every edge that belongs to some maximum spanning tree
	 * @param hasTieBreak
	 *            sort by integer values using bucket sort
	 * @return the max spanning tree
	 */
	public static EdgeMap MaxMST(Graph graph,
			DataProvider dataAccess,
			boolean setUpperBound, boolean hasTieBreak) {
		return Kruskal(graph, dataAccess, setUpperBound, hasTieBreak, false);

	}

	/**
	 * Compute MinMST
	 * 
	 * @param graph
	 *            data structure
	 * @param dataAccess
	 *            the edge attribute to minimize
	 * @param setUpperBound
	 *            mark every edge that belongs to some minimum spanning tree
	 * @param hasTieBreak
	 *            sort by integer values using bucket sort
	 * @return the min spanning tree
	 */
	public static EdgeMap MinMST(
			Graph graph,
			DataProvider dataAccess,
			boolean setUpperBound, boolean hasTieBreak) {
		return Kruskal(graph, dataAccess, setUpperBound, hasTieBreak, true);
	}

	/**
	 * Kruskal Algorithm to compute spanning trees
	 * 
	 * @param graph
	 *            data structure
	 * @param dataAccess
	 *            the edge attribute to sort by
	 * @param setUpperBound
	 *            mark every edge that belongs to some spanning tree
	 * @param hasTieBreak
	 *            sort by integer values using bucket sort
	 * @param reverseOrder
	 *            sort ascending (min tree) instead of descending (max tree)
	 * @return the spanning tree
	 */
	public static EdgeMap Kruskal(
			Graph graph,
			DataProvider dataAccess,
			boolean setUpperBound, boolean hasTieBreak, boolean reverseOrder) {

		// Edges in a spanning forest are set to true; the others are never set.
		EdgeMap resultTree = graph.createEdgeMap();

		if (graph.edgeCount() == 0)
			return resultTree;

		// Union-find runs over 0..N-1, so every node index() has to lie in that range.
		Integer[] nodeIndices = new Integer[graph.nodeCount()];
		for (int i = 0; i < graph.nodeCount(); i++) {
			nodeIndices[i] = i;
		}

		UnionFindAlgorithm<Integer> unionFind = new UnionFindAlgorithm<Integer>(nodeIndices);

		Edge[] edges = graph.getEdgeArray();

		// sort edges by attribute in dataAccess
		int ranks[] = sortEdges(edges, dataAccess, hasTieBreak, reverseOrder);

		// find maximum forest (each edge which connects two trees with each
		// other)
		boolean alreadyInMaxTree[] = new boolean[graph.nodeCount()];

		// The last entry of ranks marks the end of the edges, so it starts no group.
		for (int r = 0; r < ranks.length - 1; r++) {
			for (int i = ranks[r]; i < ranks[r + 1]; i++) {

				Edge e = edges[i];

				int id1 = e.source().index();
				int id2 = e.target().index();

				int n1 = unionFind.find(id1);
				int n2 = unionFind.find(id2);

				if (n1 != n2) {

					resultTree.setBool(e, true);
					// With setUpperBound, unions wait until the whole group of equal edges has
					// been tested. This way each of several tied edges that could join the same
					// two trees gets marked.
					if (!setUpperBound)
						unionFind.union(id1, id2);

				}
			}

			// This second pass merges the trees for this weight group before the next group is
			// tested.
			if (setUpperBound) {
				for (int i = ranks[r]; i < ranks[r + 1]; i++) {

					Edge e = edges[i];

					int id1 = e.source().index();
					int id2 = e.target().index();

					int n1 = unionFind.find(e.source().index());
					int n2 = unionFind.find(e.target().index());

					if (n1 != n2) {

						resultTree.setBool(e, true);
						unionFind.union(id1, id2);

					}
				}
			}
		}

		return resultTree;
	}

	public static EdgeMap KruskalComparator(
			Graph graph,
			Comparator<Edge> comp,
			boolean setUpperBound, boolean reverseOrder,
			EdgeMap edgeRanks) {

		EdgeMap resultTree = graph.createEdgeMap();

		Integer[] nodeIndices = new Integer[graph.nodeCount()];
		for (int i = 0; i < graph.nodeCount(); i++) {
			nodeIndices[i] = i;
		}

		UnionFindAlgorithm<Integer> unionFind = new UnionFindAlgorithm<Integer>(nodeIndices);

		Edge[] edges = graph.getEdgeArray();

		// sort edges with the comparator
		int ranks[] = sortEdges(edges, comp, reverseOrder);

		// store the rank of each edge
		for (int r = 0; r < ranks.length - 1; r++) {
			for (int i = ranks[r]; i < ranks[r + 1]; i++) {
				Edge e = edges[i];
				edgeRanks.set(e, r);
			}
		}
		// find maximum forest (each edge which connects two trees with each
		// other)
		for (int r = 0; r < ranks.length - 1; r++) {
			for (int i = ranks[r]; i < ranks[r + 1]; i++) {

				Edge e = edges[i];
				int id1 = e.source().index();
				int id2 = e.target().index();

				int n1 = unionFind.find(id1);
				int n2 = unionFind.find(id2);

				if (n1 != n2) {
					resultTree.setBool(e, true);

					if (!setUpperBound)
						unionFind.union(id1, id2);

				}
			}

			if (setUpperBound) {
				for (int i = ranks[r]; i < ranks[r + 1]; i++) {

					Edge e = edges[i];
					int id1 = e.source().index();
					int id2 = e.target().index();
					int n1 = unionFind.find(e.source().index());
					int n2 = unionFind.find(e.target().index());

					if (n1 != n2) {
						resultTree.setBool(e, true);
						unionFind.union(id1, id2);
					}
				}
			}
		}
		return resultTree;
	}

	/**
	 * sort edges based on the comparator comp
	 * 
	 * @param edges edges to sort in place
	 * @param comp comparator of the edges
	 * @param ascending sort ascending instead of descending
	 * @return start indices of the groups of equal edges, followed by the number of edges
	 */
	private static int[] sortEdges(Edge[] edges,
			final Comparator<Edge> comp, final boolean ascending) {

		// sort edges
		Arrays.sort(edges, new Comparator<Edge>() {
			public int compare(Edge o1, Edge o2) {
				int result = comp.compare(o1, o2);
				if (ascending)
					return result;
				return -result;
			}
		});

		// set ranks
		int nRanks = 1;
		// ranks holds group numbers starting at 1, which only feed the start indices computed
		// below.
		int[] ranks = new int[edges.length];
		ranks[0] = 1;

		for (int i = 1; i < ranks.length; i++) {
			if (comp.compare(edges[i - 1], edges[i]) != 0)
				nRanks++;
			ranks[i] = nRanks;
		}

		// count ranks (one extra entry for the end of the last group)
		int em[] = new int[nRanks + 1];
		em[0] = 0;
		int en = 1;
		for (int i = 1; i < ranks.length; i++) {
			if (ranks[i - 1] != ranks[i]) {
				em[en] = i;
				en++;
			}
		}
		// Closing entry equal to the edge count, so group r spans em[r] up to but not including
		// em[r+1].
		em[em.length - 1] = ranks.length;

		return em;
	}

	/**
	 * sort edges based on their values in edgeCost
	 * 
	 * @param edges edges to sort in place
	 * @param edgeCost values of the edges
	 * @param hasTieBreak sort by integer values using bucket sort
	 * @param ascending sort ascending instead of descending
	 * @return start indices of the groups of equal edges, followed by the number of edges
	 */
	private static int[] sortEdges(Edge[] edges,
			final DataProvider edgeCost, boolean hasTieBreak, final boolean ascending) {

		if (hasTieBreak) {
			int intValues[] = new int[edges.length];

			for (int i = 0; i < edges.length; i++) {
				Edge e = edges[i];
				intValues[i] = edgeCost.getInt(e);
			}

			// The grouping below reads intValues as sorted in the same order as index. Both are
			// reversed together for a descending sort.
			int[] index = BucketSort.sortWithNegative(intValues);
			
			if(!ascending){
				reverseOrder(intValues);
				reverseOrder(index);
			}
			
			
			Edge[] edges2 = new Edge[edges.length];

			for (int j = 0; j < edges.length; j++) {
				edges2[j] = edges[index[j]];
			}

			// Copies the reordered edges back, because the caller reads the sorted order from its
			// own array.
			for (int n = 0; n < edges2.length; n++) {
				edges[n] = edges2[n];
			}

			// count ranks
			int nRanks = 2;

			for (int i = 1; i < intValues.length; i++) {
				if (intValues[i - 1] != intValues[i])
					nRanks++;
			}

			// count ranks
			int em[] = new int[nRanks];
			em[0] = 0;
			int en = 1;
			for (int i = 1; i < intValues.length; i++) {
				if (intValues[i - 1] != intValues[i]) {
					em[en] = i;
					en++;
				}
			}
			em[em.length - 1] = intValues.length;

			return em;
		} else {

			// sort edges
			Arrays.sort(edges, new Comparator<Edge>() {
				public int compare(Edge o1, Edge o2) {
					int result = Double
							.compare(edgeCost.getDouble(o1), edgeCost
									.getDouble(o2));
					if (ascending)
						return result;
					return -result;
				}
			});

			// set ranks
			double values[] = new double[edges.length];
			values[0] = edgeCost.getDouble(edges[0]);

			// Same layout as in the integer branch: values 5,5,3 give {0,2,3}.
			int nRanks = 2;

			for (int i = 1; i < values.length; i++) {
				values[i] = edgeCost.getDouble(edges[i]);
				if (values[i - 1] != values[i])
					nRanks++;
			}

			// count ranks
			int em[] = new int[nRanks];
			em[0] = 0;
			int en = 1;
			for (int i = 1; i < values.length; i++) {
				if (values[i - 1] != values[i]) {
					em[en] = i;
					en++;
				}
			}
			em[em.length - 1] = values.length;

			return em;
		}
	}

	public static class EdgeNodeComparator implements Comparator<Edge> {

		private final EdgeMap edgeValue;

		private final NodeMap nodeValue;

		public EdgeNodeComparator(EdgeMap edgeValue, NodeMap nodeValue) {
			this.edgeValue = edgeValue;
			this.nodeValue = nodeValue;
		}

		public int compare(Edge o1, Edge o2) {

			int first = new Double(edgeValue.getDouble(o1))
					.compareTo(edgeValue.getDouble(o2));

			if (first != 0)
				return first;

			double n1_1 = nodeValue.getDouble(o1.source());
			double n1_2 = nodeValue.getDouble(o1.target());

			if (n1_1 > n1_2) {
				double d = n1_2;
				n1_2 = n1_1;
				d = n1_1;
			}

			double n2_1 = nodeValue.getDouble(o2.source());
			double n2_2 = nodeValue.getDouble(o2.target());

			if (n2_1 > n2_2) {
				double d = n2_2;
				n2_2 = n2_1;
				d = n1_1;
			}

			return new Double(n1_2).compareTo(n2_2);
		}
	}

	/**
	 * reverse an array (which was sorted)
	 * @param ints the array to reverse
	 */
	private static void reverseOrder(int[] ints) {
		for (int i = 0; i < ints.length / 2; i++) {
			int tmp = ints[ints.length - 1 - i];
			ints[ints.length - 1 - i] = ints[i];
			ints[i] = tmp;
		}
	}
}
