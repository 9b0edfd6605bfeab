/*
 * Stores a matrix as an array of row vectors whose concrete kind is chosen by the subclass through
 * createVector, so every constructor and assign build each row by calling it before filling in the
 * non-zero cells. Reads, products and powers walk the non-zero cells of the rows, so their cost
 * follows the number of stored entries. The rowVectors array and the columns field are the shared
 * state: exp and assign replace the array outright, while getRow hands out a live row that changes
 * the matrix when written.
 */
package de.teltadex.algo.math.linalg.matrices;

import de.teltadex.algo.math.linalg.WrongDimensionException;
import de.teltadex.algo.math.linalg.generic.Cell1D;
import de.teltadex.algo.math.linalg.generic.Cell2D;
import de.teltadex.algo.math.linalg.generic.Matrix;
import de.teltadex.algo.math.linalg.generic.MatrixAdapter;
import de.teltadex.algo.math.linalg.generic.Vector;
import de.teltadex.algo.math.linalg.generic.VectorAdapter;

import java.util.Iterator;

public abstract class VectorMatrix extends Matrix {

	@Override
	public Matrix getFastMatrix() {
		return this;
	}

	/**
	 * The array length is the row count; the constructors and assign size each row to columns.
	 */
	protected Vector[]	rowVectors;
	protected int			columns;

	/**
	 * Called once per row by the constructors, assign and exp; it decides how the rows are stored.
	 */
	protected abstract Vector createVector(int size);

	public VectorMatrix(MatrixAdapter ma) {
		this.rowVectors = new Vector[ma.rows()];
		columns = ma.columns();
		for(int i = 0; i < rowVectors.length; i++)
			rowVectors[i] = createVector(ma.columns());
		// Rows start empty, so only the non-zero cells need copying; a cell whose row lies outside
		// 0..rows()-1 throws from the array access.
		Iterator<Cell2D> nonZeros = ma.nonZeros();
		while (nonZeros.hasNext()) {
			Cell2D c = nonZeros.next();
			rowVectors[c.row].assign(c.column, c.value);
		}

	}

	public VectorMatrix(int rows, int columns, Iterator<Cell2D> nonZeros) {
		this.rowVectors = new Vector[rows];
		this.columns = columns;
		for(int i = 0; i < rowVectors.length; i++)
			rowVectors[i] = createVector(columns);
		while (nonZeros.hasNext()) {
			Cell2D c = nonZeros.next();
			rowVectors[c.row].assign(c.column, c.value);
		}
	}

	public VectorMatrix(int rows, int columns) {
		this.rowVectors = new Vector[rows];
		this.columns = columns;
		for(int i = 0; i < rowVectors.length; i++)
			rowVectors[i] = createVector(columns);
	}

	@Override
	public int rows() {
		return rowVectors.length;
	}

	@Override
	public int columns() {
		return columns;
	}

	@Override
	public double get(int row, int column) {
		if (row < 0 | column < 0 | row >= rows() | column >= columns())
			throw new IndexOutOfBoundsException();
		return rowVectors[row].get(column);
	}

	@Override
	public void mult(VectorAdapter source, Vector dest) {
		if (source == null | dest == null)
			throw new NullPointerException();
		if (source.size() != columns() || dest.size() != rows())
			throw new WrongDimensionException();

		double[] a = source.getArray();
		double[] b = new double[dest.size()];

		// Each entry b[i] sums a[j]*value over the non-zero cells (j, value) of row i; e.g. row i
		// = {0:2, 3:1} and a = [1,0,0,4] give b[i] = 2*1 + 1*4 = 6. Results go into the fresh
		// array b and reach dest only at the end.
		for (int i = 0; i < rowVectors.length; i++) {
			Iterator<Cell1D> it = rowVectors[i].nonZeros();
			while (it.hasNext()) {
				Cell1D c = it.next();
				b[i] += a[c.getIndex()] * c.value;
			}
		}

		dest.assign(b);
	}

