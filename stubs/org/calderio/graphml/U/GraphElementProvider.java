// Stand-in for the missing graph library: lists the nodes and edges of a graph for the GraphML
// writer, written from its callers. All edges are directed unless a wrapper says otherwise.
package org.calderio.graphml.U;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.e.GraphElementAccess;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class GraphElementProvider implements GraphElementAccess {

	protected final Graph graph;
	/** The group node whose children are listed, or null for the top level. */
	protected final Node group;

	public GraphElementProvider(Graph graph) {
		this(graph, null);
	}

	protected GraphElementProvider(Graph graph, Node group) {
		this.graph = graph;
		this.group = group;
	}

	private HierarchyManager hierarchy() {
		return graph instanceof Graph2D ? ((Graph2D) graph).getHierarchyManager() : null;
	}

	public Object getGraphObject() {
		return graph;
	}

	/** The nodes at this level: top-level nodes, or the children of the group node. */
	protected List nodeList() {
		HierarchyManager hm = hierarchy();
		List l = new ArrayList();
		if (group != null) {
			for (NodeCursor c = hm.getChildren(group); c.ok(); c.next()) {
				l.add(c.node());
			}
			return l;
		}
		for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
			if (hm == null || hm.getParentNode(c.node()) == null) {
				l.add(c.node());
			}
		}
		return l;
	}

	public int getNodeCount() {
		return nodeList().size();
	}

	public Iterator getNodeObjects() {
		return nodeList().iterator();
	}

	/** All edges, listed at the top level (their end nodes may lie in nested graphs). */
	protected List edgeList() {
		List l = new ArrayList();
		if (group != null) {
			return l;
		}
		for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
			l.add(c.edge());
		}
		return l;
	}

	public int getEdgeCount() {
		return edgeList().size();
	}

	public Iterator getEdgeObjects() {
		return edgeList().iterator();
	}

	public int getHyperEdgeCount() {
		return 0;
	}

	public Iterator getHyperEdgeObjects() {
		return Collections.emptyIterator();
	}

	public Iterator getEndpointObjects(Object hyperEdge) {
		return Collections.emptyIterator();
	}

	public Iterator getPortObjects(Object node) {
		return Collections.emptyIterator();
	}

	/** The graph of a group or folder node's children, or null for other nodes. */
	public GraphElementAccess getNodeSubgraph(Object node) {
		HierarchyManager hm = hierarchy();
		Node n = (Node) node;
		if (hm != null && (hm.isGroupNode(n) || hm.isFolderNode(n))) {
			return new GraphElementProvider(graph, n);
		}
		return null;
	}

	public Object getSourceNode(Object edge) {
		return ((Edge) edge).source();
	}

	public Object getTargetNode(Object edge) {
		return ((Edge) edge).target();
	}

	public Object getSourcePort(Object edge) {
		return null;
	}

	public Object getTargetPort(Object edge) {
		return null;
	}

	public boolean isDefaultDirected() {
		return true;
	}

	public boolean isDirected(Object edge) {
		return true;
	}
}
