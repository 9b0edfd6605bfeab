/*
 * Selects nodes related through the group hierarchy to the currently selected nodes: children,
 * parents, all descendants or all ancestors. prepare creates a node map and, only when the network
 * is a HierarchyNetwork, lets the chosen constant mark nodes in it. accept reads that mark and
 * cleanup disposes of the map, so prepare must run before accept and cleanup after it. On any
 * other network nothing is marked.
 */
package de.caldenia.selection.filter;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.selection.ComplexSelectionFilter;

import java.util.ArrayList;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public abstract class NodeGroupHierarchyFilter extends ComplexSelectionFilter<Node> {
	private NodeMap filter;

	protected abstract void filterNodes(HierarchyNetwork n, NodeMap m);
	
	@Override
	public void prepare(Network n) {
		super.prepare(n);
		filter = n.getGraph2D().createNodeMap();
		// Only a HierarchyNetwork offers the group, child and parent queries the constants rely
		// on.
		if(n instanceof HierarchyNetwork) {
			filterNodes((HierarchyNetwork) n, filter);
		}
	}

	@Override
	public boolean accept(Node n) {
		return filter.getBool(n);
	}
	
	@Override
	public void cleanup(Network n) {
		n.getGraph2D().disposeNodeMap(filter);
		// Clearing the field after disposal makes a call to accept without a new prepare fail at
		// once instead of reading a disposed map.
		filter = null;
		super.cleanup(n);
	}
	
	public static final NodeGroupHierarchyFilter CHILD = new NodeGroupHierarchyFilter() {
		@Override
		protected void filterNodes(HierarchyNetwork n, NodeMap m) {
			NodeCursor cursor = n.getGraph2D().selectedNodes();
			while (cursor.ok()) {
				Node v = cursor.node();
				if (n.isGroupNode(v)) {
					NodeCursor child = n.getChildren(v);
					while(child.ok()) {
						m.setBool(child.node(), true);
						child.next();
					}
				}
				cursor.next();
			}
		}
		@Override
		public String toString() {
			return "children of selected group nodes";
		}
	};
	public static final NodeGroupHierarchyFilter PARENT = new NodeGroupHierarchyFilter() {
		@Override
		protected void filterNodes(HierarchyNetwork n, NodeMap m) {
			NodeCursor cursor = n.getGraph2D().selectedNodes();
			while (cursor.ok()) {
				Node v = cursor.node();
				Node parent = n.getParentNode(v);
				if (parent != null) {
					m.setBool(parent, true);
				}
				cursor.next();
			}
		}
		@Override
		public String toString() {
			return "parents of selected nodes";
		}
	};
	public static final NodeGroupHierarchyFilter DESCENDANT = new NodeGroupHierarchyFilter() {
		@Override
		protected void filterNodes(HierarchyNetwork n, NodeMap m) {
			ArrayList<Node> leftToCheck = new ArrayList<Node>();
			NodeCursor cursor = n.getGraph2D().selectedNodes();
			while (cursor.ok()) {
				Node v = cursor.node();
				if (n.isGroupNode(v)) {
					leftToCheck.add(v);
				}
				cursor.next();
			}
			// This is a depth-first walk over a stack. Each popped group node has its children
			// marked, and a child group is pushed only if it is not yet marked, so no group is
			// expanded twice when it is reached again.
			while(!leftToCheck.isEmpty()) {
				NodeCursor child = n.getChildren(leftToCheck.remove(leftToCheck.size() - 1));
				while(child.ok()) {
					Node c = child.node();
					if(n.isGroupNode(c) && !m.getBool(c)) {
						leftToCheck.add(c);
					}
					m.setBool(c, true);
					child.next();
				}
			}
		}
		@Override
		public String toString() {
			return "descendants of selected group nodes";
		}
	};
	public static final NodeGroupHierarchyFilter ANCESTOR = new NodeGroupHierarchyFilter() {
		@Override
		protected void filterNodes(HierarchyNetwork n, NodeMap m) {
			ArrayList<Node> leftToCheck = new ArrayList<Node>();
			NodeCursor cursor = n.getGraph2D().selectedNodes();
			while (cursor.ok()) {
				leftToCheck.add(cursor.node());
				cursor.next();
			}
			while(!leftToCheck.isEmpty()) {
				Node parent = n.getParentNode(leftToCheck.remove(leftToCheck.size() - 1));
				if(parent != null) {
					// Checking the mark before setting it stops the climb at an ancestor already
					// reached from another selected node, so shared ancestors are walked only
					// once.
					if(!m.getBool(parent)) {
						leftToCheck.add(parent);
					}
					m.setBool(parent, true);
				}
			}
		}
		@Override
		public String toString() {
			return "ancestors of selected nodes";
		}
	};
}
