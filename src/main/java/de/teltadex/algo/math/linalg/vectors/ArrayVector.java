package de.teltadex.algo.math.linalg.vectors;

import de.teltadex.algo.math.linalg.WrongDimensionException;
import de.teltadex.algo.math.linalg.generic.Cell1D;
import de.teltadex.algo.math.linalg.generic.Cell2D;
import de.teltadex.algo.math.linalg.generic.MatrixAdapter;
import de.teltadex.algo.math.linalg.generic.Vector;
import de.teltadex.algo.math.linalg.generic.VectorAdapter;
import de.teltadex.algo.math.linalg.matrices.VectorMatrix;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * An ArrayVector is a vector which is implemented more or less as simple array
 * of double. So the amount of needed space is not dependend of the density of
 * the vector. Using this class is smarter than using the SparseVector if the
 * vector is nearly dense.
 */
public class ArrayVector extends Vector {
	/**
	 * The values of this vector are stored in this array.
	 */
	protected double[]	values	= null;

	/**
	 * Creates a new ArrayVector instance from the array.
	 * 
	 * @param a the array whose values should be used.
	 * @param copy whether the array is copied or used directly.
	 */
	public ArrayVector(double[] a, boolean copy) {
		if (a == null)
			throw new IllegalArgumentException(
					"Cannot create a DenseVector of a null array.");
		// Without copying, the vector and the caller share the array, so writes through either are
		// visible in both.
		if (copy)
			this.values = a.clone();
		else
			this.values = a;
	}

	/**
	 * Creates a new ArrayVector instance filled with zeros.
	 * 
	 * @param size The size of the ArrayVector.
	 */
	public ArrayVector(int size) {
		// Size 0 is rejected, so every ArrayVector has at least one entry.
		if (size < 1)
			throw new IllegalArgumentException("Vectors must have a positive size.");
		values = new double[size];
	}
	
	/**
	 * Creates a new ArrayVector instance of the given array. This array is
	 * copied. Use ArrayVector(double[], boolean) to avoid copying. Overwriting
	 * the values of the vector does not change the values of the array.
	 * 
	 * @param a Der Wert dieses Arrays wird als Quelle verwendet.
	 */
	public ArrayVector(double[] a) {
		this(a, true);
	}

	/**
	 * Creates a new ArrayVector instance whos values are the ones of a.
	 * 
	 * @param a the object whose values should be used.
	 */
	public ArrayVector(VectorAdapter a) {
		// The array returned by toArray is wrapped without being copied again here.
		this(a.toArray(), false);
	}

	/**
	 * Returns the direct reference to the intern array. Be careful, that you do
	 * not change any values, because the value depends on other methods, too.
	 * 
	 * @return the intern double array.
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.VectorAdapter#getArray()
	 */
	@Override
	public double[] getArray() {
		return values;
	}


	/**
	 * Sets the specified entry to a new value.
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.Vector#assign(int, double)
	 */
	@Override
	public void assign(int index, double value) {
		if (index < 0 | index >= size())
			throw new IndexOutOfBoundsException();
		values[index] = value;
	}

	/**
	 * There is no explicit range check. A bad index throws ArrayIndexOutOfBoundsException from the
	 * array access.
	 */
	@Override
	public void assignFast(int index, double value) {
		values[index] = value;
	}

	/**
	 * Increases the value at index <code>index</code> by
	 * <code>amount</code>.
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.Vector#add(int, double)
	 */
	@Override
	public void add(int index, double amount) {
		// No range check, as in assignFast.
		values[index] += amount;
	}

	/**
	 * Gibt den Wert an einer bestimmten Stelle zurück.
	 * 
	 * @param index
	 *           der Wert wird aus dem Array mit diesem Index zurückgegeben.
	 * @return Der Wert.
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.VectorAdapter#get(int)
	 */
	@Override
	public double get(int index) {
		if (index < 0 | index >= size())
			throw new IndexOutOfBoundsException();
		return values[index];
	}

	@Override
	public double getFast(int index) {
		return values[index];
	}

	/**
	 * Gibt die Dimension dieses Vektors zurück.
	 * 
	 * @return die Dimension dieses Vektors.
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.VectorAdapter#size()
	 */
	@Override
	public int size() {
		return values.length;
	}

	/**
	 * Gibt dieses Wert als Array zurück.
	 */
	@Override
	public double[] toArray() {
		// Returns a copy, unlike getArray, which returns the live array.
		return values.clone();
	}

	/**
	 * Das skalare Produkt kann über dieses Objekt berechnet werden.
	 * 
	 * @return das Skalarprodukt
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.VectorAdapter#scalarProduct(de.teltadex.algo.math.linalg.generic.VectorAdapter,
	 *      de.teltadex.algo.math.linalg.generic.VectorAdapter)
	 */
	@Override
	public double scalarProduct(VectorAdapter b, VectorAdapter weights) {
		double result = 0;
		if (b == null)
			throw new IllegalArgumentException();
		if (b.size() != values.length)
			throw new WrongDimensionException();
		// Computes the sum of w_i*a_i*b_i. For example, values {1,2}, b {3,4} and weights {2,1}
		// give 2*1*3 + 1*2*4 = 14.
		double[] ba = b.getArray();
		if (weights == null)
			for (int i = 0; i < values.length; i++)
				result += values[i] * ba[i];
		else {
			if (weights.size() != values.length)
				throw new WrongDimensionException();
			double[] wa = weights.getArray();
			for (int i = 0; i < values.length; i++)
				result += wa[i] * values[i] * ba[i];
		}
		return result;
	}