	/**
	 * The content of this matrix is replaced by the exponent of this matrix. If
	 * the content of the matrix is a stochastic matrix, the result is also a
	 * stochastic matrix.
	 * 
	 * @param k the exponent
	 */
	public void exp(int k) {
		Vector[] base = rowVectors;
		Vector[] next = rowVectors;
		// Each pass multiplies the current rowVectors by base, which still holds the original
		// rows, so after the pass for t the content is the t-th power; k of 1 or less leaves the
		// matrix unchanged. New rows have size rows(), which matches the column count only for a
		// square matrix.
		for (int t = 2; t <= k; t++) {
			next = new Vector[rows()];
			for (int i = 0; i < rowVectors.length; i++)
				next[i] = createVector(rows());
			for (int i = 0; i < rows(); i++) {
				Iterator<Cell1D> a = rowVectors[i].nonZeros();
				while (a.hasNext()) {
					Cell1D fa = a.next();
					Iterator<Cell1D> b = base[fa.getIndex()].nonZeros();
					while (b.hasNext()) {
						Cell1D fb = b.next();
						// Entry (i, j) of the product gathers a(i,m)*base(m,j) over every non-zero
						// a(i,m) in row i and non-zero base(m,j) in row m.
						next[i].add(fb.getIndex(), fa.value * fb.value);
					}
				}
			}
			rowVectors = next;
		}

	}

	/**
	 * Returns the row vector containing the row of index <code>row</code>.
	 * Note, that this method allows to modify this matrix.
	 * 
	 * @param row the index of the row to be returned.
	 * @return the row vector with index <code>row</code>
	 */
	public Vector getRow(int row) {
		// No copy is made: writes to the returned vector change this matrix, and rows replaced
		// later by exp or assign are no longer linked to it.
		return rowVectors[row];
	}

	public void emphFixNormalize(double emph, double maxzero) {
		for (int i = 0; i < rows(); i++)
			rowVectors[i].emphNormalizeFixZero(emph, maxzero);
	}
	
	
	/**
	 * Limite jede Zeile auf die mit den größten Werten
	 * @param deg the maximum number of entries kept in each row
	 */
	public void deg(int[] deg) {
		// deg needs at least rows() entries; deg[i] is the limit for row i.
		for (int i = 0; i < rows(); i++)
			rowVectors[i].limitCells(deg[i]);
	}

	@Override
	public Iterator<Cell2D> nonZeros() {
		return new Iterator<Cell2D>() {

			int						currentRow	= 0;
			Iterator<Cell1D>	currentIt;
			// Positioned on the first row with a non-zero cell while the iterator is built; if no
			// row has one, currentIt stays on the last row's empty iterator and hasNext reports
			// false.
			boolean				valid			= findNext();

			private boolean findNext() {
				currentRow = 0;
				currentIt = rowVectors[currentRow].nonZeros();
				while (!currentIt.hasNext()) {
					currentRow++;
					if (currentRow == rows())
						return false;
					currentIt = rowVectors[currentRow].nonZeros();
				}
				return true;
			}

			@Override
			public Cell2D next() {
				Cell1D cell = currentIt.next();
				Cell2D toReturn = new Cell2D(currentRow, cell.getIndex(),
						cell.value);
				// After a cell is taken, empty rows are skipped so that hasNext, which only asks
				// the current row's iterator, stays correct; the last row stops the skip.
				while (!hasNext() && currentRow < rows() - 1) {
					currentRow++;
					currentIt = rowVectors[currentRow].nonZeros();
				}
				return toReturn;
			}

			@Override
			public boolean hasNext() {
				return currentIt.hasNext();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

		};
	}

	public void assign(MatrixAdapter M, boolean doTranspose) {
		// The old rows are discarded and rebuilt; with doTranspose the dimensions swap, so a 2x3
		// source gives 3 rows of 2 columns and its cell (0, 2) lands in row 2 at index 0.
		this.rowVectors = new Vector[doTranspose ? M.columns() : M.rows()];
		columns = doTranspose ? M.rows() : M.columns();
		for(int i = 0; i < rowVectors.length; i++)
			rowVectors[i] = createVector(columns);
		Iterator<Cell2D> it = M.nonZeros();
		while(it.hasNext()) {
			Cell2D c = it.next();
			if(!doTranspose)
				rowVectors[c.row].assign(c.column, c.value);
			else
				rowVectors[c.column].assign(c.row, c.value);
		}
	}

	public void assign(MatrixAdapter M) {
		assign(M, false);
	}
	
	public void assignTransposed(MatrixAdapter M) {
		assign(M,true);
	}

}
