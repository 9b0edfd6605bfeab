/*
 * Mutable dense matrix backed by an ojalgo RawStore; setDouble and addDouble change the wrapped
 * store in place, and unwrap hands it to the shared read operations.
 */
package de.caldenia.util.math;

import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.RawStore;

final class DenseDoubleMatrix2D extends MutableDoubleMatrix2D {
	private final RawStore store;

	public DenseDoubleMatrix2D(RawStore store) {
		this.store = store;
	}

	@Override
	public void setDouble(int row, int column, double d) {
		store.set(row, column, d);
	}

	@Override
	public void addDouble(int row, int column, double d) {
		store.add(row, column, d);
	}

	@Override
	MatrixStore<Double> unwrap() {
		return store.get();
	}

}
