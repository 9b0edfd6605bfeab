package de.caldenia.selection.match;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;

/**
 * 
 * @param <T>
 *            Probably {@link Object}. However, filters that are based on
 *            {@link Matcher}s provide valid values only for one value type.
 * @param <R>
 *            the type of the referenceValue whose value matchers require for
 *            matching
 * @param <M>
 *            The type of {@link Matcher} that this {@link ValueFilter} uses
 *            internally.
 */
public class AttributeMatcherFilter<T, R, M extends Matcher<T, ? super R>>
		extends MatcherFilter<T, R, M> {
	/**
	 * Raw objects are first converted to this attribute type, then passed to the matcher.
	 */
	private final AttributeStructure.AttributeType type;

	public AttributeMatcherFilter(M matcher, R referenceValue,
			AttributeStructure.AttributeType type) {
		super(matcher, referenceValue);
		this.type = type;
	}

	/**
	 * Tries to convert the given object upon acceptance-checking.
	 * <p>
	 * Note: This is the point at which, if some implementations are built for
	 * that, some or all elements of a filter-list might be omitted.
	 */
	public boolean acceptObject(Object t) {
		Object result = Helper4Attributes.convertTo(type, t);
		// A value that cannot be converted is rejected and never reaches the matcher.
		if (result == null) {
			return false;
		}
		// Assumes convertTo returns the type the matcher expects for this attribute type.
		@SuppressWarnings("unchecked")
		T tValue = (T) result;
		return accept(tValue);
	}

	public AttributeStructure.AttributeType getType() {
		return type;
	}
}
