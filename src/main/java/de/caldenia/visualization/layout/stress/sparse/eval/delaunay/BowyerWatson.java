/*
 * Rebuilds a 2D graph's edges from node positions. triangulate removes all edges and groups nodes
 * that share a center. It hides all but the first node of each group and calls getGabrielGraph on
 * the rest. That method gets three enclosing helper nodes from getDelNodes and inserts each real
 * point by dropping the triangles whose inside test holds for it and joining the point to the
 * hole's outline. It then creates the triangles' sides as edges and deletes the helpers. Finally,
 * each hidden duplicate is wired up and nodes are sorted back to their original order.
 */
package de.caldenia.visualization.layout.stress.sparse.eval.delaunay;

import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.stress.P2D;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

public class BowyerWatson {
	/**
	 * Helper nodes created by getDelNodes. getGabrielGraph removes them and resets the field to
	 * null, so getDelNodes must run first.
	 */
	private Node[] toRemove;

	/**
	 * Given a set of points, creates triangulation.
	 * 
	 * @param graph
	 *            A 2D graph with P2D positions.
	 */
	public void triangulate(Graph2D graph) {
		// The finally block fires the post event even when a step throws, so the pre and post
		// events always pair up.
		graph.firePreEvent();
		try {

			// remove all edges
			for (EdgeCursor ec = graph.edges(); ec.ok();) {
				graph.removeEdge(ec.edge());
				ec.next();
			}

			// remember index in layout
			final HashMap<Node, List<Node>> overlap = calcOverlap(graph);
			// Indices are recorded before hiding and adding or removing helper nodes, which can
			// renumber nodes; the sort below restores this order.
			final NodeMap oldID = graph.createNodeMap();
			try {
				for (Node node : graph.getNodeArray()) {
					oldID.setInt(node, node.index());
				}

				// Duplicates are hidden only while triangulating, so coincident points never enter
				// it; addOverlapEdges runs after the scope closes and links them.
				try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
					hide(overlap, hider);
					getGabrielGraph(graph);
				}

				addOverlapEdges(graph, overlap);
				
				graph.sortNodes(new Comparator<Node>() {
					@Override
					public int compare(Node ar0, Node ar1) {
						return Integer.compare(oldID.getInt(ar0),
								oldID.getInt(ar1));
					}
				});
			} finally {
				graph.disposeNodeMap(oldID);
			}
		} finally {
			graph.firePostEvent();
		}
	}

	private void getGabrielGraph(Graph2D graph) {
		final DelNode[] pointsAll = getDelNodes(graph);

		final HashSet<DelTriangle> tria = new HashSet<>();
		final LinkedList<DelEdge> boundaryEdges = new LinkedList<>();
		final HashMap<DelEdge, Integer> edgeCount = new HashMap<>();
		// The start triangle joins the three helpers, which getDelNodes put at indices n, n+1 and
		// n+2; nodeCount() now includes them.
		tria.add(new DelTriangle(pointsAll[graph.nodeCount() - 3], pointsAll[graph.nodeCount()
				- 2], pointsAll[graph.nodeCount() - 1]));
		final HashSet<DelTriangle> badTriangles = new HashSet<>();
		for (int i = 0; i < graph.nodeCount() - 3; i++) {
			DelNode cur = pointsAll[i];
			
			for (DelTriangle currentTria : tria) {
				if (currentTria.inside(cur)) {
					// add the edges of triangle to a hashset
					badTriangles.add(currentTria);
					for (DelEdge dEdge : currentTria.getEdges()) {
						if (!edgeCount.containsKey(dEdge))
							edgeCount.put(dEdge, 0);
						edgeCount.put(dEdge, edgeCount.get(dEdge) + 1);
					}
				}
			}
			for (final Map.Entry<DelEdge, Integer> entry : edgeCount.entrySet()) {
				// An edge counted once lies on the outline of the removed region, while a shared
				// edge counted twice disappears. For example, two removed triangles sharing one
				// edge leave four outline edges, so four new triangles form around cur.
				if (entry.getValue() == 1) {
					boundaryEdges.add(entry.getKey());
				}
			}
			edgeCount.clear();
			// Removal waits until after the loop, because changing tria while a for-each walks it
			// throws ConcurrentModificationException.
			tria.removeAll(badTriangles);
			badTriangles.clear();

			for (DelEdge edge : boundaryEdges) {
				tria.add(new DelTriangle(cur, edge));
			}
			boundaryEdges.clear();
		}

		
		final HashSet<DelEdge> finaledges = new HashSet<DelEdge>();
		for (DelTriangle t : tria) {
			for(DelEdge edge : t.getEdges()){
				finaledges.add(edge);
			}
		}
		tria.clear();
		for(DelEdge edge : finaledges) {
			graph.createEdge(edge.getSource().getNode(), edge.getTarget().getNode());
		}
		finaledges.clear();
		// clear nodes
		for(Node n : this.toRemove) {
			graph.removeNode(n);
		}
		this.toRemove= null;
	}

	private DelNode[] getDelNodes(Graph2D graph) {
		// Sized before the helpers exist; once they are created, nodeCount() is n+3, so the slots
		// filled below are n to n+2.
		final DelNode[] pointsAll = new DelNode[graph.nodeCount() + 3];
		// max is the largest absolute x or y, so the helpers at 10*max enclose all points. For
		// example, max = 10 puts them at (100,0), (0,100) and (-100,-100).
		double max = 0;
		final NodeCursor it = graph.nodes();
		while (it.ok()) {
			pointsAll[it.node().index()] = new DelNode(it.node(), graph
					.getCenter(it.node()));
			max = Math.max(Math.max(max,
					Math.abs(pointsAll[it.node().index()].getPos().getX())),
					Math.abs(pointsAll[it.node().index()].getPos().getY()));
			it.next();
		}

		// remember which nodes to remove
		this.toRemove = new Node[] { graph.createNode(), graph.createNode(),
				graph.createNode() };

		// add helperpoints
		pointsAll[graph.nodeCount() - 3] = new DelNode(toRemove[0], new P2D(
				10.0 * max, 0.0));
		pointsAll[graph.nodeCount() - 2] = new DelNode(toRemove[1], new P2D(0.0,
				10.0 * max));
		pointsAll[graph.nodeCount() - 1] = new DelNode(toRemove[2], new P2D(
				-10.0 * max, -10.0 * max));
		return pointsAll;
	}

	/**
	 * Sorts by center x, then y, then index, so equal centers sit next to each other. Each run is
	 * stored under its first node: for A(0,0), B(0,0), C(1,0) the result is {A: [B]}, and unique
	 * centers get no entry.
	 */
	private HashMap<Node, List<Node>> calcOverlap(final LayoutGraph graph) {
		final HashMap<Node, List<Node>> overlap = new HashMap<>();
		// calculate overlaping node
		final Node[] arr = graph.getNodeArray();
		Arrays.sort(arr, new Comparator<Node>() {
			@Override
			public int compare(Node ar0, Node ar1) {
				if (graph.getCenterX(ar0) < graph.getCenterX(ar1)) {
					return -1;
				} else if (graph.getCenterX(ar0) > graph.getCenterX(ar1)) {
					return 1;
				}
				if (graph.getCenterY(ar0) < graph.getCenterY(ar1)) {
					return -1;
				} else if (graph.getCenterY(ar0) > graph.getCenterY(ar1)) {
					return 1;
				}
				if (ar0.index() < ar1.index())
					return -1;
				return 1;
			}
		});
		Node compare = arr[0];
		for (int i = 1; i < arr.length; i++) {
			if (graph.getCenter(compare).equals(graph.getCenter(arr[i]))) {
				if (!overlap.containsKey(compare))
					overlap.put(compare, new LinkedList<Node>());
				overlap.get(compare).add(arr[i]);
				continue;
			}
			compare = arr[i];
		}
		return overlap;
	}

	private void hide(final HashMap<Node, List<Node>> overlap, GraphHider hider) {
		for (List<Node> nodes : overlap.values()) {
			for (Node nodeToHide : nodes) {
				hider.hide(nodeToHide);
			}
		}
	}

	/**
	 * Each duplicate gets an edge to every node from first.neighbors() and one edge to first itself.
	 */
	private void addOverlapEdges(LayoutGraph graph,
			HashMap<Node, List<Node>> overlap) {
		// Since first gains an edge to each duplicate in turn, later duplicates also link to
		// earlier ones. For A:[B,C] with neighbour N, B gets B-N and A-B, then C gets C-N, C-B and
		// A-C.
		for (final Map.Entry<Node, List<Node>> overlapentry : overlap.entrySet()) {
			final Node first = overlapentry.getKey();
			for (Node overlapNode : overlapentry.getValue()) {
				for (NodeCursor it = first.neighbors(); it.ok(); it.next()) {
					graph.createEdge(overlapNode, it.node());
				}
				graph.createEdge(first, overlapNode);
			}
		}
	}

}
