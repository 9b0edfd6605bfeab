/*
 * Compares doubles with a tolerance, counting a difference exactly equal to epsilon as equal.
 */
package de.teltadex.algo.math;

/**
 * Small numeric helpers.
 */
public final class MathFunctions {

	private MathFunctions() {
	}

	/**
	 * @return whether a and b differ by at most epsilon
	 */
	public static boolean equalsInTolerance(double a, double b, double epsilon) {
		return Math.abs(a - b) <= epsilon;
	}
}
