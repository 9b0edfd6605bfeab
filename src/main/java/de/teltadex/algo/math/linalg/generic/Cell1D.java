/*
 * Vector entry whose index is fixed and alone decides the ordering, while its value can change in
 * place.
 */
package de.teltadex.algo.math.linalg.generic;

/**
 * An entry of a vector: index and value. Entries are ordered by index.
 */
public class Cell1D implements Comparable<Cell1D> {

	public final int index;

	public double value;

	public Cell1D(int index, double value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int compareTo(Cell1D other) {
		// Integer.compare avoids the overflow that subtracting two indices could cause.
		return Integer.compare(index, other.index);
	}

	@Override
	public String toString() {
		return index + ":" + value;
	}
}
