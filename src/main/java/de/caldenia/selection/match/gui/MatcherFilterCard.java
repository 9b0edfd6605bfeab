/*
 * Combines a matcher editor and a reference value editor into one editor whose value is a
 * MatcherFilter. createCombined builds the filter from the two chosen parts, while getFirst and
 * getSecond split an existing filter back into its matcher and reference value. The nested cards
 * fix the types for colours, offering equality and brighter or darker matches, and for plain
 * equality against any value editor.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.ColorOptionItem;
import de.caldenia.gui.tabs.option.CombinedOptionItem;
import de.caldenia.selection.match.EqualityMatcher;
import de.caldenia.selection.match.Matcher;
import de.caldenia.selection.match.MatcherFilter;
import de.caldenia.selection.match.gui.MatcherOptionItem.ColorMatcherOptionItem;
import de.caldenia.selection.match.gui.MatcherOptionItem.EqualityMatcherOptionItem;

import java.awt.Color;

public class MatcherFilterCard<T, R, M extends Matcher<T, R>> extends
		CombinedOptionItem<M, R, MatcherFilter<T, R, M>> {

	public MatcherFilterCard(CaldeniaOptionItem<M> matcherOption,
			CaldeniaOptionItem<R> filterOption) {

		super(matcherOption, filterOption);
	}

	@Override
	protected MatcherFilter<T, R, M> createCombined(M first, R second) {
		// Subclasses override this to return a more specific filter, as AttributeMatcherFilterCard
		// does to add its attribute type.
		return new MatcherFilter<T, R, M>(first, second);
	}

	@Override
	protected M getFirst(MatcherFilter<T, R, M> definition) {
		return definition.getMatch();
	}

	@Override
	protected R getSecond(MatcherFilter<T, R, M> definition) {
		return definition.getReferenceValue();
	}

	public static class ColorFilterCard extends
			MatcherFilterCard<Color, Color, Matcher<Color, Color>> {

		public ColorFilterCard() {
			super(new ColorMatcherOptionItem(), new ColorOptionItem());
		}
	}

	public static class EqualityFilterCard<T> extends
			MatcherFilterCard<T, T, EqualityMatcher<T>> {

		public EqualityFilterCard(CaldeniaOptionItem<T> filterOption) {
			super(new EqualityMatcherOptionItem<T>(), filterOption);
		}

		/**
		 * matchLabel is passed to the fixed equality option as its label.
		 */
		public EqualityFilterCard(CaldeniaOptionItem<T> filterOption,
				String matchLabel) {

			super(new EqualityMatcherOptionItem<T>(matchLabel), filterOption);
		}
	}
}
