package de.caldenia.transformation.nodeTransformation;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * This class creates as many GroupNodes as needed to store the different
 * nodeValues. There will be no nesting of GroupNodes.
 * */
public class GroupByAttributeFlat extends GroupByAttribute {

	/**
	 * Creates one GroupNode for each distinct non-empty node value and
	 * remembers the value as the name of the GroupNode.
	 */
	@Override
	public void doCreateGroupNodes(NodeMap groupingByAttributeValue, Network n) {
		groupNodeName = n.getGraph2D().createNodeMap();
		Map<String, NodeList> groupedNodes = new HashMap<String, NodeList>();
		NodeCursor nodes = n.getGraph2D().nodes();
		while (nodes.ok()) {
			Node node = nodes.node();
			if (null != groupingByAttributeValue.get(node)) {
				// Grouping uses the string form, so values with equal text, e.g. 1 and "1", share
				// a group.
				String value = groupingByAttributeValue.get(node).toString();
				// Values printing as "null", "[]" or an empty string, including empty lists, stay
				// ungrouped.
				if (!value.equals("null") && !value.equals("[]")
						&& !value.equals("")) {

					if (!groupedNodes.containsKey(value))
						groupedNodes.put(value, new NodeList());
					groupedNodes.get(value).add(node);
				}
			}
			nodes.next();
		}

		// The network must be a HierarchyNetwork, or the cast fails.
		HierarchyNetwork hn = (HierarchyNetwork) n;
		for (NodeList v : groupedNodes.values()) {
			Node gn = hn.createGroupNode(hn.getGraph2D());
			hn.groupSubgraph(v, gn);
			// The group is named by its first member's value, which equals every member's string.
			groupNodeName.set(gn, groupingByAttributeValue.get(v.first())
					.toString());
		}
	}
}
