package de.caldenia.selection.match;

import java.util.List;

/**
 * {@link Matcher} that matches a certain element of a given list using a
 * {@link CombineMode} applied to another {@link Matcher} of the content.
 */
public final class ListMatcher<T, M extends Matcher<T, T>> extends
		Matcher<List<T>, T> {

	private final M matcher;
	private final CombineMode<T> mode;

	public ListMatcher(CombineMode<T> mode, M matcher) {
		// The label joins mode and inner matcher, e.g. mode "any" with matcher "is" gives "any
		// is".
		super(mode.toString() + " " + matcher.toString());
		this.mode = mode;
		this.matcher = matcher;
	}

	@Override
	public boolean matches(List<T> t, T referenceValue) {
		return mode.matches(t, referenceValue, matcher);
	}

	public M getMatcher() {
		return matcher;
	}

	public CombineMode<T> getMode() {
		return mode;
	}

	/**
	 * Logical operation that determines whether one of the elements in a list
	 * matches a given reference element.
	 */
	public static abstract class CombineMode<T> {
		private final String name;

		public CombineMode(String name) {
			this.name = name;
		}

		/**
		 * Tests a given list of objects with the given referenc value and the
		 * given {@link Matcher} of those objects with the reference value.
		 * 
		 * @param t
		 *            The list containing (already filtered) attribute values.
		 * @param referenceValue
		 *            The reference value that a matcher could use to test each
		 *            value in <tt>t</tt>.
		 * @param matcher
		 *            A matcher that tests each given object in <tt>t</tt> with
		 *            the given reference value.
		 * @return Some overall evaluation on whether the matcher matches the
		 *         given values.
		 */
		protected abstract boolean matches(List<T> t, T referenceValue,
				Matcher<T, T> matcher);

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public boolean equals(Object o) {
			// Modes compare by name only, so any two AnyMatch instances are equal.
			if (o instanceof CombineMode) {
				return ((CombineMode<?>) o).name.equals(name);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	public static class AnyMatch<T> extends CombineMode<T> {

		public AnyMatch() {
			super("any");
		}

		@Override
		protected boolean matches(List<T> t, T referenceValue,
				Matcher<T, T> matcher) {
			// Stops at the first hit. An empty list gives false.
			for (T x : t) {
				if (matcher.matches(x, referenceValue)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class AllMatch<T> extends CombineMode<T> {
		public AllMatch() {
			super("all");
		}

		@Override
		protected boolean matches(List<T> t, T referenceValue,
				Matcher<T, T> matcher) {
			// Stops at the first miss. An empty list gives true.
			for (T x : t) {
				if (!matcher.matches(x, referenceValue)) {
					return false;
				}
			}
			return true;
		}
	}

	public static class NoneMatch<T> extends CombineMode<T> {
		public NoneMatch() {
			super("none");
		}

		@Override
		protected boolean matches(List<T> t, T referenceValue,
				Matcher<T, T> matcher) {
			// This is the negation of AnyMatch, so an empty list gives true.
			for (T x : t) {
				if (matcher.matches(x, referenceValue)) {
					return false;
				}
			}
			return true;
		}
	}
}
