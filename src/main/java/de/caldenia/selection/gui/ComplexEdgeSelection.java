/*
 * Registers the filter inputs offered for edges, each under the label shown in the criterion
 * dropdown.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.filter.EdgeIncidenceFilter;
import de.caldenia.selection.filter.gui.EdgeColorSelector;
import de.caldenia.selection.filter.gui.EdgeConfirmationSelector;
import de.caldenia.selection.filter.gui.EdgeDirectionSelector;
import de.caldenia.selection.filter.gui.EdgeLineStyleSelector;
import de.caldenia.selection.filter.gui.EdgeParallelSelector;
import de.caldenia.selection.filter.gui.EdgeShapeSelector;
import de.caldenia.selection.filter.gui.EdgeWidthSelector;
import de.caldenia.selection.filter.gui.HomophilySelector;
import de.caldenia.selection.filter.gui.LocalAttributeSelector;

import org.calderio.graphml.h.Edge;

/**
 * A complex selector for edges.
 */
public class ComplexEdgeSelection extends ComplexSelectorOptionItem<Edge> {

	/**
	 * Construct a new complex edge selector.
	 */
	public ComplexEdgeSelection() {
		// Each call appends its label to the dropdown, so the order of calls is the order shown.
		// The label is also the criterion string a stored selector carries and the key used to
		// find the item again, so labels must stay distinct and unchanged.
		addInnerOptionItem(new AttributeSelectorOptionItem<Edge>(AttributeStructure.AttributeScope.EDGE), "attribute");
		addInnerOptionItem(new LocalAttributeSelector(), "attribute (per node)");
		addInnerOptionItem(new HomophilySelector(), "homophily");
		addInnerOptionItem(new IsDefaultSelectorOptionItem<Edge>(AttributeStructure.AttributeScope.EDGE), "default value");
		// The dropdown value is itself the filter, picked from the fixed incidence values, with no
		// wrapping selector.
		addInnerOptionItem(new DropdownOptionItem<>(EdgeIncidenceFilter.INCIDENCE_VALUES), "incidence");
		addInnerOptionItem(new EdgeParallelSelector(), "parallel");
		addInnerOptionItem(new EdgeWidthSelector(), "width");
		addInnerOptionItem(new EdgeColorSelector(), "color");
		addInnerOptionItem(new EdgeConfirmationSelector(), "confirmation");
		addInnerOptionItem(new EdgeDirectionSelector(), "directedness");
		addInnerOptionItem(new EdgeShapeSelector(), "shape");
		addInnerOptionItem(new EdgeLineStyleSelector(), "line style");
	}
}
