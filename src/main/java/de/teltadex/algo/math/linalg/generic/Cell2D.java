/*
 * Matrix entry with a fixed row and column and a value that can be changed in place.
 */
package de.teltadex.algo.math.linalg.generic;

/**
 * An entry of a matrix: row, column and value.
 */
public class Cell2D {

	public final int row;

	public final int column;

	public double value;

	public Cell2D(int row, int column, double value) {
		this.row = row;
		this.column = column;
		this.value = value;
	}

	@Override
	public String toString() {
		return "(" + row + "," + column + "):" + value;
	}
}
