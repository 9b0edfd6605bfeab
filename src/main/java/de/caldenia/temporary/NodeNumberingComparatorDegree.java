/*
 * Puts high-degree nodes first, because the arguments go into Integer.compare in swapped order.
 */
package de.caldenia.temporary;

import java.util.Comparator;

import org.calderio.graphml.h.Node;

/**
 * Orders nodes by their degree (in- and outgoing edges), the highest first.
 */
public class NodeNumberingComparatorDegree implements Comparator<Node> {

	@Override
	public int compare(Node n1, Node n2) {
		return Integer.compare(n2.degree(), n1.degree());
	}
}
