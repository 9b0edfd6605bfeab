/*
 * Unchecked exception with a message, thrown when an iteration does not converge.
 */
package de.teltadex.algo.math.linalg;

/**
 * An iteration (e.g. a power iteration) did not converge.
 */
public class IterationFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IterationFailedException(String message) {
		super(message);
	}
}
