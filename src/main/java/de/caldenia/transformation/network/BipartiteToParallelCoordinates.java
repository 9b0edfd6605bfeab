/*
 * Replaces every node of one chosen partition with a chain of new nodes, one per incident edge,
 * ordered by the x value of the neighbour at the other end. Each new node copies the removed
 * node's writable attributes, takes its y value from the edge and its x value from that neighbour.
 * When normalizeY is set, the y values gathered under each neighbour are rescaled to 0..1.
 * Afterwards every connected component reachable from a node that is not a recorded neighbour gets
 * the list of its members' y values. The setters must be called before the transformation runs.
 */
package de.caldenia.transformation.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Bipartite to parallel coordinates transformation. Every node of the selected partition
 * is replaced by a path of new nodes, one for each of its incident edges.
 */
public class BipartiteToParallelCoordinates extends TransformationAlgorithm {

	/**
	 * Resolved against the network to the node attribute whose value, compared as a string, picks
	 * the partition to replace.
	 */
	private AttributeFactory<AttributeInterface<Node>> partitionAttribute;
	/**
	 * Compared through toString with each node's partition value, so a value of another type still
	 * matches by its text.
	 */
	private Object selectedAttributeValuePartition;
	private AttributeFactory<AttributeInterface<Node>> xAttribute;
	/**
	 * Name of the node attribute that receives y values; it is created as a Decimal with default 0
	 * when the network lacks it.
	 */
	private String yAttribute;
	private AttributeFactory<AttributeInterface<Edge>> yEdgeAttribute;
	/**
	 * Unboxed with booleanValue, so it has to be set before the transformation runs.
	 */
	private Boolean normalizeY;
	/**
	 * Name of the DecimalList node attribute that receives per-component y lists; it is created
	 * when missing.
	 */
	private String yList;

	@Override
	protected void doTransformation() {
		// Returns without change only when all four of these settings are unset.
		if (this.partitionAttribute == null && this.selectedAttributeValuePartition == null
				&& this.xAttribute == null && this.yAttribute == null) {
			return;
		}
		if (this.network == null) {
			return;
		}
		AttributeInterface partitionAttr = this.partitionAttribute
				.getAttribute(this.network);
		AttributeInterface xAttr = this.xAttribute.getAttribute(this.network);
		AttributeInterface yEdgeAttr = this.yEdgeAttribute
				.getAttribute(this.network);

		ArrayList selectedNodes = new ArrayList();

		Graph2D graph2D = this.network.getGraph2D();

		//Extracting selected partition
		String selectedPartitionStr = this.selectedAttributeValuePartition.toString();
		for (Node n : graph2D.getNodeArray()) {
			if (partitionAttr.get(n).toString().equals(selectedPartitionStr)) {
				selectedNodes.add(n);
			}
		}
		AttributeManager nodeAM = this.network.getNodeAttributeManager();
		AttributeInterface yNodeAttr = (AttributeInterface) nodeAM
				.getAttribute(this.yAttribute);
		if (yNodeAttr == null) {
			yNodeAttr = (AttributeInterface) nodeAM.createAttribute(this.yAttribute,
					AttributeStructure.AttributeType.Decimal, new Double(0));
		}
		AttributeInterface yListAttr = (AttributeInterface) nodeAM
				.getAttribute(this.yList);
		if (yListAttr == null) {
			yListAttr = (AttributeInterface) nodeAM.createAttribute(this.yList,
					AttributeStructure.AttributeType.DecimalList, null);
		}

		final HashMap nodeToNewNodes = new HashMap();

		//Organizing selected nodes
		for (Node currentNode : (ArrayList<Node>) selectedNodes) {

			final EdgeCursor incidentEdges = currentNode.edges();
			// collect into a list for sorting
			final ArrayList edgeList = new ArrayList(incidentEdges.size());
			for (incidentEdges.ok(); incidentEdges.ok(); incidentEdges.next()) {
				edgeList.add((Edge) incidentEdges.current());
			}
			// Ascending by the neighbour's x value, with a missing value counting as 0.0.
			// Collections.sort is stable, so ties keep cursor order.
			Collections.sort(edgeList, new EdgeSorter(graph2D, currentNode, xAttr));

			Edge currentEdge;
			Node prevNewNode = null;
			Node lastMarkedNode = null;
			//Link selected nodes to be kept and create attributes
			for (Iterator edges = edgeList.iterator(); edges.hasNext();) {
				currentEdge = (Edge) edges.next();
				Node markedNode = currentEdge.opposite(currentNode);
				Node newNode = graph2D.createNode();
				if (normalizeY.booleanValue()) {
					// Keyed by the neighbour, so the later normalization spans all new nodes
					// created for one neighbour across every selected node.
					ArrayList newNodes = (ArrayList) nodeToNewNodes.get(markedNode);
					if (newNodes == null) {
						newNodes = new ArrayList(markedNode.degree());
					}
					nodeToNewNodes.put(markedNode, newNodes);
					newNodes.add(newNode);
				}
				// Links each new node to the one before it. For sorted edges e1, e2, e3 this
				// creates n1, n2, n3 and the edges n1→n2 and n2→n3. A node with no edges yields no
				// new nodes.
				lastMarkedNode = prevNewNode;
				prevNewNode = newNode;

				for (AttributeInterface ai : (Set<AttributeInterface>) nodeAM
						.getAttributes()) {
					// The y attribute is skipped because it is set from the edge below. The x
					// attribute is copied here but overwritten with the neighbour's value.
					if (!ai.equals(yNodeAttr) && ai.isWriteable()) {
						ai.set(newNode, ai.get(currentNode));
					}
				}

				yNodeAttr.set(newNode,
						new Double(yEdgeAttr.getDouble(currentEdge, 0.0)));
				xAttr.set(newNode, xAttr.get(markedNode));
				if (lastMarkedNode != null) {
					graph2D.createEdge(lastMarkedNode, prevNewNode);
				}
			}

			// Removing the node also drops its edges, so the new chain has no edge to the
			// neighbours it was built from.
			graph2D.removeNode(currentNode);

		}
		if (normalizeY.booleanValue()) {
			for (Iterator iter = nodeToNewNodes.keySet().iterator(); iter.hasNext();) {
				Node markedNode = (Node) iter.next();
				ArrayList newNodes = (ArrayList) nodeToNewNodes.get(markedNode);
				double min = Double.MAX_VALUE;
				double max = -(Double.MAX_VALUE);
				Iterator newNodesIter = newNodes.iterator();
				while (newNodesIter.hasNext()) {
					Node newNode = (Node) newNodesIter.next();
					double yValue = yNodeAttr.getDouble(newNode);
					if (yValue < min) {
						min = yValue;
					}
					if (yValue > max) {
						max = yValue;
					}
				}
				double range = max - min;
				newNodesIter = newNodes.iterator();
				while (newNodesIter.hasNext()) {
					Node newNode = (Node) newNodesIter.next();
					// Rescales to 0..1; for y values 2, 5 and 8, range is 6 and the results are 0,
					// 0.5 and 1. If all values are equal, they become 0.
					double yValue = range == 0 ? 0.0 : (yNodeAttr.getDouble(newNode) - min) / range;
					yNodeAttr.setDouble(newNode, yValue);
				}
			}
		}

		/*
		 * move to list-copy as the original one changes when removing nodes
		 */
		Set unmappedNodesSet = new HashSet();
		// A snapshot of the nodes, so the component walk below can shrink the set without
		// disturbing this array.
		Object nodes[] = graph2D.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			unmappedNodesSet.add((Node) nodes[i]);
		}

