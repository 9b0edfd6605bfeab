// Stand-in for the missing graph library: creates the nodes and edges a GraphML parser reads in one
// graph, written from its callers. Nested graphs are read into the same graph, their nodes as
// children of the group node that holds them.
package org.calderio.graphml.U;

import java.util.List;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.h;
import org.calderio.graphml.io.ParserContext;

public class GraphElementFactory implements org.calderio.graphml.io.GraphFactory {

	protected final h graph;

	public GraphElementFactory(h graph) {
		this.graph = graph;
	}

	public Object createGraphML(ParserContext context) {
		return null;
	}

	/** A graph inside a node makes that node a group node. */
	public Object createGraph(ParserContext context, String id, int edgeDefault) {
		List stack = context.getStack();
		Object top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top instanceof org.calderio.graphml.h.p && graph instanceof V) {
			org.calderio.graphml.Q.p hm = ((V) graph).getHierarchyManager();
			if (hm == null) {
				hm = new org.calderio.graphml.Q.p((V) graph);
			}
			hm.convertToGroupNode((org.calderio.graphml.h.p) top);
		}
		return graph;
	}

	/** A node inside the graph of a group node becomes a child of that group node. */
	public Object createNode(ParserContext context, String id) {
		org.calderio.graphml.h.p node = graph.createNode();
		List stack = context.getStack();
		if (stack.size() >= 2 && stack.get(stack.size() - 2) instanceof org.calderio.graphml.h.p && graph instanceof V) {
			org.calderio.graphml.Q.p hm = ((V) graph).getHierarchyManager();
			if (hm != null) {
				hm.setParentNode(node, (org.calderio.graphml.h.p) stack.get(stack.size() - 2));
			}
		}
		return node;
	}

	public Object createPort(ParserContext context, Object node, String id) {
		return null;
	}

	public Object createEdge(ParserContext context, String id, Object source, Object target, Object sourcePort,
			Object targetPort, boolean directed) {
		return graph.createEdge((org.calderio.graphml.h.p) source, (org.calderio.graphml.h.p) target);
	}

	public Object createHyperEdge(ParserContext context, String id) {
		return null;
	}

	public Object createEndPoint(ParserContext context, String id, Object node, Object port, int type) {
		return null;
	}
}
