/*
 * Filters edges by a shape name. Each edge's realizer type index picks a text from the same array
 * the dropdown offers, so edge values and choices share one list of texts.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.realizer.Helper4Realizers;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;

import org.calderio.graphml.h.Edge;

/**
 * Selector that allows filtering edges by their shape.
 */
public class EdgeShapeSelector
		extends
		MultiPropertyComplexSelector.SinglePropertyEqualitySelector<Edge, String> {

	/**
	 * Read once at class load; both the dropdown entries and the per-edge values come from this
	 * array.
	 */
	private static final String[] EDGE_SHAPE_TEXTS = AbstractDialog.getEdgeShapeTexts();

	private static final PropertySource<Edge, String> EDGE_SHAPE = new PropertySource<Edge, String>(
			"edge shape") {
		@Override
		public String getValue(Edge id, Network net) {
			// The realizer type index is used directly as an array position, so it must fall
			// inside the bounds of EDGE_SHAPE_TEXTS.
			return EDGE_SHAPE_TEXTS[Helper4Realizers.getRealizerTypeIndex(net.getGraph2D().getRealizer(id))];
		}
	};

	/**
	 * Create new instance.
	 */
	public EdgeShapeSelector() {
		super(new DropdownOptionItem<String>(EDGE_SHAPE_TEXTS), EDGE_SHAPE);
	}
}
