package de.caldenia.util;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.N.x;
import org.calderio.graphml.h.b;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;

/**
 * A numbering with repect to certain nodes in a graph. This provides an
 * efficient node&harr;index mapping.
 * 
 * 
 */
public class NodeNumbering {
	private p[] itemForIndex;
	private b indexForItem;

	public NodeNumbering(h graph, p[] orderedNodes) {
		itemForIndex = new p[graph.N()];
		// size() reads itemForIndex, so this must follow that assignment.
		int[] index = new int[size()];
		// orderedNodes must hold exactly one entry per graph node, or an IllegalArgumentException
		// is thrown.
		if (graph.N() != orderedNodes.length) {
			throw new IllegalArgumentException("Size of graph and array differ.");
		}
		indexForItem = x.a(index);
		for (int i = 0; i < size(); ++i) {
			itemForIndex[i] = orderedNodes[i];
			indexForItem.setInt(orderedNodes[i], i);
		}
	}
	
	public NodeNumbering(h graph, Comparator<p> comparator) {
    itemForIndex = graph.getNodeArray();
    indexForItem = x.a(new int[size()]);
    // Sorts the graph's node array in place. Indices are set after sorting, so
    // getIndex(getNode(i)) == i.
    Arrays.sort(itemForIndex, comparator);
		for (int i = 0; i < size(); ++i) {
	    indexForItem.setInt(itemForIndex[i], i);
		}
	}

	public int size() {
		return itemForIndex.length;
	}

	public int getIndex(p node) {
		return indexForItem.getInt(node);
	}

	public p getNode(int index) {
		return itemForIndex[index];
	}

	/**
	 * Returns the internal array; reordering it changes getNode without updating the indices.
	 */
	public p[] getArray() {
		return itemForIndex;
	}
}
