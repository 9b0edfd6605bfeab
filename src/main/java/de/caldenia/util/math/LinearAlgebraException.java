/*
 * Checked exception for a failed linear algebra operation, carrying a message and, through the
 * second constructor, the underlying cause.
 */
package de.caldenia.util.math;

/**
 * A linear algebra operation failed (e.g. a singular matrix, a solver without result).
 */
public class LinearAlgebraException extends Exception {

	private static final long serialVersionUID = 1L;

	public LinearAlgebraException(String message) {
		super(message);
	}

	public LinearAlgebraException(String message, Throwable cause) {
		super(message, cause);
	}

}
