package de.caldenia.algorithms.connectivity.Listing;

import de.caldenia.algorithms.datastructures.BucketSort;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

@Deprecated
public class TriangleListingAlgorithm {
	
	/**
	 * Tries to count all triangles of a graph exactly once.
	 */
	public static EdgeMap countTriangles(Graph G, checkTriangleInterface checker) {
		// Nodes are processed in descending order of the sort key.
		Node[] nodes = sortForNodeDegree(G, G.getNodeArray());
		
		int NodeCount = G.nodeCount();
		int EdgeCount = G.edgeCount();
		EdgeMap result = G.createEdgeMap();
		// Every edge starts at 0, so the increments below can read the current count.
		for (EdgeCursor ec = G.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			result.setInt(e, 0);
		}

		// if something is T[node_u] it is already found as a neighbor of i, don't even bother with it then!
		// also tells the position in T thanks to node.index()
		boolean[] T = new boolean[NodeCount];
		
		Edge[] T_edges = new Edge[NodeCount];
		
		boolean[] edgeProcessed = new boolean[EdgeCount];
		
		for (int j = 0; j < NodeCount; j++) {
			Node i = nodes[j];
			for (EdgeCursor ecT = i.edges(); ecT.ok(); ecT.next()) { //marks all neighbors of i
				Edge iT = ecT.edge();
				if (edgeProcessed[iT.index()]) { //edge already processed
					continue;
				}
				Node t = iT.opposite(i);
				// Only neighbors reached over unprocessed edges are marked, so triangles using a
				// processed edge are never formed.
				T[t.index()] = true;
				T_edges[t.index()] = iT;
			}
			for (EdgeCursor ecT = i.edges(); ecT.ok(); ecT.next()) {
				Edge iT = ecT.edge();
				if (edgeProcessed[iT.index()]) { //edge already processed
					continue;
				}
				Node t = iT.opposite(i);
				for (EdgeCursor ecT_u = t.outEdges(); ecT_u.ok(); ecT_u.next()) {
					Edge tu = ecT_u.edge();
					if (edgeProcessed[tu.index()]) {   //edge already processed
						continue;
					}
					Node u = tu.opposite(t);
					if (u == i) continue; //skip the path back to i
					// A third node closes a triangle only if it was marked as a neighbor of i
					// above.
					if (!T[u.index()]) continue; //only a neighbor of i closes a triangle
					if (checker != null) {
						checker.foundTriangle(i, t, u, iT, tu, T_edges[u.index()]);
					}
					// Each find adds 1 to all three edges of the triangle.
					result.setInt(iT, result.getInt(iT) + 1);
					result.setInt(tu, result.getInt(tu) + 1);
					Edge iu = i.getEdgeTo(u);
					result.setInt(iu, result.getInt(iu) + 1);
				}
			}

			// T and T_edges must be back to false/null before the next i, because the marking loop
			// only sets entries.
			for(NodeCursor elemIt = i.neighbors(); elemIt.ok(); elemIt.next()) {
				Node u = elemIt.node();
				T[u.index()] = false;
				T_edges[u.index()] = null;
			}
			// After this, i's edges are ignored by all later nodes, so triangles through i are
			// only found while i is processed.
			for (EdgeCursor ecT = i.edges(); ecT.ok(); ecT.next()) {
				Edge iT = ecT.edge();
				edgeProcessed[iT.index()] = true;
			}
		}
		
		return result;
	}
	
	/**
	 * returns a sorted copy of the node array of G, sorted in descending order of node degree
	 */
	private static Node[] sortForNodeDegree(Graph G, Node[] nodes) {
		int[] degrees = new int[G.nodeCount()];
		for (int i = 0; i < degrees.length; i++) {
			degrees[i] = nodes[i].degree();
		}
		int[] indices = BucketSort.sort(degrees);
		Node[] newNodes = new Node[G.nodeCount()];
		for (int i = 0; i < indices.length; i++) {
			newNodes[indices.length - i - 1] = nodes[indices[i]];
		}
		return newNodes;
	}
	
	/** Some algorithms that search triangles actually do somehdng with the found triangles. This is the Interface to give the triangles
	 * to the algorithms using this one.
	 */
	public static interface checkTriangleInterface {
		/**
		 * All triangles found by the triangle counting method get reported to this method.
		 * 
		 * Remember this stuff will get called fairly often! So if there are difficult calculations with the triangles, you might want to
		 * put them somewhere else temporarily
		 * 
		 * @param i				one of the three nodes of the triangle.
		 * @param t				the second node of the triangle
		 * @param u				the third node of the triangle
		 * @param it			one of the three edges of the triangle, the edge between i and t
		 * @param tu			another edge of the triangle, between t and u
		 * @param iu			another edge of the triangle, between i and u
		 */
		public void foundTriangle(Node i, Node t, Node u, Edge it, Edge tu, Edge iu);
	}
	
}
