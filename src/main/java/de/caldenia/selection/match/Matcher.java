package de.caldenia.selection.match;

/**
 * Class realizing a match between two values of potentionally two different
 * types, primarily for use by {@link MatcherFilter}.
 * 
 * Convention: The first argument is the object taken into consideration and the
 * second argument is the value used for comparison (e.g. matcher.matches(x, 0)
 * tests whether x is greater than zero).
 */
public abstract class Matcher<T, R> {
	private final String name;

	protected Matcher(String name) {
		this.name = name;
	}

	/**
	 * t is the value under test and referenceValue the value it is compared with. How nulls are
	 * handled is up to each implementation.
	 */
	public abstract boolean matches(T t, R referenceValue);

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// The name doubles as display text, and ListMatcher builds its own name from it.
		return getName();
	}
}
