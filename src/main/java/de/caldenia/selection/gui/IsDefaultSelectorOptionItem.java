/*
 * Pairs an attribute chooser with a dropdown of the IsDefault choices, turns the two picks into an
 * IsDefaultFilter, and splits such a filter back into its attribute and choice.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.CombinedOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.selection.match.IsDefaultFilter;

public class IsDefaultSelectorOptionItem<GraphItem> extends CombinedOptionItem<AttributeFactory<AttributeInterface<GraphItem>>, IsDefaultFilter.IsDefault, IsDefaultFilter<GraphItem>> {
	
	public IsDefaultSelectorOptionItem(AttributeStructure.AttributeScope scope) {
		// The dropdown lists every IsDefault constant, and the combo box offers attributes of the
		// given scope in all categories.
		super(new AttributeStructureComboBox(scope, false, AttributeStructure.AttributeCategory.All), new DropdownOptionItem<IsDefaultFilter.IsDefault>(IsDefaultFilter.IsDefault.values()), true);
	}

	@Override
	protected IsDefaultFilter<GraphItem> createCombined(
			AttributeFactory<AttributeInterface<GraphItem>> t, IsDefaultFilter.IsDefault u) {
		return new IsDefaultFilter<GraphItem>(t,u);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected AttributeFactory<AttributeInterface<GraphItem>> getFirst(
			IsDefaultFilter<GraphItem> combined) {
		// getFirst and getSecond undo createCombined and return the two parts the filter was built
		// from.
		return combined.getAttribute();
	}

	@Override
	protected IsDefaultFilter.IsDefault getSecond(IsDefaultFilter<GraphItem> combined) {
		return combined.isDefault();
	}
}
