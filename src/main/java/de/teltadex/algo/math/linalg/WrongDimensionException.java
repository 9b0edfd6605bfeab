/*
 * Unchecked exception for vectors or matrices of mismatched size, with a default or a given
 * message.
 */
package de.teltadex.algo.math.linalg;

/**
 * The dimensions of vectors or matrices do not fit the operation.
 */
public class WrongDimensionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrongDimensionException() {
		super("wrong dimension");
	}

	public WrongDimensionException(String message) {
		super(message);
	}
}
