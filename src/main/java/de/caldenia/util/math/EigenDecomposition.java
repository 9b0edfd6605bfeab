/*
 * Holds a finished ojalgo eigenvalue decomposition and exposes its eigenvalues and its eigenvector
 * matrix V, which comes back wrapped as an immutable DoubleMatrix2D.
 */
package de.caldenia.util.math;

import java.util.Optional;

import org.ojalgo.matrix.decomposition.Eigenvalue;

public final class EigenDecomposition {
	private final Eigenvalue<Double> decomposition;

	EigenDecomposition(Eigenvalue<Double> decomposition) {
		this.decomposition = decomposition;
	}

	public int getNumberOfEigenvalues() {
		return decomposition.getEigenvalues().size();
	}

	public void getEigenvalues(double[] real, Optional<double[]> imaginary) {
		decomposition.getEigenvalues(real, imaginary);
	}

	/**
	 * Passing an empty Optional means only the real parts are written.
	 */
	public double[] getRealPartOfEigenvalues() {
		double[] result = new double[getNumberOfEigenvalues()];
		getEigenvalues(result, Optional.empty());
		return result;
	}

	public DoubleMatrix2D getV() {
		return DoubleMatrix2D.wrap(decomposition.getV());
	}
}
