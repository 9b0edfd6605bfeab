/*
 * Turns a Matcher into a ValueFilter by fixing its reference value; accept passes the tested value
 * first and the stored reference second.
 */
package de.caldenia.selection.match;

public class MatcherFilter<T, R, M extends Matcher<T, ? super R>> extends
		ValueFilter<T> {

	private final M match;
	private final R referenceValue;

	public MatcherFilter(M matcher, R referenceValue) {
		this.referenceValue = referenceValue;
		this.match = matcher;
	}

	public M getMatch() {
		return match;
	}

	public R getReferenceValue() {
		return referenceValue;
	}

	@Override
	public boolean accept(T t) {
		return match.matches(t, referenceValue);
	}

}
