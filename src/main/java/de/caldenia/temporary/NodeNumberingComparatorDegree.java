package de.caldenia.temporary;

import java.util.Comparator;

import org.calderio.graphml.h.p;

/**
 * Orders nodes by their degree (in- and outgoing edges), the highest first.
 */
public class NodeNumberingComparatorDegree implements Comparator<p> {

	@Override
	public int compare(p n1, p n2) {
		return Integer.compare(n2.a(), n1.a());
	}
}
