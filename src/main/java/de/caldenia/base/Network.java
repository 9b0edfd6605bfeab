/*
 * Defines an abstract network model around a Graph2D that is stored once at construction and
 * handed out by getGraph2D. Nearly all behaviour is left to subclasses: edge direction and
 * confirmation state, degree and cursor queries, attribute managers, node and edge templates,
 * visualization background drawables, selection counts and modification events. The few concrete
 * methods build on those hooks or on the graph directly. Node IDs come from the node attribute
 * manager's ID attribute, toString summarises the graph's node and edge counts, and group-node
 * deletion relies on the instance also being a HierarchyNetwork.
 */
package de.caldenia.base;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Color;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public abstract class Network {

	/**
	 * Final and set only by the constructor, so a network never switches to another graph; it may
	 * be null, which toString reports as an empty network.
	 */
	private final Graph2D intGraph;

	/**
	 * Subclasses pass in the graph they wrap, and it is stored as given without a null check.
	 */
	protected Network(Graph2D intGraph) {
		this.intGraph = intGraph;
	}

	public abstract NetworkSelectionManager getSelectionManager();

	public abstract AttributeManager<Node> getNodeAttributeManager();

	public abstract AttributeManager<Edge> getEdgeAttributeManager();

	public abstract AttributeStructureManager<NetworkAttribute> getNetworkAttributeManager();

	public abstract DyadAttributeManager getDyadAttributeManager();

	public abstract Node getSource(Edge e);

	public abstract Node source(Edge e);

	public abstract void setSource(Edge e, Node n);

	public abstract Node getTarget(Edge e);

	public abstract Node target(Edge e);

	public abstract void setTarget(Edge e, Node n);

	public abstract Node opposite(Edge e, Node n);

	public abstract boolean isSelfLoop(Edge e);

	public abstract boolean isDirected(Edge e);

	public abstract void makeDirected(Edge e);

	public abstract void makeUndirected(Edge e);

	public abstract void setDirected(Edge e, boolean directed);

	public abstract void reverseDirection(Edge e);

	public abstract int getConfirmation(Edge e);

	/**
	 * Package-private, so only classes in de.caldenia.base can read the previous unconfirmation
	 * value. The setter below has the same visibility.
	 */
	abstract int getPreviousUnconfirmation(Edge e);

	public abstract boolean isConfirmed(Edge e);

	public abstract boolean isUnconfirmed(Edge e);

	public abstract boolean isConfirmationSender(Edge e, Node n);

	public abstract boolean isConfirmationReceiver(Edge e, Node n);

	public abstract void setConfirmation(Edge e, int c);

	abstract void setPreviousUnconfirmation(Edge e, int prevUnconfirmationValue);

	public abstract void reverseConfirmation(Edge e);

	public abstract void makeConfirmed(Edge e);

	public abstract void makeUnconfirmed(Edge e);

	public abstract boolean hasConfirmedEdge(Node n);

	public abstract boolean hasUnconfirmedEdge(Node n);

	public abstract String getName(Edge e);

	public abstract int degree(Node n);

	public abstract int inDegree(Node n);

	public abstract int outDegree(Node n);

	public abstract EdgeCursor edges(Node e);

	public abstract EdgeCursor inEdges(Node e);

	public abstract EdgeCursor outEdges(Node e);

	public abstract EdgeCursor onlyInEdges(Node e);

	public abstract EdgeCursor onlyOutEdges(Node e);

	public abstract EdgeCursor onlyUndirEdges(Node e);

	public abstract NodeCursor neighbors(Node n);

	public abstract NodeCursor successors(Node n);

	public abstract NodeCursor predecessors(Node n);

	public abstract String getName(Node n);

	public abstract Edge createEdge(Node source, Node target, boolean isDirected);

	public abstract Edge createEdge(Node source, Node target, boolean isDirected,
			int isConfirmed);

	public abstract void applyEdgeAppearence(Edge e);

	public abstract void changeEdge(Edge e, Node src, Node tgt);

	public abstract void reverseEdge(Edge e);

	public abstract void removeNode(Node n);

	public abstract void remove(Node n);

	@Deprecated
	public abstract void clear();

	public abstract int edgeCount();

	public abstract int numberOfEdges();

	public abstract int nodeCount();

	public abstract int numberOfNodes();

	public abstract Network createNetwork();

	public abstract TemplateChangeListener getNodeTemplateChangeListener();

	public abstract TemplateChangeListener getEdgeTemplateChangeListener();

	public abstract Network createCopy();

	public abstract Network createDummyCopy();

	/**
	 * Returns the same instance held since construction, which deleteAllGroupNodes also works on
	 * directly.
	 */
	public Graph2D getGraph2D() {
		return intGraph;
	}

	public abstract void setNodeTemplates(Network templates);

	public abstract Network getNodeTemplates();

	public abstract void setEdgeTemplates(Network templates);

	public abstract Network getEdgeTemplates();

	public abstract Edge redirectEdge(Edge e, Node src, Node tgt);

	/**
	 * @param n
	 *            the node to be accessed
	 * @return the id of the specified node
	 */
	public int getNodeID(Node n) {
		// Delegates to the subclass's node attribute manager, so the ID is whatever int the ID
		// attribute holds for n rather than anything taken from the graph's own node indexing.
		return getNodeAttributeManager().getIDAttribute().getInt(n);
	}

	/**
	 * The default implementation of this method is empty.
	 */
	public void initializeNetwork() {
		// nothing to do
	}

	@Override
	public String toString() {
		String ret = "network: ";
		// A null graph gives "network: empty". Otherwise the text is "network: " followed by the
		// nodeCount() and edgeCount() results of the graph.
		if (intGraph == null) {
			ret += "empty";
		} else {
			// For example, a graph with 3 nodes and 2 edges gives "network: 3 nodes, 2 links".
			ret += intGraph.nodeCount() + " nodes, " + intGraph.edgeCount() + " links";
		}
		return ret;
	}

	public abstract NetworkEventProxy getEventProxy();

	/**
	 * Deletes all group nodes from the network graph
	 */
	public void deleteAllGroupNodes() {
		// Works on the raw graph: nodes are removed with the graph's removeNode, not with this
		// class's removeNode or remove, so subclass implementations of those are not invoked here.
		Graph basicNet = getGraph2D();
		Node currentNode;
		NodeCursor nodeCursor = basicNet.nodes();
		// The cast runs before the loop, so calling this on a network that is not a
		// HierarchyNetwork throws ClassCastException before any node is removed.
		HierarchyNetwork hierarchyWrapper = (HierarchyNetwork) this;
		while (nodeCursor.ok()) {
			currentNode = nodeCursor.node();
			// Group membership is decided by the hierarchy view of this same network, while the
			// removal itself goes to the underlying graph.
			if (hierarchyWrapper.isGroupNode(currentNode)) {
				basicNet.removeNode(currentNode);
			}
			nodeCursor.next();
		}
	}

	public abstract void fireNetworkModificationPreEvent(String description);

	public abstract void fireNetworkModificationPostEvent(String description);

	public abstract List<BackgroundDrawable> getAllVisualizationBGDrawables(
			boolean includeCopies, boolean includeRenderer);

	public abstract void removeAllVisualizationBGDrawables(boolean includeCopies,
			boolean includeRenderer);

	public abstract void removeVisualizationBGDrawable(String id);

	public abstract void addVisualizationBGDrawable(BackgroundDrawable bgDrawable,
			boolean includeRenderer);

	public abstract BackgroundDrawable getVisualizationBGDrawable(String id);

	public abstract void setBackgroundColor(Color backgroundColor);

	public abstract Color getBackgroundColor();

	public abstract boolean hasSelection();

	public abstract int getNumberOfSelectedNodes();

	public abstract int getNumberOfSelectedEdges();

}
