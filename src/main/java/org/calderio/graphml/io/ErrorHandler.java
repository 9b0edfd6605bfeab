/*
 * Receives problems found while saving or loading GraphML; save and load errors may abort by
 * throwing GraphMLIOException, whereas warnings declare no checked exception.
 */
package org.calderio.graphml.io;

public interface ErrorHandler {

	public void onSaveError(Object source, String message, Exception exception, ParserContext ctx)
			throws GraphMLIOException;

	public void onLoadError(Object source, String message, Exception exception, ParserContext ctx)
			throws GraphMLIOException;

	public void onWarning(Object source, String message, Exception exception, ParserContext ctx);

}
