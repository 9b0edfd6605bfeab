/*
 * Checked exception with one fixed message, so callers must catch or declare it.
 */
package de.caldenia.rconsole;

/**
 * Thrown when R was started to launch Rserve but no Rserve process shows up.
 */
public class RserveNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public RserveNotFoundException() {
		super("Rserve could not be found running");
	}
}
