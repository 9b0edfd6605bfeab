/*
 * Edits a ListMatcher as two parts: a dropdown of the three combine modes (any, all, none) and an
 * element matcher editor supplied by the caller. createCombined joins the chosen pair. getFirst
 * and getSecond split an existing ListMatcher back into mode and matcher so both editors can show
 * it.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.CombinedOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.match.ListMatcher;
import de.caldenia.selection.match.Matcher;

public class ListMatcherOptionItem<T, M extends Matcher<T, T>> extends
		CombinedOptionItem<ListMatcher.CombineMode<T>, M, ListMatcher<T, M>> {

	public ListMatcherOptionItem(CaldeniaOptionItem<M> matcherOption) {
		// Dropdown order follows the array: any, all, none.
		super(new DropdownOptionItem<ListMatcher.CombineMode<T>>(new ListMatcher.CombineMode[] { new ListMatcher.AnyMatch(), new ListMatcher.AllMatch(), new ListMatcher.NoneMatch() }),
				matcherOption);
	}

	@Override
	protected ListMatcher<T, M> createCombined(ListMatcher.CombineMode<T> first, M second) {
		return new ListMatcher<T, M>(first, second);
	}

	@Override
	protected ListMatcher.CombineMode<T> getFirst(ListMatcher<T, M> definition) {
		return definition.getMode();
	}

	@Override
	protected M getSecond(ListMatcher<T, M> definition) {
		return definition.getMatcher();
	}
}