		// Only neighbours recorded during normalization are in the map's key set. New chain nodes
		// are not keys and stay in the set.
		unmappedNodesSet.removeAll(nodeToNewNodes.keySet());

		nodes = unmappedNodesSet.toArray();
		for (int i = 0; i < nodes.length; i++) {
			Node unmappedNode = (Node) nodes[i];

			// A node already reached through an earlier component has been removed from the set
			// and is skipped here.
			if (unmappedNodesSet.contains(unmappedNode)) {

				// collect the connected component of the unmapped node
				Set aggregatedNodes = new HashSet();
				LinkedList nodeStack = new LinkedList();
				nodeStack.add(unmappedNode);
				// pop takes from the front while add appends at the back, so the walk is
				// breadth-first. The membership check stops revisits along cycles.
				while (nodeStack.size() > 0) {
					Node currentNode = (Node) nodeStack.pop();
					if (!aggregatedNodes.contains(currentNode)) {
						aggregatedNodes.add(currentNode);
						unmappedNodesSet.remove(currentNode);
						NodeCursor nodeCursor2 = currentNode.neighbors();
						for (nodeCursor2.ok(); nodeCursor2.ok(); nodeCursor2.next()) {
							nodeStack.add((Node) nodeCursor2.current());
						}
					}
				}

				// Holds the y value of every node in the component, including nodes reached
				// through neighbours outside the unmapped set.
				ArrayList yList = new ArrayList();
				Iterator unmappedIter = aggregatedNodes.iterator();
				while (unmappedIter.hasNext()) {
					Node nid = (Node) unmappedIter.next();
					double yValue = yNodeAttr.getDouble(nid);
					yList.add(Double.valueOf(yValue));
				}

				unmappedIter = aggregatedNodes.iterator();

				while (unmappedIter.hasNext()) {

					Node aggNode = (Node) unmappedIter.next();
					yListAttr.set(aggNode, yList);

				}

			}
			unmappedNodesSet.remove(unmappedNode);
		}

	}

	public void setPartitionAttribute(
			AttributeFactory<AttributeInterface<Node>> attrib) {
		this.partitionAttribute = attrib;
	}

	public void setSelectedPartition(Object selectedPartition) {
		this.selectedAttributeValuePartition = selectedPartition;
	}

	public void setXAttribute(AttributeFactory<AttributeInterface<Node>> xAttribute) {
		this.xAttribute = xAttribute;
	}

	/**
	 * Stores the edge attribute that supplies y values, not the node attribute name, which
	 * setYNodeAttribute sets.
	 */
	public void setYAttribute(AttributeFactory<AttributeInterface<Edge>> yAttribute) {
		this.yEdgeAttribute = yAttribute;
	}

	public void setYNodeAttribute(String yNodeAttribute) {
		this.yAttribute = yNodeAttribute;
	}

	private class EdgeSorter implements Comparator<Edge> {
		private final Graph2D graph;
		private final Node rootNode;
		private final AttributeInterface<Node> sortAttribute;

		public EdgeSorter(Graph2D graph, Node rootNode,
				AttributeInterface<Node> sortAttribute) {
			this.graph = graph;
			this.rootNode = rootNode;
			this.sortAttribute = sortAttribute;
		}

		@Override
		public int compare(Edge arg0, Edge arg1) {
			// Both edges are measured from the same root node, so the comparison orders them by
			// the far endpoint only.
			double aDouble = this.sortAttribute.getDouble(arg0.opposite(this.rootNode),
					0.0);
			double bDouble = this.sortAttribute.getDouble(arg1.opposite(this.rootNode),
					0.0);
			if (aDouble < bDouble) {
				return -1;
			} else if (aDouble > bDouble) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	public void setNormalizeY(Boolean normalizeY) {
		this.normalizeY = normalizeY;

	}

	public void setYList(String yList) {
		this.yList = yList;

	}

}
