/*
 * Holds a named set of graph nodes and edges, and builds such groups from the values of an
 * attribute. Items that share a value key end up in the same group. The statics work on a shared
 * map from key to group, so several attributes can be merged into the same groups.
 */
package de.caldenia.base;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * A NetworkGroup represents a named set of nodes and edges from a Network.
 */
public class NetworkGroup {

	private final HashSet<Node> nodes;

	private final HashSet<Edge> edges;

	private String name;

	public NetworkGroup(String name) {
		this.name = name;
		this.nodes = new HashSet<Node>();
		this.edges = new HashSet<Edge>();
	}

	/**
	 * Reads both cursors to the end, so they are used up after construction. Duplicate items are
	 * stored once because the sets are hash sets.
	 */
	public NetworkGroup(String name, NodeCursor nc, EdgeCursor ec) {
		this(name);
		while (nc.ok()) {
			nodes.add(nc.node());
			nc.next();
		}
		while (ec.ok()) {
			edges.add(ec.edge());
			ec.next();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the backing set itself, so changes made by callers change this group.
	 */
	public Set<Edge> getEdges() {
		return edges;
	}

	public Set<Node> getNodes() {
		return nodes;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	public int getEdgeCount() {
		return edges.size();
	}

	public boolean add(Node o) {
		return nodes.add(o);
	}

	public boolean add(Edge e) {
		return edges.add(e);
	}

	public boolean removeNode(Node o) {
		return nodes.remove(o);
	}

	public boolean removeEdge(Edge e) {
		return edges.remove(e);
	}

	public static HashMap<String, NetworkGroup> createGroups(AttributeInterface<Node> groupAttribute) {
		HashMap<String, NetworkGroup> map = new HashMap<String, NetworkGroup>();
		mergeGroups(map, groupAttribute);
		return map;
	}

	/**
	 * Adds each item of the attribute to the group for its key and creates groups as needed. A
	 * null value is sent to the localized undefined group. A List value puts the item into one
	 * group per element, so an empty list leaves it in none. Any item that is not a Node is cast
	 * to Edge.
	 */
	public static <GraphItem> void mergeGroups(HashMap<String, NetworkGroup> map, AttributeInterface<GraphItem> groupAttribute) {
		for (GraphItem item : groupAttribute.getAllItems()) {
			Object value = groupAttribute.get(item);

			if (value == null) {
				value = Lang.getString("groupsPanel.table.undefinedValue");
			} 

			if (value instanceof List) {
				for (Object o : (List<?>) value) {
					if (!map.containsKey(o.toString())) {
						NetworkGroup group = new NetworkGroup(o.toString());
						map.put(o.toString(), group);

					}
					if (item instanceof Node) {

						map.get(o.toString()).add((Node) item);
					} else {

						map.get(o.toString()).add((Edge) item);
					}
				}
			} else {
				String key;

				// NaN counts as undefined. Other doubles are keyed by their formatted text, so two
				// values that format to the same text share a group.
				if (value instanceof Double) {
					double num = (Double) value;
					if (Double.isNaN(num)) {
						key = Lang.getString("groupsPanel.table.undefinedValue");
					} else {
						key = ConfigurationManager.numberFormat.format(value);
					}
				} else {
					key = value.toString();
				}

				if (!map.containsKey(key)) {
					NetworkGroup group = new NetworkGroup(key);
					map.put(key, group);
				}
				if (item instanceof Node) {
					map.get(key).add((Node) item);
				} else {
					map.get(key).add((Edge) item);
				}

			}
		}
	}

}
