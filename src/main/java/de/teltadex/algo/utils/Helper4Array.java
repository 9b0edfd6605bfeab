/*
 * Linear search in an array by equals, returning the first match.
 */
package de.teltadex.algo.utils;

/**
 * Array helpers.
 */
public final class Helper4Array {

	private Helper4Array() {
	}

	/**
	 * The index of the first element equal to value, or -1.
	 */
	public static <T> int contains(T[] array, T value) {
		for (int i = 0; i < array.length; i++) {
			// A null value matches only a null element; otherwise the value's equals decides.
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

}
