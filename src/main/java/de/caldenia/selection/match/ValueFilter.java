package de.caldenia.selection.match;

/**
 * A value filter tests whether a given value is accepted by that filter or not.
 * 
 * @param <T>
 *            The type of object to be filtered. Note that filters basing on
 *            {@link Matcher}s are only valid for one specific type.
 */
public abstract class ValueFilter<T> {

	/**
	 * Determines whether the given value is accepted by this filter or not
	 * (e.g. {@link NonNullFilter} will accept all non-null values).
	 */
	public abstract boolean accept(T t);
}