	/**
	 * Skaliert einen Vektor.
	 * 
	 * @param s
	 *           der Vektor wird mit dem Wert multipliziert.
	 * @see de.teltadex.algo.math.linalg.generic.Vector#scale(double)
	 */
	@Override
	public void scale(double s) {
		for (int i = 0; i < values.length; i++)
			values[i] *= s;
	}

	/**
	 * Dieser Vektor wird orthogonal zu b gemacht.
	 * 
	 * @param b
	 *           dieser Vektor wird aus diesem Vektor herausgekürzt.
	 * 
	 * @see de.teltadex.algo.math.linalg.generic.Vector#ortho(de.teltadex.algo.math.linalg.generic.VectorAdapter,
	 *      de.teltadex.algo.math.linalg.generic.VectorAdapter)
	 */
	@Override
	public void ortho(VectorAdapter b, VectorAdapter weights) {
		if (b == null)
			throw new NullPointerException(
					"Unable to do orthogonalisation to null.");
		// Subtracts t*b with t = <this,b>/<b,b>. For example, {2,2} against b {1,0} gives t=2 and
		// the result {0,2}. A zero b gives t = 0/0, so every entry becomes NaN.
		double t = scalarProduct(b, weights) / b.scalarProduct(b, weights);
		double[] ard = b.getArray();
		for (int i = 0; i < values.length; i++)
			values[i] -= t * ard[i];
	}

	@Override
	public void assign(double[] a) {
		if (a == null)
			throw new NullPointerException();
		if (a.length != values.length)
			throw new WrongDimensionException();
		for (int i = 0; i < values.length; i++)
			values[i] = a[i];
	}

	@Override
	public double sum() {
		double result = 0;
		for (int i = 0, n = values.length; i < n; i++)
			result += values[i];

		return super.sum();
	}

	@Override
	public void add(VectorAdapter b, double factor) {
		// The ArrayVector branch reads the field directly. b must have at least size() entries.
		if (b instanceof ArrayVector) {
			ArrayVector a = (ArrayVector) b;
			for (int i = 0; i < values.length; i++)
				values[i] += factor * a.values[i];
		} else {
			for (int i = 0; i < values.length; i++)
				values[i] += factor * b.getFast(i);
		}
	}

	@Override
	public void emphNormalizeFixZero(double emph, double minval) {
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			// Entries below minval in magnitude become 0 and stay out of the sum. The rest are
			// raised to emph and then divided by their sum. For example, {0.5,0.01,0.5} with emph
			// 2 and minval 0.1 becomes {0.25,0,0.25}, then {0.5,0,0.5}. If every entry is dropped,
			// the sum is 0 and all entries become NaN.
			if (Math.abs(values[i]) < minval)
				values[i] = 0;
			else {
				values[i] = Math.pow(values[i], emph);
				sum += values[i];
			}
		}

		for (int i = 0; i < values.length; i++)
			values[i] /= sum;
	}

	@Override
	public void limitCells(int deg) {
		// Nothing needs dropping when deg covers every entry.
		if (deg >= size())
			return;

		// erstellt TreeSet mit kleinstem Eintrag vorne
		TreeSet<CellComp> tree = new TreeSet<CellComp>();

		for (int i = 0; i < values.length; i++) {
			tree.add(new Vector.CellComp(values[i], new Cell1D(i, values[i])));
			// When the tree exceeds deg, its first element under CellComp's order is zeroed and
			// removed. deg 0 or below therefore zeroes every entry.
			if (tree.size() > deg) {
				values[tree.first().getCell().getIndex()] = 0;
				tree.remove(tree.first());
			}
		}
	}

	/**
	 * Vectormatrix, welche Elemente in einem ArrayVector enthält
	 */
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
			return new ArrayVector(size);
		}

		@Override
		public void mult(VectorAdapter source, Vector dest) {
			if (source == null | dest == null)
				throw new NullPointerException();
			if (source.size() != columns() || dest.size() != rows())
				throw new WrongDimensionException();
			double[] a = source.getArray();
			double[] b = new double[dest.size()];

			for (int i = 0; i < rowVectors.length; i++) {
				// The cast holds because createVector here always builds an ArrayVector.
				ArrayVector cv = (ArrayVector) rowVectors[i];
				for (int j = 0; j < columns; j++) {
					b[i] += a[j] * cv.values[j];
				}
			}
			dest.assign(b);
		}

		@Override
		public void exp(int k) {
			Vector[] current = rowVectors;
			Vector[] next = rowVectors;
			// next[i][j] = sum over k2 of A[i][k2] * current[k2][j], where rowVectors stays the
			// original A throughout the loop and current holds the previous power. rows() and
			// columns are used interchangeably, so the matrix is treated as square.
			for (int t = 2; t <= k; t++) {
				next = new ArrayVector[rows()];
				for (int i = 0; i < rowVectors.length; i++)
					next[i] = (ArrayVector) createVector(rows());
				for (int i = 0; i < rows(); i++)
					for (int j = 0; j < columns; j++) {
						double d = 0;
						for (int k2 = 0; k2 < columns; k2++)
							d += ((ArrayVector) current[k2]).values[j]
									* ((ArrayVector) rowVectors[i]).values[k2];
						((ArrayVector) next[i]).values[j] = d;
					}

				current = next;
			}

			// The content is replaced only once after the loop, so k<2 leaves it unchanged.
			rowVectors = current;

		}

		@Override
		public de.teltadex.algo.math.linalg.generic.Matrix getLike(int rows,
				int columns) {
			return new Matrix(rows, columns);
		}

	}

}
