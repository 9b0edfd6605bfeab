package de.caldenia.util;

import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;

import java.util.Iterator;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * 
 * contains helper methods to handle group nodes.
 * 
 */
public class Helper4GroupNodes {

	/**
	 * Creates a u and hides all group nodes that are not closed.
	 * 
	 * @param graph graph to examine.
	 * @return collection of nodes which were hidden by the call to this method.
	 */
	public static GraphHider hideGroupNodes(Graph2D graph) {
		// The collection is created before the hierarchy check. Without a hierarchy manager it
		// returns null, which unhideGroupNodes accepts.
		GraphHider grpNodes = new GraphHider(graph);
		HierarchyManager hm = graph.getHierarchyManager();
		if (hm == null) {
			return null;
		}
		// Pre and post events must stay paired; finally fires the post event even if hiding
		// throws.
		graph.firePreEvent();
		try {
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				Node w = (Node) nc.current();
				// that's what group nodes are ...
				if (hm.isGroupNode(w)) {
					NodeRealizer rw = graph.getRealizer(w);
					// Only open group nodes whose realizer is a k are hidden; other realizers
					// leave the node visible.
					if (rw instanceof GroupNodeRealizer) {
						if (!((GroupNodeRealizer) rw).isGroupClosed()) {
							grpNodes.hide(w);
						}
					}
				}
			}
		} finally {
			graph.firePostEvent();
		}
		return grpNodes;
	}

	/**
	 * This method makes all nodes visible contained in the given u and updates
	 * the bounds of the group nodes.
	 * @param hider Nodecollection of the current graph.
	 */
	public static void unhideGroupNodes(GraphHider hider) {
		if (hider == null) {
			return;
		}
		// The graph held by hider must be a V, or the cast throws ClassCastException.
		Graph2D graph = (Graph2D) hider.getGraph();
		if (graph == null) {
			return;
		}
		graph.firePreEvent();
		// Nodes are unhidden before bounds are updated. An early return without a hierarchy
		// manager still fires the post event through finally.
		try {
			//unhide all nodes in Collection
			hider.unhideAll();
			HierarchyManager hm = graph.getHierarchyManager();
			if (hm == null) {
				return;
			}
			//update bounds of group nodes
			Iterator<Node> it = hm.postTraversal();
			while (it.hasNext()) {
				Node w = it.next();
				NodeRealizer rw = graph.getRealizer(w);
				// Only CaldeniaGroupNodeRealizer realizers get updated bounds and automatic bounds
				// switched back on.
				if ((hm.isGroupNode(w)) && (rw instanceof CaldeniaGroupNodeRealizer)) {
					CaldeniaGroupNodeRealizer vgnr = (CaldeniaGroupNodeRealizer) rw;
					vgnr.updatePolygonBounds();
					vgnr.setAutoBoundsEnabled(true);
				}
			}
		} finally {
			graph.firePostEvent();
		}
	}
}
