/*
 * Checked exception carrying a user-oriented message and, optionally, the R or engine error that
 * caused it.
 */
package de.caldenia.rSiena;

public class SienaDisplayableException extends Exception{

	private static final long serialVersionUID = 6800282572282656247L;

	public SienaDisplayableException(String message){
		super(message);
	}
	
	public SienaDisplayableException(String message, Throwable cause){
		super(message, cause);
	}
	
}
