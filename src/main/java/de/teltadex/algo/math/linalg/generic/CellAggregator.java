/*
 * Sums the values put into each cell, keeping one vector per row, and then walks the non-zero
 * cells row by row as Cell2D entries. The row iterator stays null until load first runs, so load
 * must be called before hasNext or next.
 */
package de.teltadex.algo.math.linalg.generic;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class CellAggregator implements Iterator<Cell2D> {
	Vector[] cells = null;
	private int row = -1;
	protected Iterator<Cell1D> it = null;
	
	public CellAggregator(int rows, int cols, int expectedCells) {
		cells = new Vector[rows];
		for (int i = 0; i < cells.length; i++)
			cells[i] = Vector.createVector(cols, expectedCells);
	}
	
	public void load() {
		if (row == -1) {
			row = 0;
			it = cells[row].nonZeros();
		}
		// Skips rows whose iterator is used up but stops on the last row even if it is empty, so
		// hasNext then reports false instead of running past the array.
		while (row + 1 < cells.length && !it.hasNext()) {
			row++;
			it = cells[row].nonZeros();
		}
	}
	
	public void put(int row, int col, double value) {
		cells[row].add(col, value);
	}

	public boolean hasNext() {
		if (!it.hasNext())
			load();
		return it.hasNext();
	}

	public Cell2D next() {
		if (!hasNext())
			throw new NoSuchElementException();
		Cell1D cell = it.next();
		Cell2D cell2 = new Cell2D(row, cell.getIndex(), cell.value);
		if (!it.hasNext())
			load();
		return cell2;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
