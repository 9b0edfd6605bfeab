// Stand-in for the missing graph library: creates the nodes and edges a GraphML parser reads in one
// graph, written from its callers. Nested graphs are read into the same graph, their nodes as
// children of the group node that holds them.
package org.calderio.graphml.U;

import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.io.ParserContext;

public class GraphElementFactory implements org.calderio.graphml.io.GraphFactory {

	protected final Graph graph;

	public GraphElementFactory(Graph graph) {
		this.graph = graph;
	}

	public Object createGraphML(ParserContext context) {
		return null;
	}

	/** A graph inside a node makes that node a group node. */
	public Object createGraph(ParserContext context, String id, int edgeDefault) {
		List stack = context.getStack();
		Object top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top instanceof Node && graph instanceof Graph2D) {
			HierarchyManager hm = ((Graph2D) graph).getHierarchyManager();
			if (hm == null) {
				hm = new HierarchyManager((Graph2D) graph);
			}
			hm.convertToGroupNode((Node) top);
		}
		return graph;
	}

	/** A node inside the graph of a group node becomes a child of that group node. */
	public Object createNode(ParserContext context, String id) {
		Node node = graph.createNode();
		List stack = context.getStack();
		if (stack.size() >= 2 && stack.get(stack.size() - 2) instanceof Node && graph instanceof Graph2D) {
			HierarchyManager hm = ((Graph2D) graph).getHierarchyManager();
			if (hm != null) {
				hm.setParentNode(node, (Node) stack.get(stack.size() - 2));
			}
		}
		return node;
	}

	public Object createPort(ParserContext context, Object node, String id) {
		return null;
	}

	public Object createEdge(ParserContext context, String id, Object source, Object target, Object sourcePort,
			Object targetPort, boolean directed) {
		return graph.createEdge((Node) source, (Node) target);
	}

	public Object createHyperEdge(ParserContext context, String id) {
		return null;
	}

	public Object createEndPoint(ParserContext context, String id, Object node, Object port, int type) {
		return null;
	}
}
