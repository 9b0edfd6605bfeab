package de.caldenia.transformation;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Algorithm to aggregate multiple subnetworks and save the presence of each
 * element in each subnetwork.
 */
public class AggregateNetwork {
	private final Network network;
	private final LayoutGraph graph;
	private Attribute<Node> nodeIDattr;
	/**
	 * Nodes with equal ID values, from any network, map to one result node. The map persists
	 * across doMerge calls.
	 */
	private final HashMap<Object, Node> nodesByID = new HashMap<Object, Node>();
	private final AttributeManager<Edge> edgeAttributeManager;
	private final AttributeManager<Node> nodeAttributeManager;
	private final DyadAttributeManager dyadAttributeManager;
	private final PresenceStorageHandler<Edge> edgeStorage;
	private final PresenceStorageHandler<Node> nodeStorage;
	private final boolean mergeEdges;
	private final String presenceName;

	/**
	 * Constructs the instance by building the result network based on the
	 * following parameters. Afterwards, {@link #doMerge} can be used to
	 * aggregate the other networks.
	 * 
	 * @param result
	 *            the network to which all other networks should be added
	 * @param edgePresence
	 *            the {@link PresenceStorageHandler} for edges that stores the
	 *            information about each edge's presence (multiple attributes
	 *            will be created)
	 * @param nodePresence
	 *            the {@link PresenceStorageHandler} for nodes that stores the
	 *            information about each node's presence (multiple attributes
	 *            will be created)
	 * @param presenceName
	 *            the short form of the presence attribute
	 * @param merge
	 *            flag for merging or not. if true, two parallel edges with the
	 *            same direction or two antiparallel edges with opposite
	 *            direction will be merged to one edge. If an edge has the name
	 *            in one direction and isn't directed, it is merged to the
	 *            target edge.
	 */
	public AggregateNetwork(Network result, PresenceStorageHandler<Edge> edgePresence,
			PresenceStorageHandler<Node> nodePresence, String presenceName, boolean merge) {
		this.network = result;
		this.presenceName = presenceName;
		this.mergeEdges = merge;
		this.edgeStorage = edgePresence;
		this.nodeStorage = nodePresence;
		this.graph = result.getGraph2D();
		this.edgeAttributeManager = result.getEdgeAttributeManager();
		this.nodeAttributeManager = result.getNodeAttributeManager();
		this.dyadAttributeManager = result.getDyadAttributeManager();
	}

	/**
	 * The HashMap accepts a null ID, so all nodes without an ID become a single node.
	 */
	private final Node getNode(Attribute<Node> in, Node n) {
		Object id = in.get(n);
		if (nodesByID.containsKey(id)) {
			return nodesByID.get(id);
		} else {
			Node newNode = graph.createNode();
			nodeIDattr.set(newNode, id);
			nodesByID.put(id, newNode);
			return newNode;
		}
	}

	private final Edge getEdge(Attribute<Node> in, Edge e, Network ofNetwork) {
		Node source = getNode(in, e.source());
		Node target = getNode(in, e.target());

		boolean directed = ofNetwork.isDirected(e);
		int confirmation = ofNetwork.getConfirmation(e);

		// A match in the reverse orientation is always made undirected. Any confirmation mismatch
		// sets 3, regardless of the two levels.
		if (mergeEdges) {
			Edge forward = source.getEdge(target);
			if (forward == null) {
				// e must have flipped direction - check other way
				forward = target.getEdge(source);
				if (forward != null) {
					// change directed state if necessary
					network.setDirected(forward, false);
				}
			} else if (network.isDirected(forward)) {
				if (!directed) {
					// no instead of yes
					network.setDirected(forward, false);
				}
				// if it's already undirected, also good.
			}

			if (forward != null) {
				if (network.getConfirmation(forward) != confirmation) {
					// merging edges with different confirmation levels
					network.setConfirmation(forward, 3);
				}
				return forward;
			}// else go on:
		}

		// Reached without merging or when no matching edge exists, so parallel edges are kept.
		Edge result = graph.createEdge(source, target);

		network.setDirected(result, directed);
		network.setConfirmation(result, confirmation);

		return result;
	}

	private final static <GraphItem> Map<Attribute<GraphItem>, Attribute<GraphItem>> createAttributes(
			AttributeManager<GraphItem> from, AttributeManager<GraphItem> to, String suffix) {
		Map<Attribute<GraphItem>, Attribute<GraphItem>> result = new HashMap<Attribute<GraphItem>, Attribute<GraphItem>>();
		for (Attribute<GraphItem> source : from.getAttributes()) {
			// Names get a space and the network's suffix, e.g. "weight" with suffix "A" becomes
			// "weight A".
			Attribute<GraphItem> target = to.createAttribute(source.getName() + " " + suffix,
					source.getType(), source.getDefaultValue());
			target.setDescription(source.getDescription());
			result.put(source, target);
		}
		return result;
	}

	private final static <GraphItem> void copyAttributes(GraphItem o, GraphItem n,
			Map<Attribute<GraphItem>, Attribute<GraphItem>> copyMap) {
		for (Attribute<GraphItem> source : copyMap.keySet()) {
			// Only non-default values are copied. When several edges merge into one, a later
			// edge's value overwrites an earlier one.
			if (!source.isDefault(o)) {
				copyMap.get(source).set(n, source.get(o));
			}
		}
	}

	public void doMerge(Map<Network, String> networks, String nodeIDattrName, AttributeStructure.AttributeType type) {
		nodeIDattr = nodeAttributeManager.createAttribute(nodeIDattrName, type);
		nodeIDattr.setDescription("identifying attribute");

		// Presence attributes for all networks are created once, before any items are copied.
		nodeStorage.createAttributes(nodeAttributeManager, presenceName, networks.values());
		edgeStorage.createAttributes(edgeAttributeManager, presenceName, networks.values());

		for (Network net : networks.keySet()) {
			String suffix = networks.get(net);

			// Every network must have an attribute with this name. Its values are looked up in
			// nodesByID.
			Attribute<Node> doAttr = (Attribute<Node>) net.getNodeAttributeManager().getAttribute(
					nodeIDattrName);

			Node[] nodes = net.getGraph2D().getNodeArray();

			Map<Attribute<Node>, Attribute<Node>> nodeAttrCopy = createAttributes(
					net.getNodeAttributeManager(), nodeAttributeManager, suffix);

			for (Node old : nodes) {

				Node newNode = getNode(doAttr, old);
				nodeStorage.setAttribute(newNode, suffix);

				copyAttributes(old, newNode, nodeAttrCopy);
			}

			Map<Attribute<Edge>, Attribute<Edge>> edgeAttrCopy = createAttributes(
					net.getEdgeAttributeManager(), edgeAttributeManager, suffix);

			for (Edge e : net.getGraph2D().getEdgeArray()) {
				Edge newE = getEdge(doAttr, e, net);
				edgeStorage.setAttribute(newE, suffix);

				copyAttributes(e, newE, edgeAttrCopy);
			}

			for (DyadAttribute source : net.getDyadAttributeManager().getAttributes()) {
				DyadAttribute target = dyadAttributeManager.createAttribute(source.getName() + " "
						+ suffix, source.getType(), source.getDefaultValue());
				target.setDescription(source.getDescription());

				for (Node u : nodes) {
					// Returns the node already created above, since its ID is now stored.
					Node newU = getNode(doAttr, u);

					// Sets every ordered pair, including u == v, so this is quadratic in the
					// network's node count.
					for (Node v : nodes) {
						Node newV = getNode(doAttr, v);

						target.set(newU, newV, source.get(u, v));
					}
				}
			}
		}
	}
}
