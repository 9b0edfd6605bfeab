/*
 * Lets a filter test only whether an attribute value is present. The reference is one of the two
 * Nullity constants, and equality is the only matcher. The created filter maps each inspected
 * object to a Nullity before matching. No attribute type is passed, so the card supplies its own
 * name.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.gui.tabs.option.RadioOptionItem;
import de.caldenia.selection.match.AttributeMatcherFilter;
import de.caldenia.selection.match.EqualityMatcher;
import de.caldenia.selection.match.gui.MatcherOptionItem.EqualityMatcherOptionItem;

/**
 * Filter card matching whether an attribute value is set or not.
 *
 */
public class IsNullFilterCard extends AttributeMatcherFilterCard<IsNullFilterCard.Nullity, IsNullFilterCard.Nullity, EqualityMatcher<IsNullFilterCard.Nullity>> {

	public IsNullFilterCard() {
		super(new EqualityMatcherOptionItem<Nullity>(), new RadioOptionItem<Nullity>(Nullity.values()), null);
	}

	@Override
	public String getName() {
		return "--fallback--";
	}

	@Override
	protected AttributeMatcherFilter<Nullity, Nullity, EqualityMatcher<Nullity>> createCombined(EqualityMatcher<Nullity> first, Nullity second) {
		return new AttributeMatcherFilter<Nullity, Nullity, EqualityMatcher<Nullity>>(first, second, null) {
			@Override
			public boolean acceptObject(Object object) {
				// A null object becomes IS_NULL and anything else IS_NOT_NULL; that constant is
				// handed to accept, so the stored matcher and reference decide, e.g. "abc" maps to
				// IS_NOT_NULL.
				return accept(object == null ? Nullity.IS_NULL : Nullity.IS_NOT_NULL);
			}
		};
	}

	public enum Nullity {
		IS_NULL,
		IS_NOT_NULL;

		@Override
		public String toString() {
			// These strings label the radio options; IS_NOT_NULL shows as "set".
			switch (this) {
				case IS_NOT_NULL:
					return "set";
				case IS_NULL:
					return "not set";
			}
			//shouldn't arrive here
			throw new IllegalArgumentException();
		}
	}
}
