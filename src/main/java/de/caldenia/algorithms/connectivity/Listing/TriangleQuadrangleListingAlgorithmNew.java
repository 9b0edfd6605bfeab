/*
 * Counts, for each edge, the triangles and quadrangles it lies on, treating the graph as an
 * undirected multigraph without self-loops, and can also record each triangle's third node and its
 * other two edges. doMainAnalysis runs its steps in a fixed order: edge multiplicities, result
 * arrays, adjacency lists, a degree bucket sort, renumbering into that order, and a sweep from the
 * highest-numbered node down. The sweep fills per-edge int arrays held in fields. The get…Map
 * methods copy those arrays into new edge maps, and each returns null until its array has been
 * allocated.
 */
package de.caldenia.algorithms.connectivity.Listing;

import java.util.Arrays;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class TriangleQuadrangleListingAlgorithmNew extends TriangleQuadrangleListingAlgorithm {
	/**********************
	 * Fields
	 ***************************************/
	/*  Triangles */
	boolean countTriangles;
	/**
	 * Triangle count per edge index; allocated only when countTriangles is set.
	 */
	int[] edgeTriangles;

	/*  CommonNeighborsEdgeSplits */
	boolean computeCommonNeighbors;
	/**
	 * Per edge index, the original node indices of the third nodes of its triangles; only the
	 * first edgeCommonPos[e] entries are filled.
	 */
	int[][] edgeCommonNeigbours;
	int[] edgeCommonPos;
	/**
	 * Per edge index, the two other edge indices of each of its triangles, stored as pairs;
	 * edgeCommNeighbEdgesPos holds the filled length.
	 */
	int[][] edgeCommNeighbEdges;
	int[] edgeCommNeighbEdgesPos;

	/*  Quadrangles */
	boolean countQuadrangles;
	/**
	 * Quadrangle count per edge index; allocated only when countQuadrangles is set.
	 */
	int[] edgeQuadrangles;

	/*  TriadCensus */
	boolean computeTriadCensus;

	/**********************
	 * Constructors
	 ********************************/
	/**
	 * Default constructor - only the triad census flag is set.
	 */
	public TriangleQuadrangleListingAlgorithmNew() {
		// No result array gets allocated with these flags, so every get…Map method returns null
		// after analysis.
		this(false, false, false, true);
	}

	public TriangleQuadrangleListingAlgorithmNew(boolean countTriangles, boolean computeCommonNeighbors,
			boolean countQuadrangles, boolean computeTriadCensus) {
		this.countTriangles = countTriangles;
		this.countQuadrangles = countQuadrangles;
		this.computeCommonNeighbors = computeCommonNeighbors;
		this.computeTriadCensus = computeTriadCensus;
	}

	/**********************
	 * method overrides
	 *************************************/
	/**
	 * {@inheritDoc}
	 */
	@Override
	public EdgeMap getEdgeTrianglesMap(Graph graph) {
		if (edgeTriangles == null)
			return null;
		EdgeMap result = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// Indexing by e.index() assumes the graph has not changed since doMainAnalysis sized
			// the array.
			int count = edgeTriangles[e.index()];
			result.setInt(e, count);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EdgeMap getEdgeQuadranglesMap(Graph graph) {
		if (edgeQuadrangles == null)
			return null;
		EdgeMap result = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			int count = edgeQuadrangles[e.index()];
			result.setInt(e, count);
		}
		return result;
	}

	@Override
	public EdgeMap getCommonNeighborsMap(Graph graph) {
		if (edgeCommonNeigbours == null)
			return null;
		EdgeMap result = graph.createEdgeMap();
		Node[] nodes = graph.getNodeArray();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// The array's length is only a capacity; the position counter gives how many entries
			// are valid.
			int size = edgeCommonPos[e.index()];
			int[] neighs = edgeCommonNeigbours[e.index()];
			Node[] ret = new Node[size];
			for (int i = 0; i < size; ++i) {
				// Stored values are original node indices, written through order[] during the
				// sweep, so they index the node array directly.
				ret[i] = nodes[neighs[i]];
			}
			result.set(e, ret);
		}
		return result;
	}

	@Override
	public EdgeMap getCommonNeighborsEdgeMap(Graph graph) {
		if (edgeCommNeighbEdges == null)
			return null;
		EdgeMap result = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// Each triangle adds two entries, so size is twice the edge's triangle count.
			int size = edgeCommNeighbEdgesPos[e.index()];
			int[] neighs = edgeCommNeighbEdges[e.index()];
			int[] ret = new int[size];
			for (int i = 0; i < size; ++i) {
				ret[i] = neighs[i];
			}
			result.set(e, ret);
		}
		return result;
	}

	@Override
	public long[] doMainAnalysis(Graph graph) {
		// Both paths return null; results are available only through the get…Map methods.
		if (graph == null)
			return null;

		EdgeMap edgeMultiplicity = computeEdgeMultiplicity(graph);
		initDataStructures(graph);

		// construct undirected multigraph
		EdgePair[][] multiGraphAdjList = new EdgePair[graph.nodeCount()][];
		int[] degree = new int[graph.nodeCount()];
		int[] outdegree = new int[graph.nodeCount()]; // outdegree (also for undirected) in the multigraph (wo loops)
		int[] indegree = new int[graph.nodeCount()]; // indegree in the multi graph (wo loops)
		int maxDegree = createUndirectedMultiGraph(graph, multiGraphAdjList, degree, outdegree, indegree,
				edgeMultiplicity);

		int[] order = new int[graph.nodeCount()];
		// order lists node indices by ascending degree, e.g. degrees [2,0,2,1] give order
		// [1,3,0,2].
		bucketSort(graph, degree, maxDegree, order);

		int[] neighborCount = new int[graph.nodeCount()];
		// After this call, list i belongs to the node at position i of order, and the
		// lower-numbered neighbors come first.
		createDAG(graph, multiGraphAdjList, order, neighborCount);

		countTrianglesQuadrangles(multiGraphAdjList, neighborCount, order, graph.edgeCount());

		return null;
	}

	/**
	 * For each node v, marks every opposite node with the first edge seen to it and counts further
	 * edges to the same node on that first edge. It then copies the count onto every parallel
	 * edge, so the multiplicity does not depend on edge direction.
	 */
	EdgeMap computeEdgeMultiplicity(Graph graph) {
		EdgeMap inducedEdges = graph.createEdgeMap();
		NodeMap mark = graph.createNodeMap();
		EdgeMap multiplicityMap = graph.createEdgeMap();

		for (Node v : graph.getNodeArray()) {
			// collect neighbors
			for (EdgeCursor incident = v.edges(); incident.ok(); incident.next()) {
				Edge e = incident.edge();
				Node opposite = e.opposite(v);
				Object old = mark.get(opposite);
				// First edge to this opposite node; restart its count at 1, since the edge was
				// also handled from its other endpoint.
				if (old == null) {
					mark.set(opposite, e);
					EdgeList eList = new EdgeList();
					eList.add(e);
					inducedEdges.set(e, eList);
					multiplicityMap.set(e, 1);
				} else {
					int mult = multiplicityMap.getInt(old) + 1;
					multiplicityMap.setInt(old, mult);
					EdgeList el = (EdgeList) inducedEdges.get(old);
					el.add(e);
				}
			}
			// copy multiplicities
			for (EdgeCursor incident = v.edges(); incident.ok(); incident.next()) {
				Edge e = incident.edge();
				Node opposite = e.opposite(v);
				Object m = mark.get(opposite);
				// m is the representative edge stored in the first pass, so every parallel edge
				// receives the same count.
				multiplicityMap.setInt(e, multiplicityMap.getInt(m));
			}

			// clear markers
			for (NodeCursor nCur = v.neighbors(); nCur.ok(); nCur.next()) {
				// Marks must be cleared before the next node, because the node map is shared
				// across all iterations.
				mark.set(nCur.node(), null);
			}
		}
		graph.disposeNodeMap(mark);
		graph.disposeEdgeMap(inducedEdges);
		return multiplicityMap;
	}

	/**
	 * Creates the necessary data structures.
	 */
	private void initDataStructures(Graph graph) {
		if (countTriangles)
			edgeTriangles = new int[graph.edgeCount()];
		if (countQuadrangles)
			edgeQuadrangles = new int[graph.edgeCount()];
		if (computeCommonNeighbors) {
			edgeCommonNeigbours = new int[graph.edgeCount()][];
			edgeCommonPos = new int[graph.edgeCount()];
			edgeCommNeighbEdges = new int[graph.edgeCount()][];
			edgeCommNeighbEdgesPos = new int[graph.edgeCount()];
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				// A triangle's third node is a neighbor of both endpoints, so the smaller degree
				// bounds the triangle count, and each triangle needs two edge slots.
				int n = Math.min(e.source().degree(), e.target().degree());
				edgeCommonNeigbours[e.index()] = new int[n];
				edgeCommNeighbEdges[e.index()] = new int[2 * n];
			}
		}
	}

	private void countTrianglesQuadrangles(EdgePair[][] multiGraphAdjList, int[] neighborCount, int[] order,
			int edgeCount) {
		// store edges that have been counted already. Once we finished with a
		// node, they are no longer needed and can be counted further.
		boolean[] edgeDone = new boolean[edgeCount];

		boolean[] triangleSeen = null;
		int[] touchedByV = null;
		int touchCount = 0;
		int[] touchCounts = null;
		// These arrays exist only for quadrangle counting; the touch counting below checks for
		// null.
		if (countQuadrangles) {
			triangleSeen = new boolean[multiGraphAdjList.length];
			touchedByV = new int[multiGraphAdjList.length];
			touchCounts = new int[multiGraphAdjList.length];
		}

		boolean[] nbrCheck = new boolean[multiGraphAdjList.length];
		EdgePair[] nbrEdgePair = new EdgePair[multiGraphAdjList.length];

		// Nodes are processed from the highest position down. Node 0 has no lower neighbor and
		// node 1 has at most node 0, so neither can be the top node of a triangle.
		for (int v = multiGraphAdjList.length - 1; v > 1; --v) {
			EdgePair[] y_v = multiGraphAdjList[v];
			// Mark neighbors of v
			for (int k = 0; k < neighborCount[v]; ++k) {
				EdgePair edgePair = y_v[k];
				int y = edgePair.nodeIndex;
				nbrCheck[y] = true;
				nbrEdgePair[y] = y_v[k];
			}
			// check all 2-paths {w, v, y} ending at edge {v, y}
			for (int k = 0; k < neighborCount[v]; ++k) {
				EdgePair edgePair = y_v[k];
				// Edges of already processed, higher nodes count as removed, so nothing is counted
				// twice.
				if (edgeDone[edgePair.edgeIndex]) {
					continue;
				}
				int y = edgePair.nodeIndex;

				// walk the neighbors w of y
				for (EdgePair wPair : multiGraphAdjList[edgePair.nodeIndex]) {
					if (edgeDone[wPair.edgeIndex]) {
						continue;
					}
					int w = wPair.nodeIndex;
					// triangle if w is also a neighbor of v and y < w
					if (nbrCheck[w] && y < w) {
						// nbrEdgePair[w] holds the edge v–w, which closes the triangle.
						EdgePair yPair = nbrEdgePair[wPair.nodeIndex];

						// count the triangle for each of its edges
						if (countTriangles) {
							edgeTriangles[edgePair.edgeIndex]++;
							edgeTriangles[wPair.edgeIndex]++;
							edgeTriangles[yPair.edgeIndex]++;
						}
						// save info about triangle
						if (computeCommonNeighbors) {
							int yvIndex = edgePair.edgeIndex;
							int ywIndex = wPair.edgeIndex;
							int vwIndex = yPair.edgeIndex;
							// Each edge records the node opposite to it, converted back to its
							// original index with order.
							edgeCommonNeigbours[yvIndex][edgeCommonPos[yvIndex]++] = order[w];
							edgeCommonNeigbours[ywIndex][edgeCommonPos[ywIndex]++] = order[v];
							edgeCommonNeigbours[vwIndex][edgeCommonPos[vwIndex]++] = order[y];
							edgeCommNeighbEdges[yvIndex][edgeCommNeighbEdgesPos[yvIndex]++] = ywIndex;
							edgeCommNeighbEdges[yvIndex][edgeCommNeighbEdgesPos[yvIndex]++] = vwIndex;
							edgeCommNeighbEdges[ywIndex][edgeCommNeighbEdgesPos[ywIndex]++] = yvIndex;
							edgeCommNeighbEdges[ywIndex][edgeCommNeighbEdgesPos[ywIndex]++] = vwIndex;
							edgeCommNeighbEdges[vwIndex][edgeCommNeighbEdgesPos[vwIndex]++] = yvIndex;
							edgeCommNeighbEdges[vwIndex][edgeCommNeighbEdgesPos[vwIndex]++] = ywIndex;
						}
					}
					// touchCounts[w] counts the 2-paths v–y–w over all of v's lower neighbors y,
					// which the quadrangle pass needs.
					if (w != v) {
						if (touchCounts != null)
							touchCounts[w]++;
						// triangleSeen flags first touches, so touchedByV lists each touched node
						// once for the reset below.
						if (triangleSeen != null && !triangleSeen[w]) {
							triangleSeen[w] = true;
							touchedByV[touchCount++] = w;
						}
					}
				}
			}
			if (countQuadrangles) {
				// count the quadrangles through the wedges starting at v,
				// using the 2-path counts collected above
				for (int k = 0; k < neighborCount[v]; ++k) {
					EdgePair wPair = y_v[k];
					if (edgeDone[wPair.edgeIndex]) {
						continue;
					}
					int w = wPair.nodeIndex;
					for (EdgePair edgePair : multiGraphAdjList[wPair.nodeIndex]) {
						if (edgeDone[edgePair.edgeIndex]) {
							continue;
						}
						int y = edgePair.nodeIndex;
						if (y != v) {
							int mwv = wPair.multiplicity;
							int mvy = edgePair.multiplicity;

							// Removes the mwv*mvy paths that pass through w itself. For example,
							// in a simple graph with touchCounts[y]=3, the result is 2 other paths
							// v–x–y, each closing a 4-cycle with v–w–y.
							int directLink = touchCounts[y] - mwv * mvy;

							edgeQuadrangles[wPair.edgeIndex] += directLink;
							edgeQuadrangles[edgePair.edgeIndex] += directLink;
						}
					}
				}

				// reset the marks of the touched nodes
				for (int k = 0; k < touchCount; ++k) {
					int i = touchedByV[k];
					triangleSeen[i] = false;
					touchCounts[i] = 0;
				}
				touchCount = 0;
			}
			// unmark the neighbors of v
			for (int k = 0; k < neighborCount[v]; ++k) {
				EdgePair edgePair = y_v[k];
				int y = edgePair.nodeIndex;
				nbrCheck[y] = false;
				nbrEdgePair[y] = null;
			}

			// mark all edges as "counted" to avoid counting them again
			// This realizes the "removing of finished nodes and edges in the
			// graph"
			for (int k = 0; k < neighborCount[v]; ++k) {
				edgeDone[y_v[k].edgeIndex] = true;
			}
		}
	}

	/**
	 * Renumbers the nodes according to the given order and sorts each adjacency list; neighborCount receives
	 * the number of lower numbered neighbors of each node.
	 */
	private void createDAG(Graph graph, EdgePair[][] multiGraphAdjList, int[] order, int[] neighborCount) {
		// Inverts order, so old2new[old index] gives the node's position.
		int[] old2new = getReverseMapping(order);

		// generate DAG
		EdgePair[][] dag = new EdgePair[graph.nodeCount()][];
		// Builds into a separate array, because writing into multiGraphAdjList in place would
		// overwrite lists that are not yet processed.
		for (int newNo = 0; newNo < order.length; ++newNo) {
			int oldNo = order[newNo];
			EdgePair[] y_v = multiGraphAdjList[oldNo];

			for (int k = 0; k < y_v.length; ++k) {
				// Each EdgePair sits in exactly one list, so each one is renumbered only once.
				y_v[k].nodeIndex = old2new[y_v[k].nodeIndex];
				if (y_v[k].nodeIndex < newNo) {
					neighborCount[newNo]++;
				}
			}
			// Arrays.sort on objects is stable, so parallel edges with equal nodeIndex keep their
			// relative order.
			Arrays.sort(y_v);
			dag[newNo] = y_v;
		}
		for (int i = 0; i < order.length; ++i) {
			multiGraphAdjList[i] = dag[i];
		}
	}

	private int[] getReverseMapping(int[] order) {
		int[] old2new = new int[order.length];
		for (int i = old2new.length - 1; i >= 0; --i) {
			old2new[order[i]] = i;
		}
		return old2new;
	}

	/**
	 * Counting sort by degree, where deg[i] must lie in 0..degree. Ties keep the node cursor
	 * order.
	 */
	private void bucketSort(Graph graph, int[] deg, int degree, int[] order) {
		int[] bins = new int[degree + 1];
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();
			bins[deg[v.index()]]++;
		}
		int sum = 0;
		for (int i = 0; i <= degree; ++i) {
			int t = bins[i];
			// Turns counts into start offsets, e.g. counts [1,1,2] become [0,1,2].
			bins[i] = sum;
			sum += t;
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();
			int bin = deg[v.index()];
			order[bins[bin]] = v.index();
			bins[bin]++;
		}
	}

	/**
	 * Creates an undirected multigraph representation of the graph: for each node a list of its incident
	 * non-loop edges, each consisting of the opposite node, the original edge id and the edge multiplicity.
	 * 
	 * @param multiGraphAdjList - output variable, must be initialized
	 * @return the maximum degree
	 */
	private int createUndirectedMultiGraph(Graph graph, EdgePair[][] multiGraphAdjList, int[] degree,
			int[] outdegree, int[] indegree, EdgeMap edgeMultiplicity) {
		int maxDegree = 0;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node v = nc.node();
			int number = v.index();

			int loops = 0;
			// Counts self-loops among the in-edges; they are subtracted so that degree covers only
			// edges to other nodes.
			for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				if (e.isSelfLoop()) {
					++loops;
				}
			}

			// outDegree and inDegree are adjusted by the number of loops to
			// deal with loops appropriately
			indegree[number] = v.outDegree() - loops;
			outdegree[number] = v.inDegree() - loops;
			degree[number] = indegree[number] + outdegree[number];
			maxDegree = Math.max(degree[number], maxDegree);
			EdgePair[] y_v = new EdgePair[degree[number]];

			int k = 0;
			// In-edges contribute their source and out-edges their target, which fills exactly
			// degree[number] slots.
			for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				if (!e.isSelfLoop()) {
					Node y = e.source();
					y_v[k++] = new EdgePair(y.index(), e.index(), e, edgeMultiplicity.getInt(e));
				}
			}
			for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				if (!e.isSelfLoop()) {
					Node y = e.target();
					y_v[k++] = new EdgePair(y.index(), e.index(), e, edgeMultiplicity.getInt(e));
				}
			}
			multiGraphAdjList[number] = y_v;
		}
		return maxDegree;
	}

	/**********************
	 * Inner classes
	 ******************************/
	private class EdgePair implements Comparable<EdgePair> {
		int nodeIndex;
		int edgeIndex;
		int multiplicity;
		private final Edge edge;

		public EdgePair(int nodeIndex, int edgeIndex, Edge edge, int multiplicity) {
			this.nodeIndex = nodeIndex;
			this.edgeIndex = edgeIndex;
			this.edge = edge;
			this.multiplicity = multiplicity;
		}

		/**
		 * Orders by nodeIndex only, so entries with the same neighbor compare equal.
		 */
		@Override
		public int compareTo(EdgePair o) {
			if (this.nodeIndex < o.nodeIndex)
				return -1;
			else if (this.nodeIndex == o.nodeIndex)
				return 0;
			else
				return 1;
		}
	}
}
