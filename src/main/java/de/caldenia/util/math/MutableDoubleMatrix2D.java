/*
 * Abstract matrix with writable cells: setDouble overwrites one cell, while addDouble accumulates
 * into it.
 */
package de.caldenia.util.math;

/**
 * A matrix whose cells can be written; made by LinearAlgebra.makeSparse/makeDense.
 */
public abstract class MutableDoubleMatrix2D extends DoubleMatrix2D {

	public abstract void setDouble(int row, int column, double d);

	/**
	 * Adds d to the value of the cell.
	 */
	public abstract void addDouble(int row, int column, double d);

}
