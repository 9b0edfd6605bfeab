package de.caldenia.analysis.centrality;

import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Calculates the edge density backbone decomposition for a given graph, i.e. the numbers of
 * triangles and 4-cycles of each edge split into inner and outer ones.
 */
public class EdgeDensBackbone {
	
	private EdgeMap inner4cycleMap, inner2outerTriangleMap, outerTriangleMap, outer4cycleMap, triangleCountMap, quadCountMap,
						innerOuter4cycleMap;
	private NodeMap triangleCount;
	private EdgeMap srcOuterTriangleMap, targetOuterTriangleMap;
	
	public EdgeMap getSrcTriangleMap() {
		return srcOuterTriangleMap;
	}
	
	public EdgeMap getTargetTriangleMap() {
		return targetOuterTriangleMap;
	}
	
	public NodeMap getTriangleCount() {
		return triangleCount;
	}
	
	/**
	 * The number of inner 4-cycles for each edge e.
	 * These are 4-cycles containing e and where both remaining edges are in cluster 1 or are in cluster 2
	 * @return the edgemap containing the number of inner 4-cycles for each edge
	 */
	public EdgeMap getInner4CycleMap() {
		return inner4cycleMap;
	}
	
	/**
	 * The number of inner-ouer traingles for each edge e, i.e. the number of linked
	 * triangles with at an edge in cluster k-1 and the two others in cluster k.
	 * @return the edgemap containing the number of inner-outer triangles for each edge 
	 */
	public EdgeMap getInner2outerTriangleMap() {
		return inner2outerTriangleMap;
	}
	
	/**
	 * The number of outer triangles for an edge e, i.e. the number of triangles containing e where all edges
	 * are in the same cluster. 
	 * @return the edgemap containing the number of outer triangles for each edge
	 */
	public EdgeMap getOuterTriangleMap() {
		return outerTriangleMap;
	}
	
	/**
	 * The number of outer 4-cycles for each edge e containing e and where both remaining edges are
	 * in the same cluster.
	 * @return the edgemap containing the number of outer 4-cycles for each edge.
	 */
	public EdgeMap getOuterCycleMap() {
		return outer4cycleMap;
	}
	
	public EdgeMap getTriangleCountMap() {
		return triangleCountMap;
	}
	
	/**
	 * Returns the number of linked triangles that an edge has with respect to cluster k-1 and k.
	 * @return the edgemap containing the number of linked triangles for each edge.
	 */
	public EdgeMap getInnerOuter4CycleMap() {
		return innerOuter4cycleMap;
	}
	
	
	/**
	 * Both counts must exist before calcDecomposition, which reads the triangle node map and the
	 * quadrangle edge map.
	 */
	public void run(Graph graph) {
		quadCountMap = countQuadrangles(graph);
		triangleCount = countTriangles(graph);
		calcDecomposition(graph, triangleCount, quadCountMap);
	}

	/**
	 * Call only after run and with the same graph, since every map here is created on that graph
	 * and stays null before run.
	 */
	public void disposeMaps(Graph graph) {
		graph.disposeNodeMap(triangleCount);
		graph.disposeEdgeMap(inner4cycleMap);
		graph.disposeEdgeMap(inner2outerTriangleMap);
		graph.disposeEdgeMap(outerTriangleMap);
		graph.disposeEdgeMap(outer4cycleMap);
		graph.disposeEdgeMap(triangleCountMap);
		graph.disposeEdgeMap(quadCountMap);
		graph.disposeEdgeMap(innerOuter4cycleMap);
		graph.disposeEdgeMap(srcOuterTriangleMap);
		graph.disposeEdgeMap(targetOuterTriangleMap);
	}

