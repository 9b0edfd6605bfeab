/*
 * Stores a sparse vector of fixed size as Cell1D objects in an IntHashtable keyed by index, so
 * absent indices read as zero. Updates and reads go through the table, and nonZeros hands out the
 * stored cells themselves, which lets emphNormalizeFixZero change values in place. Operations that
 * drop cells first collect them on a stack and remove them only after the table has been walked.
 * The nested Matrix builds a VectorMatrix from such rows.
 */
package de.teltadex.algo.math.linalg.vectors;

import de.teltadex.algo.math.linalg.generic.Cell1D;
import de.teltadex.algo.math.linalg.generic.Cell2D;
import de.teltadex.algo.math.linalg.generic.MatrixAdapter;
import de.teltadex.algo.math.linalg.generic.Vector;
import de.teltadex.algo.math.linalg.matrices.VectorMatrix;
import de.teltadex.algo.util.IntHashtable;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

public class HashVector extends Vector {

	IntHashtable		cells;
	int					size;

	public HashVector(double[] a) {
		this(a.length);
		if (a == null)
			throw new IllegalArgumentException(
			      "Cannot create a HashSparseVector of a null array.");
		for (int i = 0; i < this.size; i++)
			if (a[i] != 0)
				cells.put(i, new Cell1D(i, a[i]));
	}

	public HashVector(int size) {
		// The initial table capacity grows with the square root of the size, e.g. size 100 gives
		// 20; size is kept apart because the table holds only non-zero cells.
		cells = new IntHashtable(2 * (int)Math.sqrt(size));
		this.size = size;
	}

	@Override
	public void assign(int index, double value) {
		// Assigning zero removes the key rather than storing a zero cell.
		if (value != 0)
			cells.put(index, new Cell1D(index, value));
		else
			cells.remove(index);
	}

	@Override
	public void add(int index, double amount) {
		// An existing cell is changed in place; a missing one is created with amount as its value.
		Cell1D c = (Cell1D)cells.get(index);
		if (c == null)
			c = new Cell1D(index, amount);
		else
			c.value += amount;
		cells.put(index, c);
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public double get(int index) {
		Cell1D c = (Cell1D)cells.get(index);
		if (c == null)
			return 0;
		else
			return c.value;
	}

	public void fixZeros(double maxzero) {
		Stack<Integer> stack = new Stack<Integer>();

		Enumeration<?> elements = cells.elements();
		while (elements.hasMoreElements()) {
			Cell1D current = (Cell1D)elements.nextElement();
			if (Math.abs(current.value) < maxzero) stack.push(current.getIndex());
		}

		// Removal waits until the enumeration is done, so the table is not changed while it is
		// walked.
		while (!stack.isEmpty())
			cells.remove(stack.pop());
	}

	@Override
	public void limitCells(int deg) {

		// The tree keeps at most deg cells, ordered with the smallest first; whenever it grows
		// past deg the smallest is evicted and queued for removal, e.g. values 5, 1, 3 with deg 2
		// evict 1.
		TreeSet<CellComp> tree = new TreeSet<Vector.CellComp>();
		Stack<Cell1D> remove = new Stack<Cell1D>();
		Enumeration<?> elements = cells.elements();
		while (elements.hasMoreElements()) {
			Cell1D current = (Cell1D)elements.nextElement();

			tree.add(new Vector.CellComp(current.value, current));
			if (tree.size() > deg) {
				remove.push(tree.first().getCell());
				tree.remove(tree.first());
			}
		}

		while (!remove.isEmpty())
			cells.remove(remove.pop().getIndex());
	}

	@Override
	public Iterator<Cell1D> nonZeros() {

		return new Iterator<Cell1D>() {

			Enumeration<?>	elements	= cells.elements();

			@Override
			public boolean hasNext() {
				return elements.hasMoreElements();
			}

			@Override
			public Cell1D next() {
				return (Cell1D)elements.nextElement();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

	@Override
	public void emphNormalizeFixZero(double emph, double minval) {
		double sum = 0;
		Stack<Cell1D> stack = new Stack<Cell1D>();
		Iterator<Cell1D> it = nonZeros();
		while (it.hasNext()) {
			Cell1D c = it.next();
			// The first pass raises each stored value to emph and sums the results; the cells are
			// the stored objects, so the table changes too.
			c.value = Math.pow(c.value, emph);
			sum += c.value;
		}
		it = nonZeros();
		while (it.hasNext()) {
			Cell1D c = it.next();
			// The threshold is tested on the raised value before dividing by sum; e.g. 0.5 and 0.5
			// with emph 2 become 0.25 each, sum 0.5, and end as 0.5 each.
			if (Math.abs(c.value) < minval)
				stack.push(c);
			c.value /= sum;
		}
		while (!stack.isEmpty())
			cells.remove(stack.pop().getIndex());
	}

	public static class Matrix extends VectorMatrix {

		public Matrix(int rows, int columns, Iterator<Cell2D> nonZeros) {
			super(rows, columns, nonZeros);
		}

		public Matrix(MatrixAdapter M) {
			super(M);
		}

		public Matrix(int rows, int columns) {
			super(rows, columns);
		}

		@Override
		protected Vector createVector(int size) {
			// Each row of this matrix is a HashVector of the requested size.
			return new HashVector(size);
		}

		/**
		 * Holt eine neue Matrix vom Typ HashVector.Matrix
		 * 
		 * @see de.teltadex.algo.math.linalg.generic.Matrix#getLike(int, int)
		 * 
		 * @param rows
		 *           Anzahl der Zeilen der Matrix
		 * @param columns
		 *           Anzahl der Spalten der Matrix
		 * 
		 * @return Neue Matrix vom Typ HashVector.Matrix
		 */
		@Override
		public de.teltadex.algo.math.linalg.generic.Matrix getLike(int rows,
				int columns) {
			return new Matrix(rows, columns);
		}
	}
}
