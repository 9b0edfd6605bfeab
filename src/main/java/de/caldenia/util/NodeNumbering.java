/*
 * Fixes a one-to-one numbering between a graph's nodes and the indices 0..n-1. It keeps an array
 * for index-to-node lookups and an index node map for node-to-index lookups, both filled in the
 * same loop.
 */
package de.caldenia.util;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.N.Maps;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * A numbering with repect to certain nodes in a graph. This provides an
 * efficient node&harr;index mapping.
 * 
 * 
 */
public class NodeNumbering {
	private Node[] itemForIndex;
	private DataMap indexForItem;

	/**
	 * The array is sized from nodeCount before the length check, so size() is already valid when
	 * allocating index. A mismatched orderedNodes length throws, but duplicate nodes are not
	 * detected.
	 */
	public NodeNumbering(Graph graph, Node[] orderedNodes) {
		itemForIndex = new Node[graph.nodeCount()];
		int[] index = new int[size()];
		if (graph.nodeCount() != orderedNodes.length) {
			throw new IllegalArgumentException("Size of graph and array differ.");
		}
		indexForItem = Maps.createIndexNodeMap(index);
		for (int i = 0; i < size(); ++i) {
			itemForIndex[i] = orderedNodes[i];
			indexForItem.setInt(orderedNodes[i], i);
		}
	}
	
	/**
	 * Takes all nodes of the graph and numbers them in comparator order, so index 0 is the
	 * smallest node.
	 */
	public NodeNumbering(Graph graph, Comparator<Node> comparator) {
    itemForIndex = graph.getNodeArray();
    indexForItem = Maps.createIndexNodeMap(new int[size()]);
    Arrays.sort(itemForIndex, comparator);
		for (int i = 0; i < size(); ++i) {
	    indexForItem.setInt(itemForIndex[i], i);
		}
	}

	public int size() {
		return itemForIndex.length;
	}

	public int getIndex(Node node) {
		return indexForItem.getInt(node);
	}

	public Node getNode(int index) {
		return itemForIndex[index];
	}

	/**
	 * Returns the internal array itself, so reordering it desynchronizes it from getIndex.
	 */
	public Node[] getArray() {
		return itemForIndex;
	}
}
