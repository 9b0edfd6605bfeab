package de.caldenia.util;

import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * A small helper-class that can store a current selection within the class and reconstruct it later.
 *
 */
public class SelectionStorage {
	/**
	 * Snapshot taken once in the constructor. Later selection changes in the graph are not
	 * tracked, and the sets hold each item once.
	 */
	private final Set<Node> selectedNodes;
	private final Set<Edge> selectedEdges;
	private final Graph2D graph;

	/**
	 * Creates a new {@link SelectionStorage} for provided graph and stores current selection information within this instance.
	 * @param graph graph to create {@link SelectionStorage} for
	 */
	public SelectionStorage(Graph2D graph){
		this.graph=graph;
		selectedEdges = new HashSet<>();
		selectedNodes = new HashSet<>();
		NodeCursor nc= graph.selectedNodes();
		while (nc.ok()){
			selectedNodes.add(nc.node());
			nc.next();
		}
		EdgeCursor ec = graph.selectedEdges();
		while (ec.ok()){
			selectedEdges.add(ec.edge());
			ec.next();
		}
	}

	/** deselect all nodes and edges */
	public void deSelectAll(){
		setSelectedAll(false);
	}

	/** reselect all nodes and edges that have been saved*/
	public void reSelectAll(){
		setSelectedAll(true);
	}

	/** sets selected state of all stored nodes and edges to <code>selected</code>
	 * @param selected state to set to */
	public void setSelectedAll(boolean selected){
		// Only the stored items change. Anything selected after the snapshot keeps its current
		// state.
		for (Node node : selectedNodes)
			graph.setSelected(node, selected);
		for (Edge edge : selectedEdges)
			graph.setSelected(edge, selected);
	}

}
