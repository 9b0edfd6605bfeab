/*
 * Abstract matrix that adds a factory for zero matrices of its own concrete kind.
 */
package de.teltadex.algo.math.linalg.generic;

/**
 * A matrix that can create an empty matrix of its own kind.
 */
public abstract class Matrix extends MatrixAdapter {

	/**
	 * @return a new zero matrix of the same kind with the given size
	 */
	public abstract Matrix getLike(int rows, int columns);

	/**
	 * @return a new zero matrix of the same kind and size
	 */
	public Matrix getLike() {
		// The size comes from this matrix's rows() and columns().
		return getLike(rows(), columns());
	}
}
