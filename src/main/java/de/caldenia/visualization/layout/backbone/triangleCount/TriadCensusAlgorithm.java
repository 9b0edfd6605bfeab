package de.caldenia.visualization.layout.backbone.triangleCount;

import de.caldenia.attributes.DummyAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Counts the triads of a graph (triad census) and counts for every edge the
 * triads of each type it belongs to.
 */
public class TriadCensusAlgorithm {
	/**
	 * The different triad types
	 */
	public static enum TRIAD_TYPE {
		/**
		 * Ordinals index every 16-entry array here and the card's flags, so the order must stay.
		 * The names are the usual MAN codes giving the counts of mutual, asymmetric and null
		 * dyads; e.g. "012" is one asymmetric and two null.
		 */
		T0("000"), T1("012"), T2("102"), T3("021C"), T4("021U"), 
		T5("021D"), T6("111U"), T7("111D"), T8("030C"), T9("030T"),
		T10("201"), T11("120U"), T12("120D"), T13("120C"), T14("210"),
		T15("300");
		
		private final String m_name;
		
		private TRIAD_TYPE(String name) {
			m_name = name;
		}
		
		@Override
		public String toString() {
			return m_name;
		}
	}
	
	ArrayList<Triangle> listTriangles;
	
	/**
	 * The main type of adjacent edges
	 */
	public static enum EdgeDirection {
		IN_OUT, IN, OUT;
		
		@Override
		public String toString()  {
			switch (this) {
			case IN_OUT: return "reciprocated";
			case IN: return "incoming";
			case OUT: return "outgoing";
			default: throw new IllegalArgumentException();
			}
		}
	}
	
	/**
	 * The triad type code map
	 */
	private static TRIAD_TYPE[] m_TriCodeMap = new TRIAD_TYPE[] {
		TRIAD_TYPE.T0, TRIAD_TYPE.T1, TRIAD_TYPE.T1, TRIAD_TYPE.T2,
		TRIAD_TYPE.T1, TRIAD_TYPE.T5, TRIAD_TYPE.T3, TRIAD_TYPE.T6,
		TRIAD_TYPE.T1, TRIAD_TYPE.T3, TRIAD_TYPE.T4, TRIAD_TYPE.T7,
		TRIAD_TYPE.T2, TRIAD_TYPE.T6, TRIAD_TYPE.T7, TRIAD_TYPE.T10,
		TRIAD_TYPE.T1, TRIAD_TYPE.T3, TRIAD_TYPE.T5, TRIAD_TYPE.T6,
		TRIAD_TYPE.T4, TRIAD_TYPE.T9, TRIAD_TYPE.T9, TRIAD_TYPE.T11,
		TRIAD_TYPE.T3, TRIAD_TYPE.T8, TRIAD_TYPE.T9, TRIAD_TYPE.T13, 
		TRIAD_TYPE.T7, TRIAD_TYPE.T13, TRIAD_TYPE.T12, TRIAD_TYPE.T14,
		
		TRIAD_TYPE.T1, TRIAD_TYPE.T4, TRIAD_TYPE.T3, TRIAD_TYPE.T7,
		TRIAD_TYPE.T3, TRIAD_TYPE.T9, TRIAD_TYPE.T8, TRIAD_TYPE.T13, 
		TRIAD_TYPE.T5, TRIAD_TYPE.T9, TRIAD_TYPE.T9, TRIAD_TYPE.T12,
		TRIAD_TYPE.T6, TRIAD_TYPE.T11, TRIAD_TYPE.T13, TRIAD_TYPE.T14, 
		
		TRIAD_TYPE.T2, TRIAD_TYPE.T7, TRIAD_TYPE.T6, TRIAD_TYPE.T10,
		TRIAD_TYPE.T7, TRIAD_TYPE.T12, TRIAD_TYPE.T13, TRIAD_TYPE.T14,
		TRIAD_TYPE.T6, TRIAD_TYPE.T13, TRIAD_TYPE.T11, TRIAD_TYPE.T14,
		TRIAD_TYPE.T10, TRIAD_TYPE.T14, TRIAD_TYPE.T14, TRIAD_TYPE.T15
	};

