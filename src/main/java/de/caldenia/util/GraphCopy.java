/*
 * Builds a copy of a graph's structure, nodes and edges only, and records two-way maps between
 * each original item and its copy. The constructor creates only the empty copy graph. init must
 * run afterwards, and it copies nodes before edges so that createCopyEdge can find both end copies
 * in the node map. Subclasses choose what is copied through copyNode and copyEdge.
 */
package de.caldenia.util;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public class GraphCopy {

	protected final Graph2D origGraph;
	protected final Graph2D copyGraph;
	/**
	 * Keys are original nodes and values are their copies; the bidirectional map lets getOriginal
	 * look up by value.
	 */
	protected final BidiMap<Node, Node> mapOriginalToModifiedNode;
	protected final BidiMap<Edge, Edge> mapOriginalToModifiedEdge;

	public GraphCopy(Graph2D origGraph) {

		this.origGraph = origGraph;
		this.copyGraph = new Graph2D();

		mapOriginalToModifiedNode = new DualHashBidiMap<Node, Node>();
		mapOriginalToModifiedEdge = new DualHashBidiMap<Edge, Edge>();
	}

	public void init() {
		initNodes();
		initEdges();
	}

	protected void initNodes() {
		for (NodeCursor cursor = origGraph.nodes(); cursor.ok(); cursor.next()) {
			if (copyNode(cursor.node())) {
				createCopyNode(cursor.node());
			}
		}
	}

	protected void initEdges() {
		for (EdgeCursor cursor = origGraph.edges(); cursor.ok(); cursor.next()) {
			if (copyEdge(cursor.edge())) {
				createCopyEdge(cursor.edge());
			}
		}
	}

	/**
	 * Hook that decides for each node whether it is copied; by default every node is.
	 */
	protected boolean copyNode(Node n) {
		return true;
	}

	protected boolean copyEdge(Edge edge) {
		return true;
	}

	/**
	 * Both ends, from source() and target(), are looked up in the node map. An override of copyEdge must
	 * reject edges whose ends were rejected by copyNode.
	 */
	protected void createCopyEdge(Edge origE) {
		Edge newE = copyGraph.createEdge(
				mapOriginalToModifiedNode.get(origE.source()),
				mapOriginalToModifiedNode.get(origE.target()));
		mapOriginalToModifiedEdge.put(origE, newE);
	}

	protected void createCopyNode(Node origN) {
		Node newN = copyGraph.createNode();
		mapOriginalToModifiedNode.put(origN, newN);
	}

	/**
	 * Stays empty until init has run.
	 */
	public LayoutGraph getGraphCopy() {
		return copyGraph;
	}

	public LayoutGraph getOriginalGraph() {
		return origGraph;
	}

	/**
	 * Reverse lookup from a copy to its original; null when n is not a copy made here.
	 */
	public Node getOriginal(Node n) {
		return mapOriginalToModifiedNode.getKey(n);
	}

	public Node getCopy(Node n) {
		return mapOriginalToModifiedNode.get(n);
	}

	public Edge getOriginal(Edge edge) {
		return mapOriginalToModifiedEdge.getKey(edge);
	}

	public Edge getCopy(Edge edge) {
		return mapOriginalToModifiedEdge.get(edge);
	}

}