	private void calcDecomposition(Graph graph, NodeMap nodeTriangles, EdgeMap quadCounts) {
		inner4cycleMap = graph.createEdgeMap();
		inner2outerTriangleMap = graph.createEdgeMap();
		outerTriangleMap = graph.createEdgeMap();
		outer4cycleMap = graph.createEdgeMap();
		triangleCountMap = graph.createEdgeMap();
		innerOuter4cycleMap = graph.createEdgeMap();
		srcOuterTriangleMap = graph.createEdgeMap();
		targetOuterTriangleMap = graph.createEdgeMap();

		// marks is all zero between edges: mark sets only entries of the two endpoints' neighbours
		// and unmark clears exactly those, so no pass over all nodeCount() entries is needed per edge.
		int[] marks = new int[graph.nodeCount()];
		LinkedList<Node> list = new LinkedList<Node>();
		EdgeCursor edgeCursor = graph.edges();
		while (edgeCursor.ok()) {
			Edge edge = edgeCursor.edge();
			// identify inner cycles
			mark(edge, marks, list);
			// number of common neighbors for this edge
			int size = list.size();
			triangleCountMap.setInt(edge, size);
			int inner4 = 0;
			int inner2outer = 0; // inner-outer traingles for this edge
			int innerOuter4 = 0;
			int srcOuter = 0;
			int targetOuter = 0;
			// Each common neighbour closes a triangle with edge; its neighbours marked 3 are other
			// common neighbours, other non-zero marks are adjacent to one endpoint only.
			for (Node node : list) {
				int innerNeighbors = 0;
				int outerNeighbors = 0;
				NodeCursor neighbors = node.neighbors();
				while (neighbors.ok()) {
					if (marks[neighbors.node().index()] != 0) {
						if (marks[neighbors.node().index()] == 3) {
							inner4++;
							outerNeighbors++;
						} else {
							innerNeighbors++;
							inner2outer++;
							if (marks[neighbors.node().index()] == 1)
								srcOuter++;
							else 
								targetOuter++;
								
						}
					}
					neighbors.next();
				}
				// Every pairing of an inner and an outer neighbour of the same node adds one, e.g.
				// 2 inner and 3 outer give 6.
				innerOuter4 += innerNeighbors * outerNeighbors;
			}
			srcOuterTriangleMap.setInt(edge, srcOuter);
			targetOuterTriangleMap.setInt(edge, targetOuter);
			innerOuter4cycleMap.setInt(edge, innerOuter4);
			inner4cycleMap.setInt(edge, inner4); // note that inner4 column sums are
												// twice the number 4-cycles within
												// one cluster
			inner2outerTriangleMap.setInt(edge, inner2outer);
			// Each triangle on this edge is counted at both endpoints, hence 2 * size; e.g. 5 + 4
			// - 2 * 2 - 1 - 2 = 2.
			int outerTriangles = nodeTriangles.getInt(edge.source()) + nodeTriangles.getInt(edge.target()) - 2 * size
					- inner2outer - inner4;
			outerTriangleMap.setInt(edge, outerTriangles);
			// Quadrangles through the edge that are neither inner4 nor inner2outer, e.g. 7 - 2 - 1
			// = 4.
			int outer4 = quadCounts.getInt(edge) - inner4 - inner2outer;
			outer4cycleMap.setInt(edge, outer4);
			// Must run before the next edge so that marks and list start empty again.
			unmark(edge, marks, list);
			edgeCursor.next();
		}

	}

	/**
	 * Neighbours of edge.source() are set to 1 and neighbours of edge.target() get 2 added, so only a common
	 * neighbour reaches 3 and is collected in list.
	 */
	private void mark(Edge edge, int[] marks, LinkedList<Node> list) {
		NodeCursor cursor = edge.source().neighbors();
		while (cursor.ok()) {
			marks[cursor.node().index()] = 1;
			cursor.next();
		}
		cursor = edge.target().neighbors();
		while (cursor.ok()) {
			marks[cursor.node().index()] += 2; // note marks source = 1,
											// target = 2, in both =3
			if (marks[cursor.node().index()] == 3)
				list.add(cursor.node());
			cursor.next();
		}
		// Each endpoint is a neighbour of the other and would keep a mark; zeroing them keeps both
		// out of the decomposition loop.
		marks[edge.source().index()] = 0; // align behavior and exclude node
		marks[edge.target().index()] = 0;
	}
	
	/**
	 * Clears exactly the entries mark can have set, plus list.
	 */
	private void unmark(Edge edge, int[] marks, LinkedList<Node> list) {
		NodeCursor cursor = edge.source().neighbors();
		while (cursor.ok()) {
			marks[cursor.node().index()] = 0;
			cursor.next();
		}
		cursor = edge.target().neighbors();
		while (cursor.ok()) {
			marks[cursor.node().index()] = 0;
			cursor.next();
		}
		list.clear();
	}
	
