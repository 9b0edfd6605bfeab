package de.caldenia.util;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

import java.util.Objects;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 *
 * Use this class to avoid code duplication for selecting and unselecting objects.
 * 
 */

public final class Helper4Selections {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private Helper4Selections() {
	}

	/**
	 * Unselect all currently-selected nodes.
	 * 
	 * @return An array containing all nodes that have been selected
	 */
	public static Node[] unselectNodes(Network network) {
		Objects.requireNonNull(network);
		Graph2D graph = network.getGraph2D();

		NodeCursor nodes = graph.selectedNodes();
		// The selection is copied before it is cleared, so the caller gets back exactly what was
		// selected and can restore it later with selectNodes.
		Node[] selectedNodes = new Node[nodes.size()];
		for (int i = 0; i < selectedNodes.length; ++i) {
			selectedNodes[i] = nodes.node();
			nodes.next();
		}
		// The change is bracketed by pre and post events; the post event sits in finally so the
		// pair stays balanced even if unselecting throws.
		network.getSelectionManager().firePreEvent();
		try {
			graph.unselectNodes();
		} finally {
			network.getSelectionManager().firePostEvent();
		}
		return selectedNodes;
	}
	
	/**
	 * Select an array of nodes.
	 * 
	 * @param nodes
	 *           the node that have to be selected
	 */
	public static void selectNodes(Network network, Node[] nodes) {
		Objects.requireNonNull(network);
		Graph2D graph = network.getGraph2D();
		// An empty array returns before any event is fired, so listeners see no empty pre/post
		// pair. A null array throws at nodes.length.
		if (nodes.length == 0) {
			return;
		}
		network.getSelectionManager().firePreEvent();
		try {
			for (int i = 0; i < nodes.length; ++i) {
				graph.setSelected(nodes[i], true);
			}
		} finally {
			network.getSelectionManager().firePostEvent();
		}
	}   
	
	/**
	 * Select an array of nodes.
	 * 
	 * @param nodes
	 *           the node that have to be selected
	 */
	@Deprecated
	public static void selectNodes(Graph2D graph, Node[] nodes) {
		if(nodes.length==0) {
			// Do nothing in this case
			return;
		} else {
			// Events go to the mediator's active network, not to one derived from graph. With no
			// active network the selection still changes, but no events are fired.
			Network network = Mediator.getInstance().getActiveNetwork();
			if(network!=null) {
				network.getSelectionManager().firePreEvent();
			}
			try {
				for(int i=0;i<nodes.length;++i) {
					graph.setSelected(nodes[i],true);
				}
			} finally {
				if(network!=null) {
					network.getSelectionManager().firePostEvent();
				}
			}
		}
	}
	
	/**
	 * Unselect all currently-selected nodes.
	 * 
	 * @return An array containing all nodes that have been selected
	 */
	@Deprecated
	public static Node[] unselectNodes(Graph2D graph) {
		Objects.requireNonNull(graph);
		NodeCursor nodes = graph.selectedNodes();
		Node[] selectedNodes = new Node[nodes.size()];
		for (int i = 0; i < selectedNodes.length; ++i) {
			selectedNodes[i] = nodes.node();
			nodes.next();
		}
		Network network = Mediator.getInstance().getActiveNetwork();
		if(network!=null) {
			network.getSelectionManager().firePreEvent();
		}
		try {
			graph.unselectNodes();
		} finally {
			if(network!=null) {
				network.getSelectionManager().firePostEvent();
			}
		}
		return selectedNodes;
	}
	
	/**
	 * Unselect all currently-selected edges.
	 * 
	 * @return An array containing all edges that have been selected
	 */
	public static Edge[] unselectEdges(Graph2D graph) {
		Edge[] selectedEdges;
		EdgeCursor edges = graph.selectedEdges();
		selectedEdges = new Edge[edges.size()];
		for (int i = 0; i < selectedEdges.length; ++i) {
			selectedEdges[i] = edges.edge();
			edges.next();
		}
		// Unlike the node variants, this clears the edge selection without firing selection
		// events.
		graph.unselectEdges();
		return selectedEdges;

	}

	/**
	 * Select an array of edges.
	 * 
	 * @param edges
	 *           the edges that have to be selected
	 */
	@Deprecated
	public static void selectEdges(Graph2D graph, Edge[] edges) {
		if (edges.length == 0) {
			return;
		}
		Mediator.getInstance().getActiveNetwork().getSelectionManager().firePreEvent();
		try {
			for (int i = 0; i < edges.length; ++i) {
				graph.setSelected(edges[i], true);
			}
		} finally {
			Mediator.getInstance().getActiveNetwork().getSelectionManager().firePostEvent();
		}
	}
}
