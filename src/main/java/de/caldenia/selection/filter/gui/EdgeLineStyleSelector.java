/*
 * Filters edges by line style. The property source turns an edge realizer's line type into a
 * LineStroke style, and the dropdown lists the styles derived the same way from every available
 * line type. Edge values and dropdown choices therefore come from one mapping.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.external.LineCellRenderer;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.LineStroke;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListCellRenderer;

import org.calderio.graphml.P.LineType;
import org.calderio.graphml.h.Edge;

/**
 * Selector that allows filtering edges by their line style.
 */
public class EdgeLineStyleSelector
		extends
		MultiPropertyComplexSelector.SinglePropertyEqualitySelector<Edge, LineStroke.LineStyle> {

	private static final PropertySource<Edge, LineStroke.LineStyle> LINE_STYLE = new PropertySource<Edge, LineStroke.LineStyle>(
			"line style") {
		@Override
		public LineStroke.LineStyle getValue(Edge id, Network net) {
			// guessStyle maps the realizer's line type to a style, the same conversion used to
			// build the dropdown entries.
			return LineStroke.guessStyle(net.getGraph2D().getRealizer(id).getLineType());
		}
	};

	/**
	 * Create new instance.
	 */
	public EdgeLineStyleSelector() {
		super(new DropdownOptionItem<LineStroke.LineStyle>(getLineStyles()) {
			@Override
			protected ListCellRenderer getRenderer() {
				// Draws each dropdown entry with LineCellRenderer instead of the default list
				// renderer.
				return new LineCellRenderer();
			}
		}, LINE_STYLE);
	}

	private static LineStroke.LineStyle[] getLineStyles() {
		List<LineStroke.LineStyle> lineStyles = new ArrayList<LineStroke.LineStyle>();
		// Adds one entry per available line type, in that order; entries are not deduplicated, so
		// two line types that map to the same style both appear.
		for (LineType t: LineStroke.getAvailableStyles()) {
			lineStyles.add(LineStroke.guessStyle(t));
		}
		return lineStyles.toArray(new LineStroke.LineStyle[lineStyles.size()]);
	}
	
}
