/*
 * Unchecked exception for input in a format the code does not support; each constructor passes its
 * arguments to RuntimeException.
 */
package de.caldenia.algorithms.geometry.delaunay_triangulation;

public class UnsupportedFormatException
	extends RuntimeException
{
	public UnsupportedFormatException() 
	{
		super();
	}
	
	public UnsupportedFormatException(
		String message, 
		Throwable cause)
	{
		super(message, cause);
	}
	
	public UnsupportedFormatException(String message)
	{
		super(message);
	}
	
	public UnsupportedFormatException(Throwable cause)
	{
		super(cause);
	}
}
