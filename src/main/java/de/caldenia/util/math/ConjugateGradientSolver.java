/*
 * Adapts ojalgo's iterative conjugate gradient solver to this package's matrix type. A caller gets
 * it from LinearAlgebra.makeSolver, sets the iteration limit and accuracy, then calls solve with a
 * DoubleMatrix2D and a right-hand side array. Both solve variants reuse the one configured ojalgo
 * solver and turn its single-column result back into a plain double array.
 */
package de.caldenia.util.math;

import java.util.Optional;

import org.ojalgo.RecoverableCondition;
import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.RawStore;
import org.ojalgo.type.context.NumberContext;

/**
 * Wrapper for the Conjugate Gradient method.
 */
public class ConjugateGradientSolver {
	private org.ojalgo.matrix.task.iterative.ConjugateGradientSolver solver;

	ConjugateGradientSolver() {
		solver = new org.ojalgo.matrix.task.iterative.ConjugateGradientSolver();
	}

	public void setMaxIterations(int iterations) {
		solver.configurator().iterations(iterations);
	}

	public void setPrecision(int digits) {
		solver.configurator().accuracy(NumberContext.of(digits));
	}

	public void setJacobiPreconditioned(boolean flag) {
		// unused
	}

	/**
	 * Throws LinearAlgebraException when ojalgo returns an empty result instead of a solution.
	 */
	public double[] solve(DoubleMatrix2D a, double[] b)
			throws LinearAlgebraException {
		Optional<MatrixStore<Double>> x = solver.solve(a.unwrap(),
				RawStore.FACTORY.column(b));
		return x.map(r -> r.sliceColumn(0).toRawCopy1D()).orElseThrow(
				() -> new LinearAlgebraException("conjugate gradient solver failed"));
	}

	/**
	 * Starts from x as the initial guess and writes the final iterate back into x, on failure too,
	 * so the caller keeps the partial progress.
	 */
	public double[] solve(DoubleMatrix2D a, double[] b, double[] x)
			throws LinearAlgebraException {
		RawStore store = RawStore.FACTORY.column(x);
		try {
			solver.solve(a.unwrap(), RawStore.FACTORY.column(b), store);
		} catch (RecoverableCondition e) {
			System.arraycopy(store.sliceColumn(0).toRawCopy1D(), 0, x, 0,
					x.length);
			throw new LinearAlgebraException("conjugate gradient solver failed",
					e);
		}
		System.arraycopy(store.sliceColumn(0).toRawCopy1D(), 0, x, 0, x.length);
		return x;
	}
}
