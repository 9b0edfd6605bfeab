/*
 * Read-only matrix base that builds multiplication, array copies, text output, tolerance
 * comparison, non-zero iteration and an eigenvector search on top of rows, columns and get.
 * getEigenVectors hands getFastMatrix to a PowerIteration. After each successful run,
 * prepareNextRun moves the found vector into that iteration's orthogonalization list, so later
 * runs are kept orthogonal to the vectors already found.
 */
package de.teltadex.algo.math.linalg.generic;

import de.teltadex.algo.math.linalg.PowerIteration;
import de.teltadex.algo.math.linalg.WrongDimensionException;
import de.teltadex.algo.math.linalg.vectors.ArrayVector;
import org.calderio.graphml.h.ItemList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * einfacher Matrixtyp
 */
public abstract class MatrixAdapter {
	
	public abstract int rows();
	
	public abstract int columns();
	
	public abstract double get(int row, int col);
	
	public double getFast(int row, int col) {
		return get(row,col);
	}
		
	/**
	 * Multipliziert M*m und schreibt das Ergebnis in v.
	 * 
	 * @param m Vektor, mit dem multipliziert wird
	 * @param v Vektor, in den geschrieben wird
	 */
	public void mult(VectorAdapter m, Vector v) {
		if (m == null || v == null)
			throw new NullPointerException();

		// m must have columns() entries and v must have rows() entries: for example, a 2x3 matrix
		// takes a size-3 m and a size-2 v.
		if (m.size() == columns() && v.size() == rows()) {
			double[] mA = m.getArray();
			// Sums go into a new array that is copied into v only at the end, so m and v may be
			// the same vector, as in PowerIteration's mult(v, v).
			double[] vA = new double[rows()];
			for (int i = 0; i < rows(); i++) {
				double sum = 0;
				for (int j = 0; j < columns(); j++) {
					sum += mA[j] * getFast( i, j);
				}
				vA[i] = sum;
			}
			v.assign(vA);
		} else
			throw new WrongDimensionException();
	}
	
	public double[][] toArray() {
		double[][] result = new double[rows()][];
		for (int i = 0; i < rows(); i++) {
			result[i] = new double[columns()];
			for (int j = 0; j < columns(); j++)
				result[i][j] = get(i, j);
		}
		return result;
	}
	
	public String toString() {
		String result = "(";
		double[][] array = toArray();
		for (int i = 0; i < rows(); i++) {
			for (int j = 0; j < columns(); j++) {
				// Rounds each entry to four decimals for display, so 0.123456 becomes 1234.56, is
				// rounded to 1235, and prints as 0.1235.
				result += Math.round(array[i][j] * 10000) / 10000d;
				if (j + 1 < columns())
					result += ",";
			}
			// Rows are separated by a newline, and the closing parenthesis follows only the last
			// row.
			result += (i + 1 < rows() ? "\n" : ")");
		}
		return result;
	}
	
	public boolean equals(MatrixAdapter matrix, double epsilon) {
		if (matrix == null)
			throw new NullPointerException();
		else if (matrix.rows() != rows() || matrix.columns() != columns())
			throw new WrongDimensionException();
		else
			return equals(matrix.toArray(),epsilon);
	}
	
	public boolean equals( double[][] matrix, double epsilon) {
		if (matrix == null)
			throw new NullPointerException();
		else if (matrix.length != rows())
			throw new WrongDimensionException();
		// Row lengths are checked one row at a time during the scan, so a short later row throws
		// only if every entry before it matched.
		double[][] vals = toArray();
		for (int i = 0; i < rows(); i++) {
			if (matrix[i].length != columns())
				throw new WrongDimensionException();
			for (int j = 0; j < columns(); j++)
				if (Math.abs(matrix[i][j] - vals[i][j]) > epsilon)
					return false;
		}
		return true;
	}

	public boolean equals(double[][] matrix) {
		// An epsilon of 0 demands exact equality.
		return equals(matrix, 0);
	}
	
	protected ItemList getEigenVectors(double scale, double offset, VectorAdapter startVector, ItemList other, int size) {
		if (rows() != columns())
			throw new WrongDimensionException("cannot perform eigenvector calculation for " + rows() + "x" + columns() + "-matrix");
		ItemList result = new ItemList();
		
		// Allows at least two failed runs, or half the requested count: size 10 allows 5 failures,
		// while size 3 allows 2 because 3/2 is 1.
		int maxErrors = Math.max(2,size / 2);
		Matrix m = getFastMatrix();
		PowerIteration pi = new PowerIteration(m, scale,offset,0.05,startVector,other,true);		
		
		// Ends when size vectors are found or the failures are used up, so the returned list can
		// be shorter than size.
		while (result.size() != size && maxErrors != 0) {
			// Each run allows up to 10000 iterations at tolerance 0.05. An
			// IterationFailedException thrown by run is not caught here and leaves this method.
			if (pi.run(10000)) {
				Vector v = new ArrayVector(columns());
				v.assign(pi.getCurrent());
				result.addLast(v);
				pi.prepareNextRun(true);
			} else {
				// A run that does not converge restarts from a new random vector and uses up one
				// allowed failure.
				pi.reset(true);
				maxErrors--;
			}
		}
		
		return result;
	}
	
	public ItemList getEigenVectors(int size) {
		// Works on the plain matrix with scale 1 and offset 0, with no weight vector and nothing
		// to orthogonalize against.
		return getEigenVectors(1,0,null,null,size);
	}
	
	public abstract Matrix getFastMatrix();

	public Iterator<Cell2D> nonZeros() {
		return new Iterator<Cell2D>() {
			int currentRow;
			int currentColumn;
			double currentValue;
			// Scans in row-major order from (0,0) as soon as the iterator is created. findNext
			// wraps to column 0 of the next row after the last column and returns false once it
			// passes the last row.
			boolean valid = findNext(0,0);
			
			private boolean findNext(int row, int column) {
				currentRow = row;
				currentColumn = column;
				while (get(currentRow, currentColumn) == 0) {
					currentColumn++;
					if (currentColumn == columns()) {
						currentColumn = 0;
						currentRow++;
					}
					if (currentRow == rows())
						return false;
				}
				currentValue = get(currentRow, currentColumn);
				return true;
			}

			public Cell2D next() {
				if (!valid)
					throw new NoSuchElementException();
				else {
					Cell2D current = new Cell2D(currentRow, currentColumn, currentValue);
					// After the bottom-right cell the iterator ends without calling findNext,
					// which would otherwise start outside the matrix.
					if (currentColumn == columns() - 1) {
						if (currentRow == rows() - 1)
							valid = false;
						else
							valid = findNext(currentRow + 1,0);
					} else {
						valid = findNext(currentRow, currentColumn + 1);
					}
					return current;
				}
			}

			public boolean hasNext() {
				return valid;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}			
		};
	}
}
