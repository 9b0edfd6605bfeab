package de.caldenia.base;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Color;
import java.util.List;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Base for concrete networks. The graph passed to the constructor is kept for the object's
 * lifetime and handed out unchanged by getGraph2D.
 */
public abstract class Network {

	/**
	 * Final and set only in the constructor. It may be null, which toString reports as "empty".
	 */
	private final V intGraph;

	protected Network(V intGraph) {
		this.intGraph = intGraph;
	}

	public abstract NetworkSelectionManager getSelectionManager();

	public abstract AttributeManager<p> getNodeAttributeManager();

	public abstract AttributeManager<d> getEdgeAttributeManager();

	public abstract AttributeStructureManager<NetworkAttribute> getNetworkAttributeManager();

	public abstract DyadAttributeManager getDyadAttributeManager();

	public abstract p getSource(d e);

	public abstract p source(d e);

	public abstract void setSource(d e, p n);

	public abstract p getTarget(d e);

	public abstract p target(d e);

	public abstract void setTarget(d e, p n);

	public abstract p opposite(d e, p n);

	public abstract boolean isSelfLoop(d e);

	public abstract boolean isDirected(d e);

	public abstract void makeDirected(d e);

	public abstract void makeUndirected(d e);

	public abstract void setDirected(d e, boolean directed);

	public abstract void reverseDirection(d e);

	public abstract int getConfirmation(d e);

	/**
	 * Package-private, so only classes in de.caldenia.base can read the previous unconfirmation
	 * value. The setter below has the same visibility.
	 */
	abstract int getPreviousUnconfirmation(d e);

	public abstract boolean isConfirmed(d e);

	public abstract boolean isUnconfirmed(d e);

	public abstract boolean isConfirmationSender(d e, p n);

	public abstract boolean isConfirmationReceiver(d e, p n);

	public abstract void setConfirmation(d e, int c);

	abstract void setPreviousUnconfirmation(d e, int prevUnconfirmationValue);

	public abstract void reverseConfirmation(d e);

	public abstract void makeConfirmed(d e);

	public abstract void makeUnconfirmed(d e);

	public abstract boolean hasConfirmedEdge(p n);

	public abstract boolean hasUnconfirmedEdge(p n);

	public abstract String getName(d e);

	public abstract int degree(p n);

	public abstract int inDegree(p n);

	public abstract int outDegree(p n);

	public abstract e edges(p e);

	public abstract e inEdges(p e);

	public abstract e outEdges(p e);

	public abstract e onlyInEdges(p e);

	public abstract e onlyOutEdges(p e);

	public abstract e onlyUndirEdges(p e);

	public abstract q neighbors(p n);

	public abstract q successors(p n);

	public abstract q predecessors(p n);

	public abstract String getName(p n);

	public abstract d createEdge(p source, p target, boolean isDirected);

	public abstract d createEdge(p source, p target, boolean isDirected,
			int isConfirmed);

	public abstract void applyEdgeAppearence(d e);

	public abstract void changeEdge(d e, p src, p tgt);

	public abstract void reverseEdge(d e);

	public abstract void removeNode(p n);

	public abstract void remove(p n);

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

	public V getGraph2D() {
		return intGraph;
	}

	public abstract void setNodeTemplates(Network templates);

	public abstract Network getNodeTemplates();

	public abstract void setEdgeTemplates(Network templates);

	public abstract Network getEdgeTemplates();

	public abstract d redirectEdge(d e, p src, p tgt);

	/**
	 * @param n
	 *            the node to be accessed
	 * @return the id of the specified node
	 */
	public int getNodeID(p n) {
		// Depends on the subclass's node attribute manager. The returned value is whatever its ID
		// attribute stores for this node.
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
		// N() and E() results of the graph.
		if (intGraph == null) {
			ret += "empty";
		} else {
			ret += intGraph.N() + " nodes, " + intGraph.E() + " links";
		}
		return ret;
	}

	public abstract NetworkEventProxy getEventProxy();

	/**
	 * Deletes all group nodes from the network graph
	 */
	public void deleteAllGroupNodes() {
		h basicNet = getGraph2D();
		p currentNode;
		q nodeCursor = basicNet.nodes();
		// The cast requires the runtime object to be a HierarchyNetwork. On any other subclass
		// this method throws ClassCastException before any node is removed.
		HierarchyNetwork hierarchyWrapper = (HierarchyNetwork) this;
		while (nodeCursor.ok()) {
			currentNode = nodeCursor.node();
			// Only group nodes are removed. Every other node stays in the graph.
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