	/**
	 * attributes must hold 16 entries indexed by ordinal. countAll true keeps edge directions, and
	 * false treats every neighbor as mutual. A null neighbor map makes its sets come from the
	 * graph's edges.
	 */
	public long[] doMainAnalysis(Graph g, 
			DummyAttribute<Edge, Integer>[] attributes,
			NodeMap outNeighbors, NodeMap inNeighbors,
			boolean countAll) {
		return calcTriadCensus(g, attributes, outNeighbors, inNeighbors, countAll);
	}

	/**
	 * Count the number for every triad type
	 */
	protected long[] calcTriadCensus(Graph g, 
			DummyAttribute<Edge, Integer>[] attributes,
			NodeMap outNeighbors, NodeMap inNeighbors,
			boolean countAll) {
		IndexEdgePair[][] neighbors = new IndexEdgePair[g.nodeCount()][];
		int[] degree = new int[g.nodeCount()];	// the degree of an undirected graph
		int[] indegree = new int[g.nodeCount()];	// the in-degree of a directed graph
		int[] outdegree = new int[g.nodeCount()];	// the out-degree of a directed graph
		int[] mutual = new int[g.nodeCount()];

		int dMax = createUndirectedGraph(g, neighbors, degree, indegree, outdegree, 
				mutual, outNeighbors, inNeighbors, countAll); 
		
		int[] nodePosition = new int[g.nodeCount()];		// the position requested in the sorted list of nodes
		
		bucketSort(g, degree, dMax, nodePosition);
		
		// These counts need only degree data and are non-induced; finalize corrects them
		// afterwards.
		long[] triadCensus = getNonInducedTriadCount(g.nodeCount(), 
			calcM(outdegree), outdegree, indegree, mutual);
		
		int[] size = new int[g.nodeCount()];
		// After this, neighbors is indexed by sorted position, and size[i] holds the number of
		// lower-positioned neighbors.
		createDAG(g, neighbors, nodePosition, size);
		
		// Adds the triangle types T8, T9 and T11-T15 directly; finalize needs them final.
		countTriangles(neighbors, size, triadCensus, attributes);
		
		finalize(triadCensus);
		
		return triadCensus;
	}
	
	/**
	 * A mutual pair contributes one arc in each direction, so it counts twice.
	 */
	private int calcM(int[] outdegree) {
		int m = 0;
		
		for (int s : outdegree) {
			m += s;
		}
		
		return m;
	}
	
	/**
	 * Finalize the triad census
	 * 
	 * @param triadCensus
	 */
	private void finalize(long[] triadCensus) {
		// Turns the non-induced pattern counts into induced counts. Each line subtracts how often
		// denser triads contain the pattern, with that multiplicity; e.g. a 300 triad holds three
		// 201 patterns, hence 3 * T15. Lines run from dense to sparse so every subtracted count is
		// already final, and reordering them breaks this.
		triadCensus[TRIAD_TYPE.T10.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T10.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
					triadCensus[TRIAD_TYPE.T14.ordinal()]);
		
		triadCensus[TRIAD_TYPE.T7.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T7.ordinal()] - 6L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
					3L * triadCensus[TRIAD_TYPE.T14.ordinal()] - triadCensus[TRIAD_TYPE.T13.ordinal()] -
					2L * triadCensus[TRIAD_TYPE.T12.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T10.ordinal()]);
		
