/*
 * Immutable pair of two possibly null values. It equals any Pair implementation that holds equal
 * items in the same positions.
 */
package de.caldenia.util;

public class GeneralPair<T1, T2> implements Pair<T1, T2>, Cloneable {

	private final T1 first;
	private final T2 second;

	public GeneralPair(Pair<T1, T2> source) {
		this(source.getFirst(), source.getSecond());
	}

	public GeneralPair(T1 first, T2 second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public T1 getFirst() {
		return first;
	}

	@Override
	public T2 getSecond() {
		return second;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public synchronized boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		// Also holds the other object's lock while its items are read; a non-Pair argument gives
		// false.
		synchronized (other) {
			if (!(other instanceof Pair)) {
				return false;
			}
			Pair otherPair = (Pair) other;
			return equalItems(this.first, otherPair.getFirst())
					&& equalItems(this.second, otherPair.getSecond());
		}
	}

	@Override
	public synchronized Object clone() {
		// Shallow: the new pair shares the same item references.
		return new GeneralPair<T1, T2>(this.first, this.second);
	}

	@Override
	public int hashCode() {
		// Computes 31 * hash(first) + hash(second), with null counting as 0; for example, item
		// hashes 1 and 2 give 33.
		int hashcode = 0;

		hashcode += getHashCode(first);

		hashcode *= 31;

		hashcode += getHashCode(second);

		return hashcode;
	}

	private <T> int getHashCode(T value) {
		if (value != null) {
			return value.hashCode();
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}

	private static boolean equalItems(Object left, Object right) {
		return left == null ? right == null : left.equals(right);
	}
}
