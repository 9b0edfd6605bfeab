/*
 * Read-only constant vector: every valid index returns the same stored value, so no array is
 * allocated.
 */
package de.teltadex.algo.math.linalg.vectors;

import de.teltadex.algo.math.linalg.generic.VectorAdapter;

/**
 * A vector of the given size with every entry equal to the given value.
 */
public class UnitVector extends VectorAdapter {

	private final int size;

	private final double value;

	public UnitVector(int size, double value) {
		this.size = size;
		this.value = value;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public double get(int index) {
		// An index outside 0 to size-1 throws instead of returning the value.
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(index);
		}
		return value;
	}
}
