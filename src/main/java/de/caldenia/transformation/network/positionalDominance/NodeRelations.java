/*
 * Collects the neighbours of a node across either its incoming or its outgoing edges. Each
 * neighbour is paired with the value its edge holds in the given edge attribute and, optionally,
 * with its own text or numeric value from a node attribute. The pairs are returned as an array in
 * cursor order, ready to be sorted with the comparators of NodeValuePair.
 */
package de.caldenia.transformation.network.positionalDominance;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.ArrayList;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class NodeRelations {

	private final static boolean directEdges = true;

	public static NodeValuePair[] getRelations(Network n, Node v,
			Node excludeNode, AttributeInterface<Edge> positionalDominanceEdgeListAttribute,
			AbstractPositionalDominanceAlgorithm.Relations inRelations, boolean direction, Attribute<Node> textAtt) {
		NodeValuePair[] array = null;

		ArrayList<NodeValuePair> result = new ArrayList<NodeValuePair>();

		// Iterate thru all edges of our node
		EdgeCursor relations;
		// Any value other than IN_RELATIONS selects outgoing edges.
		if (inRelations == AbstractPositionalDominanceAlgorithm.Relations.IN_RELATIONS) {
			relations = n.inEdges(v);
		} else {
			relations = n.outEdges(v);
		}

		// A neighbour whose index equals excludeNode's is dropped only when direction is true. In
		// that case excludeNode must be non-null, because its index is read for every edge.
		while (relations.ok()) {
			// Throw out all edges to our excluded node
			if (!direction || (relations.edge().opposite(v).index() != excludeNode.index())) {
				// With no node attribute, both extra fields stay null. A Text attribute fills the
				// string field, and any other type is read as a double into the numeric field, so
				// compareAttributes uses whichever one is set.
				if (textAtt == null) {
					result.add(new NodeValuePair(relations.edge()
							.opposite(v), positionalDominanceEdgeListAttribute
							.getDouble(relations.edge()), null, null));
				} else if (textAtt.getType() == AttributeStructure.AttributeType.Text) {
					result.add(new NodeValuePair(relations.edge()
							.opposite(v), positionalDominanceEdgeListAttribute
							.getDouble(relations.edge()), textAtt
							.getString(relations.edge().opposite(v)), null));
				} else {
					result.add(new NodeValuePair(relations.edge()
							.opposite(v), positionalDominanceEdgeListAttribute
							.getDouble(relations.edge()), null, textAtt
							.getDouble(relations.edge().opposite(v))));
				}
			}
			relations.next();
		}

		// When no edge remains, an empty array is returned, not null.
		array = result.toArray(new NodeValuePair[result.size()]);
		return array;
	}
}
