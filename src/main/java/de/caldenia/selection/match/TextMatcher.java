/*
 * Offers fixed matchers that compare a tested string with a reference string ignoring case:
 * whole-string equality, prefix, suffix, substring and regular expression. The private constructor
 * limits instances to those created inside this class.
 */
package de.caldenia.selection.match;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class TextMatcher extends Matcher<String, String> {

	private TextMatcher(String name) {
		super(name);
	}

	public static TextMatcher fullMatch = new TextMatcher("is") {
		@Override
		public boolean matches(String t, String referenceValue) {
			return t.equalsIgnoreCase(referenceValue);
		}
	};

	public static TextMatcher startsWithMatch = new TextMatcher("starts with") {
		@Override
		public boolean matches(String t, String referenceValue) {
			// Both sides are lowercased so case is ignored; for example "Berlin" starts with
			// "BER".
			return t.toLowerCase().startsWith(referenceValue.toLowerCase());
		}
	};

	public static TextMatcher endsWithMatch = new TextMatcher("ends with") {
		@Override
		public boolean matches(String t, String referenceValue) {
			return t.toLowerCase().endsWith(referenceValue.toLowerCase());
		}
	};

	public static TextMatcher substringMatch = new TextMatcher("contains") {
		@Override
		public boolean matches(String t, String referenceValue) {
			return t.toLowerCase().contains(referenceValue.toLowerCase());
		}
	};

	public static TextMatcher regexMatch = new TextMatcher("java regex") {
		@Override
		public boolean matches(String t, String referenceValue) {
			try {
				// The pattern is compiled on every call; CASE_INSENSITIVE with UNICODE_CASE also
				// folds non-ASCII letters, and DOTALL lets '.' match line breaks.
				Pattern pattern = Pattern.compile(referenceValue,
						Pattern.CANON_EQ | Pattern.UNICODE_CASE
								| Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				// matches() needs the whole string to fit, so "ab" fails the pattern "a" while
				// ".*a.*" succeeds.
				return pattern.matcher(t).matches();
			} catch (PatternSyntaxException e) {
				// if the pattern syntax is broken, the query gets evaluated to
				// false
				return false;
			}
		}
	};
}