	/**
	 * Counts the number of quadrangles for each edge and returnes an edgemap
	 * containing these numbers.
	 */
	private EdgeMap countQuadrangles(Graph graph) {
		// nodeArray is looked up by index() below, so its positions are taken to match index().
		Node nodeArray[] = graph.getNodeArray();
		Node expenseOrder[] = graph.getNodeArray();
		// Larger degree() comes first, so nodes are processed by decreasing degree().
		Arrays.sort(expenseOrder, new Comparator<Node>() {

			@Override
			public int compare(Node node1, Node node2) {
				if (node1.degree() < node2.degree())
					return 1;
				else if (node2.degree() < node1.degree())
					return -1;
				return 0;
			}
		});

		@SuppressWarnings("unchecked")
		HashSet<Integer>[] neighbors = (HashSet<Integer>[]) new HashSet[graph.nodeCount()];
		int n = graph.nodeCount();
		for (int i = 0; i < n; i++) {
			neighbors[i] = new HashSet<Integer>();
		}
		
		EdgeMap quadCount = graph.createEdgeMap();
		Edge edges[] = graph.getEdgeArray();
		for (Edge edge : edges) {
			quadCount.setInt(edge, 0);
		}
		boolean checked[] = new boolean[n];

		ArrayList<Node> nNeighbors = new ArrayList<Node>(n);
		// The hider is closed when the block is left, also on an exception.
		try (ScopedGraphHider scopedGraph = new ScopedGraphHider(graph)) {
			// neighbors[r] collects the middle nodes of every path source-middle-r; nNeighbors
			// lists each such r once, with checked guarding against repeats.
			for (int i = 0; i < n; i++) {
				Node source = expenseOrder[i];
				for (NodeCursor nodeCursor = source.neighbors(); nodeCursor.ok(); nodeCursor.next()) {
					Node middleNode = nodeCursor.node();
					for (NodeCursor rNodeCursor = middleNode.neighbors(); rNodeCursor.ok(); rNodeCursor.next()) {
						Node rightNode = rNodeCursor.node();
						int rIdx = rightNode.index();
						if (rightNode != source) {
							neighbors[rIdx].add(middleNode.index());
							if (!checked[rIdx]) {
								checked[rIdx] = true;
								nNeighbors.add(rightNode);
							}
						}
					}

				}

				Iterator<Integer> neighborIterator = null;
				// Any two middles of n2 close a 4-cycle with source, so each middle lies on size -
				// 1 of them; e.g. middles {a,b,c} give 3 cycles and add 2 to each of the six
				// edges.
				for (Node n2 : nNeighbors) {
					HashSet<Integer> candidates = neighbors[n2.index()];
					if (candidates.size() >= 2) {
						int triangles = candidates.size() - 1;
						neighborIterator = candidates.iterator();
						while (neighborIterator.hasNext()) {
							int index = neighborIterator.next();
							// note that source and right neighbor are excluded
							// from candidates vector, so no double-counting can
							// occur
							Edge mid1 = source.getEdge(nodeArray[index]);
							Edge mid2 = n2.getEdge(nodeArray[index]);
							quadCount.setInt(mid1, quadCount.getInt(mid1) + triangles);
							quadCount.setInt(mid2, quadCount.getInt(mid2) + triangles);
						}
					}
					// Resetting here leaves candidates and checked empty for the next source
					// without a pass over all nodes.
					candidates.clear();
					checked[n2.index()] = false;
				}

				nNeighbors.clear();

				// hide
				for (EdgeCursor ec = source.edges(); ec.ok(); ec.next()) {
					scopedGraph.hide(ec.edge());
				}
			}

		}
		return quadCount;
	}
	
