/*
 * Mutable sparse matrix over an ojalgo SparseStore; setDouble and addDouble write straight to the
 * store.
 */
package de.caldenia.util.math;

import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.SparseStore;
import org.ojalgo.structure.ElementView2D;

final class SparseDoubleMatrix2D extends MutableDoubleMatrix2D {
	private final SparseStore<Double> store;

	public SparseDoubleMatrix2D(SparseStore<Double> store) {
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

	/**
	 * Walks only the store's own nonzeros collection instead of scanning row ranges, and passes
	 * each element's long row and column indices cast to int.
	 */
	@Override
	public void forEachNonZero(DoubleMatrix2D.BiIntConsumer consumer) {
		for (final ElementView2D<Double, ?> cell : store.nonzeros()) {
			consumer.accept((int) cell.row(), (int) cell.column());
		}
	}

}
