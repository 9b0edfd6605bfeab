package de.caldenia.selection.gui;

import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.ComplexSelectionFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a complex selector that can also present its selection, i.e. store the selector criterion and combine it with other criteria to a
 * complex filter that can be applied.
 * 
 * @param <GraphItem>
 *            the graph item type
 */
public class ComplexSelectorOptionItem<GraphItem> extends CombinedSwitchingOptionItem<String, ComplexSelectionFilter<GraphItem>, ComplexSelectorOptionItem.ComplexSelector<GraphItem>> {

	private final List<String> items;
	private final DropdownOptionItem<String> dropdown;

	/**
	 * Construct a new complex selection.
	 */
	protected ComplexSelectorOptionItem() {
		// The dropdown starts empty; each addInnerOptionItem appends a name and refills it.
		this(new DropdownOptionItem<String>(new String[0]));
	}

	/**
	 * Construct a new complex selection from the specified arguments.
	 * 
	 * @param criterion
	 *            the criterion dropdown item
	 */
	private ComplexSelectorOptionItem(DropdownOptionItem<String> criterion) {
		super(criterion);
		this.items = new ArrayList<String>();
		// The same object as method, kept under its concrete type so setItems can be called on it.
		this.dropdown = criterion;
	}

	@Override
	protected void addInnerOptionItem(CaldeniaOptionItem<? extends ComplexSelectionFilter<GraphItem>> selector, String name) {
		// The whole name list is set again after each addition, so the dropdown order is the order
		// of registration.
		super.addInnerOptionItem(selector, name);
		items.add(name);
		dropdown.setItems(items);
	}

	@Override
	protected ComplexSelector<GraphItem> createOuterValue(String criterion, ComplexSelectionFilter<GraphItem> value) {
		return new ComplexSelector<GraphItem>(criterion, value);
	}

	@Override
	protected String getCriterion(ComplexSelector<GraphItem> value) {
		return value.getName();
	}

	@Override
	protected ComplexSelectionFilter<GraphItem> getInnerValue(ComplexSelector<GraphItem> value) {
		return value.getFilter();
	}

	@Override
	protected CaldeniaOptionItem<? extends ComplexSelectionFilter<GraphItem>> getInnerOptionItem(String criterion) {
		// The criterion is the display name given to addInnerOptionItem.
		return names.getKey(criterion);
	}

	/**
	 * Represents a complex selector.
	 * 
	 * @param <GraphItem>
	 *            the item type
	 */
	static class ComplexSelector<GraphItem> {

		private final String name;
		private final ComplexSelectionFilter<GraphItem> filter;

		/**
		 * Pairs the chosen criterion name with the filter built by the matching inner item.
		 */
		ComplexSelector(String name, ComplexSelectionFilter<GraphItem> filter) {
			this.name = name;
			this.filter = filter;
		}

		@Override
		public String toString() {
			// The name is returned so that a list of selectors shows each one's criterion.
			return getName();
		}

		public String getName() {
			return name;
		}

		public ComplexSelectionFilter<GraphItem> getFilter() {
			return filter;
		}
	}
}
