/*
 * Read-only matrix over any MatrixStore; the arithmetic results of DoubleMatrix2D are wrapped in
 * this class.
 */
package de.caldenia.util.math;

import org.ojalgo.matrix.store.MatrixStore;

class ImmutableDoubleMatrix2D extends DoubleMatrix2D {
	private final MatrixStore<Double> store;

	public ImmutableDoubleMatrix2D(MatrixStore<Double> store) {
		this.store = store;
	}

	@Override
	MatrixStore<Double> unwrap() {
		return store;
	}
}
