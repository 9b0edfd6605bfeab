/*
 * Checked I/O exception for GraphML load and save failures, carrying a message and the underlying
 * exception.
 */
package org.calderio.graphml.io;

import java.io.IOException;

public class GraphMLIOException extends IOException {

	private Exception cause;
	private String message;

	public GraphMLIOException() {
		super();
	}

	public GraphMLIOException(String message, Exception cause) {
		super(message, cause);
		this.cause = cause;
		this.message = message;
	}

	
}
