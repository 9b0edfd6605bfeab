package de.caldenia.algorithms.connectivity.Listing;

import de.caldenia.algorithms.datastructures.BucketSort;

import java.util.ArrayList;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

@Deprecated
public class QuadrangleListingAlgorithm {
	
	
	/**
	 * newNodes is filled from the back, so the first index from BucketSort.sort ends up last.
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
	
	/**
	 * For each start v, in sorted order, this collects paths v-w-u over unhandled edges, grouped
	 * by end node u. An end reached by k paths adds k - 1 to every edge on those paths.
	 */
	public static EdgeMap countQuadrangles(Graph G, checkQuadranglesInterface checker) {
		Node[] nodes = sortForNodeDegree(G, G.getNodeArray());
		boolean[] edgeHandled = new boolean[G.edgeCount()];
		NodeList[] middleNodesOfQuadrangles= new NodeList[G.nodeCount()];
		EdgeList[] pathsOrigin = new EdgeList[G.nodeCount()]; //TODO: if the edges from v to u are of no interest for the user, we could save half of memory by not saving them
		int N = G.nodeCount();
		if (checker != null) {
			for (int i = 0; i < N; i++) {
				middleNodesOfQuadrangles[i] = new NodeList();
			}
		}
		for (int i = 0; i < N; i++) {
			pathsOrigin[i] = new EdgeList();
		}
		// Indexed by e.index(), like edgeHandled.
		int[] quadrangleCount = new int[G.edgeCount()];
		boolean[] originVisited = new boolean[N];
		ArrayList visitedOrigins = new ArrayList(N);
		for (int i = 0; i < N; i++) {
			Node v = nodes[i];
			for (EdgeCursor ecV = v.edges(); ecV.ok(); ecV.next()) {
				Edge vw = ecV.edge();
				// Edges of earlier start nodes are marked handled after their pass, so they are
				// never walked again.
				if (edgeHandled[vw.index()]) { // edge already handled?
					continue;
				}
				Node w = vw.opposite(v);
				for (EdgeCursor ecW = w.edges(); ecW.ok(); ecW.next()) {
					Edge ww = ecW.edge();
					if (edgeHandled[ww.index()]) {
						continue;
					}
					Node u = ww.opposite(w);
					int u_pos = u.index();
					// Paths leading back to v cannot form a quadrangle through a separate end
					// node.
					if (u == v) {
						continue; //skip paths leading back to v
					}
					if (checker != null) {
						middleNodesOfQuadrangles[u_pos].add(Integer.valueOf(w.index()));
					}
					// Each path adds two edges, so size() is twice the path count.
					pathsOrigin[u_pos].add(ww);
					pathsOrigin[u_pos].add(vw);
					if (!originVisited[u_pos]) {
						originVisited[u_pos] = true;
						visitedOrigins.add(u);
					}
				}
			}
			Node[] visitedOriginsArray = null;
			for (Node u : (ArrayList<Node>) visitedOrigins) {
				EdgeList wPaths = pathsOrigin[u.index()];
				if (wPaths.size() >= 4) { //at least two paths of length 2 between v and u are needed for a quadrangle
					// Example: 3 paths give size 6, so each of the 6 edges gains 3 - 1 = 2.
					int quadrangeleCountHalf = wPaths.size() / 2 - 1;
					for (EdgeCursor ec = wPaths.edges(); ec.ok(); ec.next()) {
						Edge e = ec.edge();
						quadrangleCount[e.index()] += quadrangeleCountHalf;
					}
					if (checker != null) {
						NodeList middleNodes = middleNodesOfQuadrangles[u.index()];
						NodeList checkerMiddleNodes = new NodeList();
						// The checker gets a copy, because middleNodes is cleared right after the
						// call.
						checkerMiddleNodes.addAll(middleNodes);
						checker.foundQuadrangles(v, u, checkerMiddleNodes);
						middleNodes.clear();
					}
				}
				wPaths.clear();
				if (checker != null) {
					middleNodesOfQuadrangles[u.index()].clear();
				}
				// Only flags set in this pass are reset, so the cost per start follows the paths
				// found, not N.
				originVisited[u.index()] = false;
			}
			visitedOrigins.clear();
			for (EdgeCursor ecV = v.edges(); ecV.ok(); ecV.next()) {
				Edge e = ecV.edge();
				edgeHandled[e.index()] = true;
			}
		}
		EdgeMap result = G.createEdgeMap();
		Edge[] edges = G.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			result.setInt(edges[i], quadrangleCount[edges[i].index()]);
		}
		return result;
	}
	
	
	/** Some algorithms that search quadrangles actually do somehdng with the found quadrangles. This is the Interface to give the quadrangles
	 * to the algorithms using this one.
	 */
	public static interface checkQuadranglesInterface {
		/**
		* Called for an origin-target pair of quadrangles, so you get all quadrangles between two nodes at a time.
		*
		* Remember this stuff will get called fairly often!
		*
		* @param v			start node of the search
		* @param u			target node where quadrangles end
		* @param midNodes	the indices of the nodes in the middle of a quadrangle. The start and target node are NOT in midNodes.
		*/
		public abstract void foundQuadrangles(Node v, Node u, NodeList midNodes);
	}

	
}
