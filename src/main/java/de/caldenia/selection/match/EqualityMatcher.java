package de.caldenia.selection.match;

public final class EqualityMatcher<T> extends Matcher<T, T> {
	public EqualityMatcher() {
		super("is");
	}

	@Override
	public boolean matches(T t, T referenceValue) {
		// Two nulls match. Null against a non-null value never matches.
		if (referenceValue == null && t == null) {
			return true;
		}
		if (t == null || referenceValue == null) {
			return false;
		}
		return t.equals(referenceValue);
	}

	@Override
	public boolean equals(Object o) {
		// always use same hashCode and test for this class only for all
		// EqualityMatcher instances
		return o instanceof EqualityMatcher;
	}

	@Override
	public int hashCode() {
		// see equals() method
		return 0;
	}
}
