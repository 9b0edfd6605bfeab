package de.caldenia.transformation.network.positionalDominance;

import java.util.Comparator;

import org.calderio.graphml.h.Node;

/**
 * Holds a node together with its associated edge value and optional
 * text or numeric attribute values.
 */
public class NodeValuePair {
	private final Node node;

	// the associated edge weight
	private final double value;
	
	private final String textAttribute;
	
	private final Double numericAttribute;

	public NodeValuePair(Node n, double v, String s, Double numAtt) {
		node = n;
		value = v;
		textAttribute = s;
		numericAttribute = numAtt;
	}

	public Node getNode() {
		return node;
	}

	public double getValue() {
		return value;
	}

	/**
	 * @param niep
	 * @return -1 if "this" preceeds niep, 0 iff "this" equals niep and 1
	 *         otherwise
	 */
	public int compareValue(NodeValuePair niep) {
		if (niep.getValue() > value) {
			return -1;
		} else if (niep.getValue() < value) {
			return 1;
		} else
			return 0;
	}

	/**
	 * @param niep
	 * @return -1 if "this" preceeds niep by node index, 0 iff "this" equals
	 *         niep and 1 otherwise
	 */
	public int compareIndices(NodeValuePair niep) {
		if (niep.getNode().index() > node.index()) {
			return -1;
		} else if (niep.getNode().index() < node.index()) {
			return 1;
		} else
			return 0;
	}
	
	/**
	 * Uses the numeric value if this pair has one, otherwise the text, otherwise reports equality.
	 * niep must carry the same kind of value: a null numeric value in niep fails on unboxing, and
	 * String.compareTo throws on a null text.
	 */
	public int compareAttributes(NodeValuePair niep) {
		if(numericAttribute != null) {
			if (niep.numericAttribute > numericAttribute) {
				return -1;
			} else if (niep.numericAttribute < numericAttribute) {
				return 1;
			} else
				return 0;
		} else if(textAttribute != null) {
			return textAttribute.compareTo(niep.textAttribute);
		} else
			return 0;
	}

	/**
	 * Gives ascending order by edge value when passed to a sort.
	 */
	public static Comparator<NodeValuePair> ValueComparator = new Comparator<NodeValuePair>() {

		public int compare(NodeValuePair one, NodeValuePair two) {
			return one.compareValue(two);
		}
	};

	/**
	 * Gives ascending order by the node's index() value, so each node counts as one distinct key.
	 */
	public static Comparator<NodeValuePair> IndexComparator = new Comparator<NodeValuePair>() {

		public int compare(NodeValuePair one, NodeValuePair two) {
			return one.compareIndices(two);
		}
	};
	
	public static Comparator<NodeValuePair> AttributeComparator = new Comparator<NodeValuePair>() {

		public int compare(NodeValuePair one, NodeValuePair two) {
			return one.compareAttributes(two);
		}
	};
}