	/**
	 * Counts, for each node, the number of triangles containing it.
	 */
	private NodeMap countTriangles(Graph graph) {
		// Edges point from lower to higher mapped index, so each triangle has a single top node
		// and is found once, from there.
		DirectedAcyclicGraph dag = new DirectedAcyclicGraph(graph);
		DAGEdge[] p = new DAGEdge[dag.m_n];
		NodeMap tCount = graph.createNodeMap();
		// A top node has two lower neighbours, so indices 0 and 1 can never be one.
		for (int i = 2; i < dag.m_n; i++) {

			// The backward pass records every lower neighbour of i in p and leaves the iterator at
			// the head, so the loop below reuses it forward.
			ListIterator<DAGEdge> incNeighborsBackIter = dag.getIncNeighborsBackIter(i);
			while (incNeighborsBackIter.hasPrevious()) {
				DAGEdge edge = incNeighborsBackIter.previous();
				p[edge.m_src] = edge;
			}

			while (incNeighborsBackIter.hasNext()) {
				DAGEdge s = incNeighborsBackIter.next();
				ListIterator<DAGEdge> outNeighborsFwdIter = dag.getOutNeighborsFwdIter(s.m_src);
				// Out lists are sorted by target, so every target seen before i is below i and the
				// break always comes.
				while (outNeighborsFwdIter.hasNext()) {
					DAGEdge t = outNeighborsFwdIter.next();
					if (t.m_target == i) {
						break;
					} else if (p[t.m_target] != null) {
						HashSet<Node> edge = new HashSet<Node>();
						edge.add(s.m_edge.source());
						edge.add(s.m_edge.target());
						edge.add(t.m_edge.target());
						edge.add(t.m_edge.source());
						for(Node node : edge) {
							tCount.setInt(node, tCount.getInt(node) + 1);
						}
					}
				}
				// Clearing each entry after use leaves p all null before the next i.
				p[s.m_src] = null;
			}
		}
		return tCount;
	}
	
	/**
	 * Orientation of the graph by mapped index, with out lists sorted by target and in lists
	 * filled from them.
	 */
	private class DirectedAcyclicGraph {

		/**
		 * A mapping from nodes to integers 0, ..., n-1.
		 */
		int[] m_mapping;

		/**
		 * The array of incoming neighbors of a node.
		 */
		final LinkedList<DAGEdge>[] m_inc;

		/**
		 * The array fo outgoing neighbors of a node.
		 */
		final LinkedList<DAGEdge>[] m_out;

		private final int m_n;
		private int m_m;

		private DirectedAcyclicGraph(final Graph graph) {
			this.m_n = graph.nodeCount();
			this.m_out = new LinkedList[this.m_n];
			this.m_inc = new LinkedList[this.m_n];
			this.createDAG(graph);
		}

