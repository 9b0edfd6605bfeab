/*
 * Provides editors that let the user pick a matcher: dropdowns over a fixed set of choices, plus a
 * constant item for the equality-only case. The colour item offers equality, brighter and darker
 * matchers. The text item builds its list when constructed. The equality item holds a single
 * EqualityMatcher that the user cannot change.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.ConstantValueOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.match.ColorMatcher;
import de.caldenia.selection.match.EqualityMatcher;
import de.caldenia.selection.match.Matcher;
import de.caldenia.selection.match.TextMatcher;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class MatcherOptionItem<T, R, M extends Matcher<T, R>> extends DropdownOptionItem<M> {

	/**
	 * Protected varargs constructor: subclasses supply the choices, and the dropdown shows them in
	 * argument order.
	 */
	protected MatcherOptionItem(M... definitions) {
		super(definitions);
	}

	public static class ColorMatcherOptionItem extends
			MatcherOptionItem<Color, Color, Matcher<Color, Color>> {

		public ColorMatcherOptionItem() {
			super(new EqualityMatcher<Color>(), ColorMatcher.brighterMatch,
					ColorMatcher.darkerMatch);
		}
	}

	public static class TextMatcherOptionItem extends MatcherOptionItem<String, String, TextMatcher> {

		public TextMatcherOptionItem() {
			super(getTextMatchers());
		}

		/**
		 * Insertion order sets the dropdown order; regexMatch is added only when
		 * Mediator.DEVEL_MODE is set, so outside that mode the list has four entries.
		 */
		protected static TextMatcher[] getTextMatchers() {
			List<TextMatcher> definitions = new ArrayList<TextMatcher>();
			definitions.add(TextMatcher.fullMatch);
			definitions.add(TextMatcher.substringMatch);
			definitions.add(TextMatcher.startsWithMatch);
			definitions.add(TextMatcher.endsWithMatch);
			if (Mediator.DEVEL_MODE) {
				definitions.add(TextMatcher.regexMatch);
			}
			return definitions.toArray(new TextMatcher[definitions.size()]);
		}
	}


	public static class EqualityMatcherOptionItem<T> extends
			ConstantValueOptionItem<EqualityMatcher<T>> {

		public EqualityMatcherOptionItem() {
			// Each item gets its own EqualityMatcher instance.
			super(new EqualityMatcher<T>());
		}

		public EqualityMatcherOptionItem(String label) {
			super(new EqualityMatcher<T>(), label);
		}
	}


}
