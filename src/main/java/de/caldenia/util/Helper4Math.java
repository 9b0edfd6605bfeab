/*
 * Static helpers for rounding to a number of decimal places, tolerant comparison, maximum, sign
 * and soft clamping. The decimal-place helpers scale by 10^decimals, round, and scale back.
 */
package de.caldenia.util;

/**
 * Rounding and comparison helpers for doubles.
 */
public class Helper4Math {

	/** Two doubles closer than this are taken as equal. */
	public static final double EPSILON = 1e-9;

	private Helper4Math() {
	}

	public static int round(double value) {
		// Math.round on a double gives a long, which is narrowed to int here.
		return (int) Math.round(value);
	}

	/**
	 * Rounds to the given number of decimal places (negative: to tens, hundreds, ...).
	 */
	public static double round(double value, int decimals) {
		// Example: round(3.14159, 2) gives 314.159, then 314, then 3.14. round(1234, -2) gives
		// 12.34, then 12, then 1200.
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}

	public static double floor(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		// Example: floor(-1.25, 1) gives -12.5, then -13, then -1.3, so negative values move
		// downwards.
		return Math.floor(value * factor) / factor;
	}

	public static double ceil(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.ceil(value * factor) / factor;
	}

	/**
	 * True if a and b differ by less than EPSILON, relative to their size when they are large.
	 */
	public static boolean areClose(double a, double b) {
		if (a == b) {
			return true;
		}
		// Example: for 1e12 and 1e12 + 100 the scale is 1e12 and the tolerance 1000, so the two
		// count as close. Near zero the tolerance stays 1e-9.
		double scale = Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
		return Math.abs(a - b) < EPSILON * scale;
	}

	public static double max(double[] values) {
		// An empty array returns negative infinity.
		double max = Double.NEGATIVE_INFINITY;
		for (double v : values) {
			if (v > max) {
				max = v;
			}
		}
		return max;
	}

	public static int signum(int value) {
		return Integer.signum(value);
	}

	/**
	 * Values inside [min, max] stay as they are. A value outside is cut to the range widened by
	 * factor: below min it becomes at least min / factor, above max at most max * factor.
	 */
	public static double restrictTo(double value, double min, double max, double factor) {
		if (value < min) {
			// Example: with min 10, max 100 and factor 2, the value 3 becomes 5 and 150 stays 150.
			return Math.max(value, min / factor);
		}
		if (value > max) {
			// With the same bounds, 300 becomes 200.
			return Math.min(value, max * factor);
		}
		return value;
	}

}