		triadCensus[TRIAD_TYPE.T6.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T6.ordinal()] - 6L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
				3L * triadCensus[TRIAD_TYPE.T14.ordinal()]- triadCensus[TRIAD_TYPE.T13.ordinal()] -
				2L * triadCensus[TRIAD_TYPE.T11.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T10.ordinal()] );
		
		triadCensus[TRIAD_TYPE.T5.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T5.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
				2L * triadCensus[TRIAD_TYPE.T14.ordinal()]
				- triadCensus[TRIAD_TYPE.T13.ordinal()] - triadCensus[TRIAD_TYPE.T12.ordinal()] - 
				2L * triadCensus[TRIAD_TYPE.T11.ordinal()] - triadCensus[TRIAD_TYPE.T10.ordinal()] - 
				triadCensus[TRIAD_TYPE.T9.ordinal()] - triadCensus[TRIAD_TYPE.T6.ordinal()] );
		
		triadCensus[TRIAD_TYPE.T4.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T4.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
				2L * triadCensus[TRIAD_TYPE.T14.ordinal()]
				- triadCensus[TRIAD_TYPE.T13.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T12.ordinal()] - 
				triadCensus[TRIAD_TYPE.T11.ordinal()] - triadCensus[TRIAD_TYPE.T10.ordinal()] -
				triadCensus[TRIAD_TYPE.T9.ordinal()] - triadCensus[TRIAD_TYPE.T7.ordinal()] );
		
		triadCensus[TRIAD_TYPE.T3.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T3.ordinal()] - 6L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
				4L * triadCensus[TRIAD_TYPE.T14.ordinal()]
				- 3L * triadCensus[TRIAD_TYPE.T13.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T12.ordinal()] - 
				2L * triadCensus[TRIAD_TYPE.T11.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T10.ordinal()] -
				triadCensus[TRIAD_TYPE.T9.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T8.ordinal()] -
				triadCensus[TRIAD_TYPE.T7.ordinal()] - triadCensus[TRIAD_TYPE.T6.ordinal()] );
		
		triadCensus[TRIAD_TYPE.T2.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T2.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
				2L * triadCensus[TRIAD_TYPE.T14.ordinal()]
				- triadCensus[TRIAD_TYPE.T13.ordinal()] - triadCensus[TRIAD_TYPE.T12.ordinal()] - 
				triadCensus[TRIAD_TYPE.T11.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T10.ordinal()] -
				triadCensus[TRIAD_TYPE.T7.ordinal()] - triadCensus[TRIAD_TYPE.T6.ordinal()] );

		triadCensus[TRIAD_TYPE.T1.ordinal()] = 
			( triadCensus[TRIAD_TYPE.T1.ordinal()] - 6L * triadCensus[TRIAD_TYPE.T15.ordinal()] -
				5L * triadCensus[TRIAD_TYPE.T14.ordinal()]
				- 4L * triadCensus[TRIAD_TYPE.T13.ordinal()] - 4L * triadCensus[TRIAD_TYPE.T12.ordinal()] - 
				4L * triadCensus[TRIAD_TYPE.T11.ordinal()] - 4L * triadCensus[TRIAD_TYPE.T10.ordinal()] -
				3L * triadCensus[TRIAD_TYPE.T9.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T8.ordinal()] -
				3L * triadCensus[TRIAD_TYPE.T7.ordinal()] - 3L * triadCensus[TRIAD_TYPE.T6.ordinal()] -
				2L * triadCensus[TRIAD_TYPE.T5.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T4.ordinal()] -
				2L * triadCensus[TRIAD_TYPE.T3.ordinal()] - 2L * triadCensus[TRIAD_TYPE.T2.ordinal()] );

		// result
		for (int i = 1; i < 16; i++) {
			// T0 starts as C(n,3), so removing all other final counts leaves the triads with no
			// edge. This relies on indices 1..15 matching the ordinals.
			triadCensus[TRIAD_TYPE.T0.ordinal()] -= triadCensus[i];
		}
	}
	
	/**
	 * Calculate the non-induced triad counts using combinatorial equations.
	 */
	private long[] getNonInducedTriadCount(int n, int m, int[] outdegree, int[] indegree, int[] mutual) {
		// A pattern is counted once for every third node or extra edge, not only where it forms
		// the whole triad.
		long[] triadCensus = new long[16];
		
		// count nT0
		triadCensus[TRIAD_TYPE.T0.ordinal()] = nChoose3(n);
		
		// count nT1
		triadCensus[TRIAD_TYPE.T1.ordinal()] = m * (n - 2L);
		
		// count nT2, nT3, nT4, nT5, nT{6,7}, nT10
		for (int i = 0; i < n; i++) {
			// Each mutual dyad appears here once per endpoint, i.e. twice.
			triadCensus[TRIAD_TYPE.T2.ordinal()] += mutual[i];
			// Counts paths u→i→w with u≠w: in×out pairs minus the mutual ones where u and w
			// coincide.
			triadCensus[TRIAD_TYPE.T3.ordinal()] += indegree[i] * outdegree[i] - mutual[i];
			triadCensus[TRIAD_TYPE.T4.ordinal()] += indegree[i] * (indegree[i] - 1) / 2;
			triadCensus[TRIAD_TYPE.T5.ordinal()] += outdegree[i] * (outdegree[i] - 1) / 2;
			triadCensus[TRIAD_TYPE.T6.ordinal()] += mutual[i] * (outdegree[i] - 1);
			triadCensus[TRIAD_TYPE.T7.ordinal()] += mutual[i] * (indegree[i] - 1);
			triadCensus[TRIAD_TYPE.T10.ordinal()] += mutual[i] * (mutual[i] - 1) / 2;
		}
		
		// The compound assignment multiplies in double and then narrows to long. E.g. 2 mutual
		// dyads with n=5: sum 4, 4*1.5=6, i.e. each dyad with 3 third nodes.
		triadCensus[TRIAD_TYPE.T2.ordinal()] *= 0.5 * (n - 2);
		
		return triadCensus;
	}
	
	/**
	 * Count all the triangles and add them to the edge attributes of their type
	 * @param neighbors
	 * @param size
	 * @param triadCensus
	 * @param attributes
	 */
	private void countTriangles(IndexEdgePair[][] neighbors, int[] size, long[] triadCensus, DummyAttribute<Edge, Integer>[] attributes) {
		IndexEdgePair[] visitedNeighborhood = new IndexEdgePair[neighbors.length];
		// edgeCount[x] bounds how far into x's list is scanned.
		int[] edgeCount = new int[neighbors.length];

		for (int i = 0; i < neighbors.length; i++) {
			edgeCount[i] = neighbors[i].length;
		} 
		
		// Each triangle is found once: x1 is its highest position, x2 its lowest and x3 the middle
		// one. x1 needs two lower neighbors, so positions 0 and 1 never serve as x1.
		for (int x1 = neighbors.length - 1; x1 > 1; x1--) {
			IndexEdgePair[] edges1 = neighbors[x1];
			
			if (size[x1] >= 2) {
				// Mark all lower neighbors of x1
				for (int i1 = 0; i1 < size[x1]; i1++) {
					visitedNeighborhood[edges1[i1].index] = edges1[i1];
				}
				
				// The last lower neighbor is skipped as x2 because no marked neighbor of x1 lies
				// above it.
				for (int i1 = 0; i1 < size[x1] - 1; i1++) {
					int x2 = edges1[i1].index;
					IndexEdgePair neighbor = edges1[i1];
					IndexEdgePair[] edges2 = neighbors[x2];
					
					// Shrinks x2's scanned range from the top as x1 falls. Neighbors at or above
					// x1 are never marked, so they cannot form a triangle here.
					edgeCount[x2]--;					
					// Starting at size[x2] scans only neighbors above x2.
					for (int i2 = size[x2]; i2 < edgeCount[x2]; i2++) {
						int x3 = edges2[i2].index;
						
						// Checks if x2's neighbor x3 is adjacent to x1 as well
						if (visitedNeighborhood[x3] != null) {
							// The pairs are x2 toward x3, x1 toward x2 and x1 toward x3, each seen
							// from its first node; getTriadType expects this order.
							int ordinal = getTriadType(edges2[i2].direction, 
									neighbor.direction, visitedNeighborhood[x3].direction).ordinal();
							triadCensus[ordinal]++;
							// we have a triad, add to all edges
							
							Edge[] edges = new Edge[6];
							edges[0] = edges2[i2].edge;
							edges[1] = neighbor.edge;
							edges[2] = visitedNeighborhood[x3].edge;
							// reci is null unless a mutual pair consists of two separate arcs;
							// when both arcs exist, both get the count.
							edges[3] = edges2[i2].reci;
							edges[4] = neighbor.reci;
							edges[5] = visitedNeighborhood[x3].reci;
							for (Edge e : edges) {
								if (e != null) {
									int count = attributes[ordinal].getInt(e);
									attributes[ordinal].setInt(e, count+1);
								}
							}
						}
					}
					// Marks are cleared as they are used so they do not leak into the next x1; x3
					// > x2 is still marked when needed.
					visitedNeighborhood[x2] = null;
				}
				visitedNeighborhood[edges1[size[x1] - 1].index] = null;
			}
		}
	}

	
	/**
	 * Relabels neighbor indices from node index() values to sorted positions and sorts each list, so
	 * the size[i] lower neighbors come first.
	 */
	private void createDAG(Graph g, IndexEdgePair[][] neighbors, int[] nodePosition, int[] size) {
		int[] revPosition = getReverseMapping(nodePosition);
		
		IndexEdgePair[][] dag = new IndexEdgePair[g.nodeCount()][];
		
		for (int i = 0; i < nodePosition.length; i++) {
			IndexEdgePair[] edges = neighbors[nodePosition[i]];
			for (int j = 0; j < edges.length; j++) {			
				edges[j].index = revPosition[edges[j].index];
				
				if (edges[j].index < i) {
					size[i]++;
				}
			}
			// compareTo throws on equal index, so each list must name a neighbor only once.
			Arrays.sort(edges);
			
			// Lists are collected in dag first because writing neighbors[i] directly would
			// overwrite lists not yet read through nodePosition.
			dag[i] = edges;
		}
		
		for (int i = 0; i < nodePosition.length; i++) {
			neighbors[i] = dag[i];
		}
	}
	
	/**
	 * nodePosition is a permutation, so revPosition[id] is that node's position.
	 */
	private int[] getReverseMapping(int[] nodePosition) {
		int[] revPosition = new int[nodePosition.length];
		
		for (int i = revPosition.length - 1; i >= 0; i--) {
			revPosition[nodePosition[i]] = i;
		}
		
		return revPosition;
	}
	
	/**
	 * Sort the nodes using their degree. Based on Bucket Sort.
	 * 
	 * @param g
	 * @param degree
	 * @param dMax
	 * @param nodePosition
	 */
	private void bucketSort(Graph g, int[] degree, int dMax, int[] nodePosition) {
		// Utilize Bucket Sort to order the nodes into blocks of all nodes with
		// the same degree, in order of degree.
	
		// have to count all degrees first
		int[] bin = new int[dMax + 1];
		// degree is indexed by node.index(), so those values must lie in 0..nodeCount-1.
		for (NodeCursor nodes = g.nodes(); nodes.ok(); nodes.next()) {
			bin[degree[nodes.node().index()]]++;
		}
		
		// create the desired bins
		int count = 0;
		// Turns counts into start offsets: counts [1,1,2] for degrees 0,1,2 become starts [0,1,2].
		// Nodes of equal degree keep iteration order.
		for (int d=0; d < dMax + 1; d++) {
			int num = bin[d];
			bin[d] = count;
			count +=num;
		}
		
		// now we can finally sort the nodes
		for (NodeCursor nodes = g.nodes(); nodes.ok(); nodes.next()) {
			int d = degree[nodes.node().index()];
			nodePosition[bin[d]] = nodes.node().index();
			bin[d]++;
		}		
	}
	
	/**
	 * Create an undirected graph (represented with {@link IndexEdgePair}s) out of a directed graph
	 * @param g
	 * @param neighbors
	 * @param degree
	 * @param indegree
	 * @param outdegree
	 * @param mutual
	 * @param outNeighbors
	 * @param inNeighbors
	 * @param avoidCycles
	 * @return the maximum degree
	 */
	private int createUndirectedGraph(Graph g, IndexEdgePair[][] neighbors, 
			int[] degree, int[] indegree, int[] outdegree, int[] mutual, 
			NodeMap outNeighbors, NodeMap inNeighbors, boolean avoidCycles) {
		int dMax = 0;
		
		// for every node
		for (NodeCursor nodes = g.nodes(); nodes.ok(); nodes.next()) {
			Node node = nodes.node();
			int id = node.index();
			
			// Build adjacency list
			HashSet<Node> outgoing = null;
			if (outNeighbors == null) {
				outgoing = new HashSet<Node>();
				
				EdgeCursor edges = node.outEdges();
				while (edges.ok()) {
					Edge e = edges.edge();
					outgoing.add(e.opposite(node));
					edges.next();
				}
			} else {				
				// The cast assumes HashSet values; the removals below change only a copy of the
				// set returned by the map.
				outgoing = new HashSet<Node>((HashSet<Node>) outNeighbors.get(node));
			}
			HashSet<Node> incoming = null;
			if (inNeighbors == null) {
				incoming = new HashSet<Node>();

				EdgeCursor edges = node.inEdges();
				while (edges.ok()) {
					Edge e = edges.edge();
					incoming.add(e.opposite(node));
					edges.next();
				}
			} else {				
				incoming = new HashSet<Node>((HashSet<Node>) inNeighbors.get(node));
			}
			
			// Self-loops are dropped here, and the edge loops below then skip them because the
			// node is in no set.
			outgoing.remove(node);
			incoming.remove(node);
			
			ArrayList<Node> mutualNeighbors = new ArrayList<Node>();
			
			// if edge directions are distinguished
			if (avoidCycles) {
				// find neighbors which are mutually connected
				for (Node n : outgoing) {
					if (incoming.contains(n)) {
						mutualNeighbors.add(n);
					}
				}
				
				// remove all neighbors which have a mutual relationship 
				for (Node n : mutualNeighbors) {
					// Afterwards each neighbor sits in exactly one of incoming, outgoing or
					// mutualNeighbors.
					incoming.remove(n);
					outgoing.remove(n);
				}
			} else {
				// treat all neighbors as mutually connected
				for (Node n : outgoing) {
					mutualNeighbors.add(n);
				}
				
				for (Node n : incoming) {
					if (!outgoing.contains(n)) {
						mutualNeighbors.add(n);
					}
				}
		
				outgoing.clear();
				incoming.clear();
			}
			
			// count adjacent edges
			outdegree[id] = outgoing.size() + mutualNeighbors.size();
			// A mutual neighbor counts in both indegree and outdegree but only once in degree.
			indegree[id] = incoming.size() + mutualNeighbors.size();
			mutual[id] = mutualNeighbors.size();
			
			degree[id] = outgoing.size() + incoming.size() + mutualNeighbors.size();
			dMax = Math.max(degree[id], dMax); 
			
			// The array is sized from the sets but filled from node.inEdges() and node.outEdges(). The sets
			// must name exactly the neighbors those edges reach, or slots stay null or pos
			// overruns.
			IndexEdgePair[] neighborhood = new IndexEdgePair[degree[id]];
			int pos = 0;
			
			HashMap<Node, Edge> mutualIncoming = new HashMap<Node, Edge>();
			HashMap<Node, Edge> mutualOutgoing = new HashMap<Node, Edge>();

			// first incoming edges
			EdgeCursor edges = node.inEdges();
			while (edges.ok()) {
				Node otherNode = edges.edge().source();

				// process incoming edges
				if (avoidCycles && incoming.contains(otherNode)) {
					neighborhood[pos++] = new IndexEdgePair(otherNode.index(), EdgeDirection.IN, edges.edge());

					// Removing the node makes parallel arcs yield one entry, which createDAG's
					// sort requires.
					incoming.remove(otherNode);
				} else if (mutualNeighbors.contains(otherNode)) {
					mutualIncoming.put(otherNode, edges.edge());
				}

				edges.next();
			}
			
			// second outgoing edges
			edges = node.outEdges();
			while (edges.ok()) {
				Node otherNode = edges.edge().target();

				// process outgoing edges
				if (avoidCycles && outgoing.contains(otherNode)) {
					neighborhood[pos++] = new IndexEdgePair(otherNode.index(), EdgeDirection.OUT, edges.edge());

					outgoing.remove(otherNode);
				} else if (mutualNeighbors.contains(otherNode)) {
					mutualOutgoing.put(otherNode, edges.edge());
				}

				edges.next();
			}
		
			for (Node n : mutualNeighbors) {
				Edge inEdge = mutualIncoming.get(n);
				Edge outEdge = mutualOutgoing.get(n);
				
				// Without direction distinction a neighbor may be reached one way only, and that
				// single edge is then stored.
				if (outEdge == null) {
					neighborhood[pos++] = new IndexEdgePair(inEdge.opposite(node).index(), EdgeDirection.IN_OUT, inEdge);
				} else if (inEdge == null) {
					neighborhood[pos++] = new IndexEdgePair(outEdge.opposite(node).index(), EdgeDirection.IN_OUT, outEdge);
				} else if (inEdge.equals(outEdge)) {
					// The same edge seen on both sides is stored once so it is not counted twice.
					neighborhood[pos++] = new IndexEdgePair(inEdge.opposite(node).index(), EdgeDirection.IN_OUT, inEdge);
				} else {
					neighborhood[pos++] = new IndexEdgePair(inEdge.opposite(node).index(), EdgeDirection.IN_OUT, inEdge, outEdge);
				}
			}
			
			neighbors[id] = neighborhood;
		}
		
		return dMax;
	}
	
	/**
	 * index is the neighbor's node index() value until createDAG turns it into a position. direction
	 * is seen from the owning node. reci is a mutual pair's second arc, or null.
	 */
	private class IndexEdgePair implements Comparable<IndexEdgePair> {
		int index;
		EdgeDirection direction;
		Edge edge;
		Edge reci;

		public IndexEdgePair(int index, EdgeDirection direction, Edge edge) {
			this.index = index;
			this.direction = direction;
			this.edge = edge;
			this.reci = null;
		}
		
		public IndexEdgePair(int index, EdgeDirection direction, Edge edge, Edge reci) {
			this.index = index;
			this.direction = direction;
			this.edge = edge;
			this.reci = reci;
		}
		
		@Override
		public int compareTo(IndexEdgePair o) {
			if (index == o.index) throw new IllegalArgumentException();
			
			return (index < o.index) ? -1 : 1;
		}
	}
	
	/**
	 * Get the triad type from the directions of its three edges
	 * 
	 * @return triad type
	 */
	private TRIAD_TYPE getTriadType(EdgeDirection dir1, EdgeDirection dir2, EdgeDirection dir3) {
		// Builds a 6-bit index into m_TriCodeMap with two bits per pair: dir1 in bits 0-1, dir2 in
		// bits 2-3, dir3 in bits 4-5, and IN_OUT always 3. IN and OUT take swapped values in dir1
		// compared with dir2 and dir3. No field is ever zero, so codes run from 21 to 63; e.g. all
		// IN_OUT gives 3+12+48=63, which is T15.
		int code = 0;
		
		switch (dir1) {
		case IN_OUT: code += 3; break;
		case IN: code += 2; break;
		case OUT: code += 1;
		}
		switch (dir2) {
		case IN_OUT: code += 12; break;
		case IN: code += 4; break;
		case OUT: code += 8;
		}
		switch (dir3) {
		case IN_OUT: code += 48; break;
		case IN: code += 16; break;
		case OUT: code += 32;
		}

		return m_TriCodeMap[code];
	}
	
	/**
	 * Calculates n over 3. Returns a long as the number can get so huge
	 * that it would not fit into an int.
	 */
	private long nChoose3(long n) {
		// Divides before multiplying to keep the product small. One of three consecutive numbers
		// is divisible by 3 and one is even, and dividing by 3 keeps parity. E.g. n=6: 6/3=2,
		// 2/2=1, 1*5*4=20. For n from 0 to 2 one factor is 0, giving 0.
		long a, b, c;
		a = n;
		b = n - 1;
		c = n - 2;
		
		// find number divisible by 3
		if (a % 3 == 0) {
			a /= 3;
		} else if (b % 3 == 0) {
			b /= 3;
		} else {
			c /= 3;
		}

		// find number divisible by 2, is faster than modulo
		if ((a & 1) == 0) {
			a /= 2;
		} else if ((b & 1) == 0) {
			b /= 2;
		} else {
			c /= 2;
		}
		
		return a * b * c;
	}

	public ArrayList<Triangle> getTriangles() {
		return listTriangles;
	}

}
