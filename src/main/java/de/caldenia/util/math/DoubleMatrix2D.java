/*
 * Wraps ojalgo matrix stores behind a small double-matrix API in which each subclass supplies its
 * store through unwrap and every read or arithmetic method works on that store. The three wrap
 * overloads pick the subclass by the store's static type: a RawStore becomes a mutable dense
 * matrix, a SparseStore a mutable sparse one, and any other MatrixStore an immutable one.
 * Transpose, add, subtract, multiply and invert therefore return new immutable matrices and leave
 * this one unchanged.
 */
package de.caldenia.util.math;

import org.ojalgo.RecoverableCondition;
import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.RawStore;
import org.ojalgo.matrix.store.SparseStore;
import org.ojalgo.matrix.task.InverterTask;

public abstract class DoubleMatrix2D {
	static DoubleMatrix2D wrap(MatrixStore<Double> store) {
		return new ImmutableDoubleMatrix2D(store);
	}

	static MutableDoubleMatrix2D wrap(SparseStore<Double> store) {
		return new SparseDoubleMatrix2D(store);
	}

	static MutableDoubleMatrix2D wrap(RawStore store) {
		return new DenseDoubleMatrix2D(store);
	}

	abstract MatrixStore<Double> unwrap();

	public double[][] asArray() {
		return unwrap().toRawCopy2D();
	}
	
	public double getDouble(int row, int column) {
		return unwrap().get(row, column);
	}

	public DoubleMatrix2D transpose() {
		return wrap(unwrap().transpose());
	}

	public DoubleMatrix2D add(DoubleMatrix2D other) {
		return wrap(unwrap().add(other.unwrap()));
	}

	public DoubleMatrix2D subtract(DoubleMatrix2D other) {
		return wrap(unwrap().subtract(other.unwrap()));
	}

	public DoubleMatrix2D multiply(double scalar) {
		return wrap(unwrap().multiply(scalar));
	}

	public DoubleMatrix2D multiply(DoubleMatrix2D other) {
		return wrap(unwrap().multiply(other.unwrap()));
	}

	/**
	 * The vector is wrapped as a row and transposed into a column, so an m by n matrix times a
	 * length-n array gives a length-m array; for example, a 2 by 3 matrix times three values
	 * yields two.
	 */
	public double[] multiply(double[] vector) {
		MatrixStore<Double> x = RawStore.wrap(vector).transpose();
		MatrixStore<Double> y = unwrap().multiply(x);
		return y.sliceColumn(0).toRawCopy1D();
	}

	/**
	 * Inverts this matrix.
	 * 
	 * @return the inverse
	 * @throws LinearAlgebraException
	 *             when this matrix is singular (has no inverse)
	 */
	public DoubleMatrix2D invert() throws LinearAlgebraException {
		try {
			return wrap(InverterTask.PRIMITIVE.invert(unwrap()));
		} catch (RecoverableCondition e) {
			throw new LinearAlgebraException("inversion failed", e);
		}
	}

	public double[] sliceColumn(int column) {
		return unwrap().sliceColumn(column).toRawCopy1D();
	}

	public double[] sliceRow(int row) {
		return unwrap().sliceRow(row).toRawCopy1D();
	}

	public int countRows() {
		return (int) unwrap().countRows();
	}

	public int countColumns() {
		return (int) unwrap().countColumns();
	}

	/**
	 * Scans each row only between firstInRow and limitOfRow and reports the positions whose value
	 * is not zero; the sparse subclass overrides this scan.
	 */
	public void forEachNonZero(BiIntConsumer consumer) {
		for (int row = 0, nRows = (int) unwrap().countRows(); row < nRows; row++) {
			int limit = unwrap().limitOfRow(row);
			for (int column = unwrap().firstInRow(row); column < limit; column++) {
				if (unwrap().get(row, column) != 0) {
					consumer.accept(row, column);
				}
			}
		}
	}

	@FunctionalInterface
	public interface BiIntConsumer {
		public void accept(int a, int b);
	}
}
