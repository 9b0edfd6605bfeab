package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import org.calderio.graphml.P.ct;
import org.calderio.graphml.h.p;

/**
 * A selector for the shape of a node.
 */
public class NodeShapeSelector extends MultiPropertyComplexSelector.SinglePropertyEqualitySelector<p, String> {

	/**
	 * Shape names indexed by shape type; the same array fills the dropdown, so the offered choices
	 * and the computed values are the same strings.
	 */
	private static final String[] NODE_SHAPE_TEXTS = NodeShapes.getNodeShapeTexts();

	private static final PropertySource<p, String> NODE_SHAPE = new PropertySource<p, String>("node shape") {
		@Override
		public String getValue(p node, Network network) {
			byte index = ((ct) network.getGraph2D().getRealizer(node)).getShapeType();
			// The shape type must be a valid index into NODE_SHAPE_TEXTS, otherwise an
			// ArrayIndexOutOfBoundsException is thrown.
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
