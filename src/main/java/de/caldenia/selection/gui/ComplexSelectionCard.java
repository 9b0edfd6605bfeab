/*
 * Builds the complex selection panel from a growing list of filter rows and an apply-mode radio
 * group. When the panel is applied, setParameters copies the apply mode and each row's filter, in
 * row order, into the complex selection algorithm. Subclasses decide which row type is created
 * through createOptionItem.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.ListOptionItem;
import de.caldenia.gui.tabs.option.RadioOptionItem;
import de.caldenia.selection.ComplexSelection;
import de.caldenia.selection.ComplexSelectionFilter;
import de.caldenia.selection.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple panel for selecting elements using complex selection.
 * 
 * @param <GraphItem>
 *            the item type
 */
public abstract class ComplexSelectionCard<GraphItem> extends SelectionPanel<GraphItem, ComplexSelection<GraphItem>> {

	private RadioOptionItem<Selection.ApplyMode> applyMode;
	/**
	 * Holds one ComplexSelector per row, each pairing a criterion label with its filter.
	 */
	private ListOptionItem<ComplexSelectorOptionItem.ComplexSelector<GraphItem>> selectors;

	/**
	 * Construct a new selection panel.
	 * 
	 * @param mediator
	 *            the mediator
	 * @param scope
	 *            the scope
	 */
	protected ComplexSelectionCard(Mediator mediator, AttributeStructure.AttributeScope scope) {
		super(mediator, scope, AttributeManagerViewMode.COMPLEX_SELECTION, new ComplexSelection<GraphItem>(scope));
	}

	@Override
	protected void initializePanel() {
		// Each new row comes from the subclass's createOptionItem, so the subclass chooses the row
		// type.
		selectors = new ListOptionItem<ComplexSelectorOptionItem.ComplexSelector<GraphItem>>(false) {
			@Override
			protected ComplexSelectorOptionItem<GraphItem> createOptionItem() {
				return ComplexSelectionCard.this.createOptionItem();
			}
		};
		addWideOptionItem(selectors, "filters");

		applyMode = new RadioOptionItem<Selection.ApplyMode>(Selection.ApplyMode.values());
		addWideOptionItem(applyMode, "apply", false);
	}

	@Override
	protected void setParameters(Network network) {
		algo.setApplyMode(applyMode.getValue());
		// A fresh list is built on each call, with one filter per row in list order; with no rows,
		// the algorithm receives an empty list.
		List<ComplexSelectionFilter<GraphItem>> filters = new ArrayList<ComplexSelectionFilter<GraphItem>>();
		for (ComplexSelectorOptionItem.ComplexSelector<GraphItem> selection : selectors.getValue()) {
			filters.add(selection.getFilter());
		}
		algo.setFilters(filters);
	}

	@Override
	public String getApplyText() {
		// Text for this panel's apply action.
		return "select";
	}

	/**
	 * Create a new option item for a complex selector.
	 * 
	 * @return a new item
	 */
	protected abstract ComplexSelectorOptionItem<GraphItem> createOptionItem();
}
