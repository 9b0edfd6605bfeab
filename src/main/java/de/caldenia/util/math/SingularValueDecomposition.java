/*
 * Holds a finished ojalgo singular value decomposition; U and V come back as immutable
 * DoubleMatrix2D values and the singular values as a plain array.
 */
package de.caldenia.util.math;

import org.ojalgo.matrix.decomposition.SingularValue;

public final class SingularValueDecomposition {
	private final SingularValue<Double> decomposition;

	SingularValueDecomposition(SingularValue<Double> decomposition) {
		this.decomposition = decomposition;
	}

	public DoubleMatrix2D getU() {
		return DoubleMatrix2D.wrap(decomposition.getU());
	}

	public DoubleMatrix2D getV() {
		return DoubleMatrix2D.wrap(decomposition.getV());
	}

	public double[] getSingularValues() {
		return decomposition.getSingularValues().toRawCopy1D();
	}

	public boolean isOrdered() {
		return decomposition.isOrdered();
	}

}
