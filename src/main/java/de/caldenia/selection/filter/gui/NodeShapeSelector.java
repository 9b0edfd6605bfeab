/*
 * Selects nodes whose shape name equals the one chosen in a dropdown of all shape names. A node's
 * name is found by using its realizer's shape type as an index into the shape-name table.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * A selector for the shape of a node.
 */
public class NodeShapeSelector extends MultiPropertyComplexSelector.SinglePropertyEqualitySelector<Node, String> {

	private static final String[] NODE_SHAPE_TEXTS = NodeShapes.getNodeShapeTexts();

	private static final PropertySource<Node, String> NODE_SHAPE = new PropertySource<Node, String>("node shape") {
		@Override
		public String getValue(Node node, Network network) {
			// The node's realizer must be a ShapeNodeRealizer, and its shape type must be a valid
			// index into NODE_SHAPE_TEXTS; otherwise the cast or the array lookup throws.
			byte index = ((ShapeNodeRealizer) network.getGraph2D().getRealizer(node)).getShapeType();
			return NODE_SHAPE_TEXTS[index];
		}
	};

	/**
	 * Construct a new selector.
	 */
	public NodeShapeSelector() {
		super(new DropdownOptionItem<String>(NODE_SHAPE_TEXTS), NODE_SHAPE);
	}
}