		/**
		 * Constructs the DAG of the graph with respect to the node degree ordering.
		 *
		 * @param graph
		 *            The input graph.
		 */
		private void createDAG(final Graph graph) {
			// DAG edges are numbered 0, 1, ... in creation order.
			int i = -1;
			// Sort nodes by increasing node degrees.
			this.bucketSort(graph);
			// Use node degrees to decide the edge directions.
			for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				final LinkedList<DAGEdge> dagNeighbors = new LinkedList<DAGEdge>();
				final Node node = nc.node();
				final int src = this.m_mapping[node.index()];
				// Process each incident edge
				for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
					final Edge edge = ec.edge();
					// Get the neighbor node.
					Node neighbor = edge.opposite(node);
					int neighborIndex = this.m_mapping[neighbor.index()];
					// Check the node degrees to decide the direction.
					if (src < neighborIndex) {
						dagNeighbors.addFirst(new DAGEdge(i + 1, src, neighborIndex, edge));
						i++;
					}
				}
				this.m_m += dagNeighbors.size();
				// Keep outgoing neighbors in outgoing list.
				this.m_out[src] = dagNeighbors;
				// Create an empty list for the incoming neighbors.
				this.m_inc[src] = new LinkedList<DAGEdge>();
			}
			// countTriangles needs sorted out lists and filled in lists, so this must follow.
			this.sort();
		}

		/**
		 * Sorts nodes by using their degrees as keys in a bucket sort.
		 *
		 * @param graph
		 *            The input graph.
		 * @return Node index to new index mapping.
		 */
		private int[] bucketSort(final Graph graph) {
			// Find the max degree.
			int maxDegree = -1;
			// On an empty graph maxDegree stays -1 and every array below is empty.
			for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				maxDegree = Math.max(maxDegree, nc.node().degree());
			}
			// Create bucket table.
			final int[] count = new int[maxDegree + 1];
			// Put nodes in buckets. Start with count.
			for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				count[nc.node().degree()]++;
			}
			// Create disjunct buckets. Put the offset to start.
			int offset = 0;
			// Counts become start offsets, e.g. counts [1,1,2] turn into [0,1,2].
			for (int i = 0; i <= maxDegree; i++) {
				final int nOfNodes = count[i];
				count[i] = offset;
				offset += nOfNodes;
			}
			// Fill the buckets.
			this.m_mapping = new int[graph.nodeCount()];
			// Each node takes the next free slot of its bucket, so mapping is a permutation of
			// 0..n-1 with ties in nodes() order; e.g. keys 2,1,2,0 map to 2,1,3,0.
			for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				final int degree = nc.node().degree();
				final int offset2 = count[degree];
				this.m_mapping[nc.node().index()] = offset2;
				count[degree]++;
			}
			return this.m_mapping;
		}

		/**
		 * Deletes the given edge from the graph.
		 *
		 * @param edge
		 *            The directed edge to be removed.
		 */
		@SuppressWarnings("unused")
		private void delete(final DAGEdge edge) {
			this.m_out[edge.m_src].remove(edge);
			this.m_inc[edge.m_target].remove(edge);
			this.m_m--;
		}

		/**
		 * Returns the outgoing neighbors in forward direction.
		 *
		 * @param node
		 *            The node that the outgoing neighbors will be returned.
		 * @return The outgoing neighbors as an iterator.
		 */
		private ListIterator<DAGEdge> getOutNeighborsFwdIter(final int node) {
			return this.getFwdListIterator(node, this.m_out);
		}

		/**
		 * Returns the iterator starting from the head..
		 *
		 * @param i
		 *            The index of the node to start from.
		 * @param neighbors
		 *            The adjacency list of the node.
		 * @return The list iterator starting from the head.
		 */
		private ListIterator<DAGEdge> getFwdListIterator(final int i,
				final LinkedList<DAGEdge>[] neighbors) {
			return neighbors[i].listIterator();
		}

		/**
		 * Returns the incoming neighbors in backward direction.
		 *
		 * @param node
		 *            The node that the incoming neighbors will be returned.
		 * @return The incoming neighbors as an iterator.
		 */
		private ListIterator<DAGEdge> getIncNeighborsBackIter(final int node) {
			return this.getBackListIterator(node, this.m_inc);
		}

		/**
		 * Returns the iterator starting from the tail.
		 *
		 * @param i
		 *            The index of the node to start from.
		 * @param neighbors
		 *            The adjacency list of the node.
		 * @return The list iterator starting from the tail.
		 */
		private ListIterator<DAGEdge> getBackListIterator(final int i,
				final LinkedList<DAGEdge>[] neighbors) {
			// Starting after the last element lets hasPrevious walk the whole list.
			return neighbors[i].listIterator(neighbors[i].size());
		}

		/**
		 * Returns the neighbors of a node in both directions as an iterator.
		 *
		 * @param node
		 *            The node that the neighbors will be returned.
		 * @return The list of neighbors.
		 */
		@SuppressWarnings("unused")
		private ListIterator<DAGEdge> getNeighbors(final int node) {
			final LinkedList<DAGEdge> neighbors = new LinkedList<DAGEdge>();
			neighbors.addAll(this.m_inc[node]);
			neighbors.addAll(this.m_out[node]);
			return neighbors.listIterator();
		}

		/**
		 * Sorts the outgoing neighbors by target and fills the incoming neighbor lists.
		 */
		private void sort() {
			// m_out is walked in index order, so each in list also ends up sorted by source.
			for (final LinkedList<DAGEdge> dagEdges : this.m_out) {
				Collections.sort(dagEdges, new Comparator<DAGEdge>() {
					@Override
					public int compare(final DAGEdge e1, final DAGEdge e2) {
						if (e1.m_target < e2.m_target) {
							return -1;
						}
						if (e2.m_target < e1.m_target) {
							return 1;
						}
						return 0;
					}
				});
				for (final DAGEdge dagEdge : dagEdges) {
					this.m_inc[dagEdge.m_target].addLast(dagEdge);
				}
			}
		}
	}

	private class DAGEdge implements Comparable <DAGEdge>{

		private final int m_index;
		private final Edge m_edge;
		private final int m_src;
		private final int m_target;

		private DAGEdge(final int index, final int source, final int target, final Edge edge) {
			this.m_index = index;
			this.m_src = source;
			this.m_target = target;
			this.m_edge = edge;
		}

		private int opposite(final int node) {
			if (this.m_src == node) {
				return this.m_target;
			}
			return this.m_src;
		}

		/**
		 * Orders by target only, like the comparator in sort.
		 */
		@Override
		public int compareTo(DAGEdge edge) {
			if (this.m_target < edge.m_target) {
				return -1;
			}
			if (edge.m_target < this.m_target) {
				return 1;
			}
			return 0;
		}

	}
}
