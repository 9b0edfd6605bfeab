/*
 * Compares two numbers as doubles; three flags choose which outcomes (less, equal, greater) are
 * accepted and also set the matcher's display name.
 */
package de.caldenia.selection.match;

import de.caldenia.util.ConfigurationManager;

public class NumberMatcher<T extends Number> extends Matcher<T, T> {
	/**
	 * Half a unit of the last configured decimal place: with 2 places it is 0.005, so 1.004 equals
	 * 1.0 but 1.006 does not.
	 */
	private static final double epsilon = .5
			* Math.pow(10, -ConfigurationManager.getDecimalPlaces());
	private final boolean isLess;
	private final boolean isEqual;
	private final boolean isGreater;

	public NumberMatcher(boolean isLess, boolean isEqual, boolean isGreater) {
		super(getName(isLess, isEqual, isGreater));
		this.isLess = isLess;
		this.isEqual = isEqual;
		this.isGreater = isGreater;
	}

	public boolean isEqual() {
		return isEqual;
	}

	public boolean isGreater() {
		return isGreater;
	}

	public boolean isLess() {
		return isLess;
	}

	@Override
	public boolean matches(T t, T referenceValue) {
		double t1 = t.doubleValue();
		double rf = referenceValue.doubleValue();
		if (isLess && t1 < rf) {
			return true;
		}
		if (isGreater && t1 > rf) {
			return true;
		}
		// Equality uses the absolute difference, so values that agree at the configured precision
		// count as equal.
		double diff = t1 - rf;
		if (diff < 0) {
			diff = -diff;
		}
		if (isEqual && diff < epsilon) {
			return true;
		}
		return false;
	}

	/**
	 * For example, less and greater without equal gives "!=".
	 */
	private static String getName(boolean less, boolean eq, boolean greater) {
		if (eq) {
			if (less && greater) {
				return "always true";
			}
			if (less) {
				return "<=";
			}
			if (greater) {
				return ">=";
			}
			return "=";
		} else {
			if (less && greater) {
				return "!=";
			}
			if (less) {
				return "<";
			}
			if (greater) {
				return ">";
			}
			return "always false";
		}
	}
}
