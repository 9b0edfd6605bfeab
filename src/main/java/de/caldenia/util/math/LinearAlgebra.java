/*
 * Static entry point of the package that builds matrices, decompositions and solvers from arrays
 * or DoubleMatrix2D values, so callers need no ojalgo types. The ojalgo store each factory creates
 * decides the kind of result: makeDense and makeSparse give mutable matrices, while toMatrix,
 * makeDiagonal and makeIdentity give immutable ones. A few helpers work directly on plain double
 * arrays as vectors.
 */
package de.caldenia.util.math;

import java.util.stream.DoubleStream;

import org.ojalgo.array.operation.DOT;
import org.ojalgo.function.aggregator.Aggregator;
import org.ojalgo.matrix.decomposition.Eigenvalue;
import org.ojalgo.matrix.decomposition.SingularValue;
import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.Primitive64Store;
import org.ojalgo.matrix.store.RawStore;
import org.ojalgo.structure.Access1D;
import org.ojalgo.structure.Access2D;

public final class LinearAlgebra {

	private LinearAlgebra() {
	}

	/**
	 * The matrix is passed to make so ojalgo can choose a fitting implementation, and is then
	 * decomposed; each decomposition method here takes these same two steps.
	 */
	public static EigenDecomposition doEigenDecomposition(DoubleMatrix2D matrix) {
		Eigenvalue<Double> x = Eigenvalue.PRIMITIVE.make(matrix.unwrap());
		x.decompose(matrix.unwrap());
		return new EigenDecomposition(x);
	}

	public static EigenDecomposition doEigenDecomposition(double[][] matrix) {
		MatrixStore<Double> m = Primitive64Store.FACTORY
				.makeWrapper(Access2D.wrap(matrix));
		Eigenvalue<Double> x = Eigenvalue.PRIMITIVE.make(m);
		x.decompose(m);
		return new EigenDecomposition(x);
	}

	public static SingularValueDecomposition doSVD(DoubleMatrix2D matrix) {
		SingularValue<Double> x = SingularValue.PRIMITIVE.make(matrix.unwrap());
		x.decompose(matrix.unwrap());
		return new SingularValueDecomposition(x);
	}

	public static ConjugateGradientSolver makeSolver() {
		return new ConjugateGradientSolver();
	}

	public static SingularValueDecomposition doSVD(double[][] matrix) {
		MatrixStore<Double> m = Primitive64Store.FACTORY
				.makeWrapper(Access2D.wrap(matrix));
		SingularValue<Double> x = SingularValue.PRIMITIVE.make(m);
		x.decompose(m);
		return new SingularValueDecomposition(x);
	}

	public static DoubleMatrix2D toMatrix(double[][] data) {
		return DoubleMatrix2D.wrap(Primitive64Store.FACTORY.makeWrapper(Access2D.wrap(data)));
	}
	
	public static MutableDoubleMatrix2D makeSparse(int rows, int cols) {
		return DoubleMatrix2D.wrap(Primitive64Store.FACTORY
				.makeSparse(rows, cols));
	}

	public static DoubleMatrix2D makeDiagonal(double[] value) {
		return DoubleMatrix2D.wrap(Primitive64Store.FACTORY.makeDiagonal(
				Access1D.wrap(value)).get());
	}

	public static DoubleMatrix2D makeIdentity(int rows) {
		return DoubleMatrix2D.wrap(Primitive64Store.FACTORY.makeIdentity(rows));
	}

	public static MutableDoubleMatrix2D makeDense(int rows, int cols) {
		return DoubleMatrix2D.wrap(RawStore.FACTORY.make(rows, cols));
	}

	/**
	 * Throws IllegalArgumentException when the lengths differ; otherwise sums the pairwise
	 * products, e.g. [1, 2] and [3, 4] give 11.
	 */
	public static double dotProduct(double[] x, double[] y) {
		if (x.length != y.length)
			throw new IllegalArgumentException("x and y must have same size");
		return DOT.invoke(x, 0, y, 0, 0, x.length);
	}

	/**
	 * An empty array sums to 0.
	 */
	public static double sum(double[] x) {
		return DoubleStream.of(x).sum();
	}

	/**
	 * Euclidean length, e.g. [3, 4] gives 5.
	 */
	public static double norm2(double[] x) {
		return RawStore.wrap(x).aggregateAll(Aggregator.NORM2);
	}

}
