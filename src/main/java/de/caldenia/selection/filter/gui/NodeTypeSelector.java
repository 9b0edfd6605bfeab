package de.caldenia.selection.filter.gui;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;

import org.calderio.graphml.h.Node;

/**
 * A selector for the type of a node.
 */
public class NodeTypeSelector extends MultiPropertyComplexSelector.SinglePropertyEqualitySelector<Node, NodeTypeSelector.NodeType> {

	private final static PropertySource<Node, NodeType> TYPE = new PropertySource<Node, NodeType>("node") {
		@Override
		public NodeType getValue(Node node, Network network) {
			// Only a HierarchyNetwork has group nodes; in any other network every node counts as
			// NORMAL.
			if (network instanceof HierarchyNetwork) {
				return (((HierarchyNetwork) network).isGroupNode(node)) ? NodeType.GROUP : NodeType.NORMAL;
			}
			return NodeType.NORMAL;
		}
	};

	/**
	 * Construct a new selector.
	 */
	public NodeTypeSelector() {
		super(new DropdownOptionItem<NodeType>(NodeType.values()), TYPE);
	}

	/**
	 * The type of a node.
	 */
	public static enum NodeType {
		/**
		 * The node is a normal node.
		 */
		NORMAL,
		/**
		 * The node is a group node.
		 */
		GROUP;

		@Override
		public String toString() {
			// Labels shown in the dropdown; a new constant needs a case here, or toString throws
			// IllegalArgumentException.
			switch (this) {
			case NORMAL:
				return "normal node";
			case GROUP:
				return "group node";
			default:
				throw new IllegalArgumentException();
			}
		}
	}
}
