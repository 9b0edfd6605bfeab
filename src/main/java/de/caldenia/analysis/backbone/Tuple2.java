/*
 * Pairs an integer rank with a node and orders pairs by rank alone, so two pairs with equal rank
 * compare as equal whatever their nodes.
 */
package de.caldenia.analysis.backbone;

import org.calderio.graphml.h.Node;

public class Tuple2 implements Comparable<Tuple2> {
	public int rank;
	public Node node;

	public Tuple2(final int r, final Node n) {
		rank = r;
		node = n;
	}
	
	@Override
	public int compareTo(Tuple2 c2) {
		if (rank < c2.rank)
			return -1;
		else if (rank > c2.rank)
			return 1;
		else 
			return 0;
	}
	
	@Override
	public String toString() {
		return "(" + rank + "," + node.index() + ")";
	}
}
