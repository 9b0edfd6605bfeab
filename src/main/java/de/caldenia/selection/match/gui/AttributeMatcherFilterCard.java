/*
 * Builds filter editors for typed attribute values: each card pairs a matcher chooser with a
 * reference value editor and wraps the chosen pair in an AttributeMatcherFilter tagged with the
 * card's AttributeType. The nested cards fix the generic types for each AttributeType. Scalar
 * types use a NumberMatcher, TextMatcher or EqualityMatcher directly. List types wrap an element
 * matcher in a ListMatcherOptionItem, so a combine mode and an element matcher form one
 * ListMatcher. The type is set once at construction and copied into every filter that
 * createCombined builds.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.RadioOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.selection.match.AttributeMatcherFilter;
import de.caldenia.selection.match.EqualityMatcher;
import de.caldenia.selection.match.ListMatcher;
import de.caldenia.selection.match.Matcher;
import de.caldenia.selection.match.NumberMatcher;
import de.caldenia.selection.match.TextMatcher;
import de.caldenia.selection.match.gui.MatcherOptionItem.EqualityMatcherOptionItem;
import de.caldenia.selection.match.gui.MatcherOptionItem.TextMatcherOptionItem;

import java.util.List;

public class AttributeMatcherFilterCard<T, R, M extends Matcher<T, R>> extends
		MatcherFilterCard<T, R, M> {

	/**
	 * Attribute type copied into each created filter; IsNullFilterCard and NoAttributesFilterCard
	 * pass null here.
	 */
	private final AttributeType type;

	protected AttributeMatcherFilterCard(CaldeniaOptionItem<M> matcherOption,
			CaldeniaOptionItem<R> filterOption, AttributeType type) {
		super(matcherOption, filterOption);
		this.type = type;
	}

	@Override
	protected AttributeMatcherFilter<T, R, M> createCombined(M first, R second) {
		// Replaces the parent's plain MatcherFilter so that every value this card produces also
		// carries the attribute type.
		return new AttributeMatcherFilter<T, R, M>(first, second, type);
	}

	@Override
	public AttributeMatcherFilter<T, R, M> getValue() {
		// The cast relies on the parent building its value through createCombined, which in this
		// class and the subclasses shown returns an AttributeMatcherFilter.
		return (AttributeMatcherFilter<T, R, M>) super.getValue();
	}

	public AttributeType getType() {
		return type;
	}

	public String getName() {
		// With a null type this call throws a NullPointerException, so the cards that pass null
		// override getName.
		return type.toString();
	}

	/*
	 * Filter cards for each AttributeType
	 */

	public static class IntegerFilterCard extends
			AttributeMatcherFilterCard<Integer, Integer, NumberMatcher<Integer>> {

		public IntegerFilterCard() {
			// Matcher and reference share the Integer type, so the chosen comparison runs between
			// the attribute value and one Integer.
			super(new NumberMatcherOptionItem<Integer>(), new IntegerOptionItem(
					0), AttributeType.Integer);
		}
	}

	public static class IntegerListFilterCard
			extends
			AttributeMatcherFilterCard<List<Integer>, Integer, ListMatcher<Integer, NumberMatcher<Integer>>> {

		public IntegerListFilterCard() {
			// The attribute value is a List<Integer> while the reference stays one Integer; the
			// ListMatcher built from the mode dropdown and element matcher bridges the two types.
			super(new ListMatcherOptionItem<Integer, NumberMatcher<Integer>>(
					new NumberMatcherOptionItem<Integer>()),
					new IntegerOptionItem(0),
					AttributeType.IntegerList);
		}
	}

	public static class TextFilterCard extends
			AttributeMatcherFilterCard<String, String, TextMatcher> {

		public TextFilterCard() {
			super(new TextMatcherOptionItem(), new TextOptionItem(true),
					AttributeType.Text);
		}
	}

	public static class DecimalFilterCard extends
			AttributeMatcherFilterCard<Double, Double, NumberMatcher<Double>> {

		public DecimalFilterCard() {
			this(new DoubleOptionItem(0d, 1d));
		}

		/**
		 * Creates a new decimal matcher with a default value of 0 and a step
		 * size of 1
		 *
		 * @param min
		 *            minimum value
		 * @param max
		 *            maximum value
		 */
		public DecimalFilterCard(double min, double max) {
			this(new DoubleOptionItem(0d, min, max, 1d));
		}

		/**
		 * Both public constructors funnel through here, so the decimal cards differ only in the
		 * reference editor they pass in.
		 */
		private DecimalFilterCard(DoubleOptionItem itemModel) {
			super(new NumberMatcherOptionItem<Double>(), itemModel,
					AttributeType.Decimal);
		}
	}

	public static class DecimalListFilterCard
			extends
			AttributeMatcherFilterCard<List<Double>, Double, ListMatcher<Double, NumberMatcher<Double>>> {

		public DecimalListFilterCard() {
			super(new ListMatcherOptionItem<Double, NumberMatcher<Double>>(
					new NumberMatcherOptionItem<Double>()),
					new DoubleOptionItem(0d, 1d),
					AttributeType.DecimalList);
		}
	}

	public static class TextListFilterCard extends
			AttributeMatcherFilterCard<List<String>, String, ListMatcher<String, TextMatcher>> {

		public TextListFilterCard() {
			super(new ListMatcherOptionItem<String, TextMatcher>(new TextMatcherOptionItem()),
					new TextOptionItem(), AttributeType.TextList);
		}
	}

	public static class BinaryFilterCard
			extends
			AttributeMatcherFilterCard<Boolean, Boolean, EqualityMatcher<Boolean>> {

		public BinaryFilterCard() {
			// Binary attributes only offer equality, labelled "is", against a reference picked
			// from the two radio options TRUE and FALSE.
			super(new EqualityMatcherOptionItem<Boolean>("is"),
					new RadioOptionItem<Boolean>(new Boolean[] { Boolean.TRUE, Boolean.FALSE }),
					AttributeType.Binary);
		}
	}
}
