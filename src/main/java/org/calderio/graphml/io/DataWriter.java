/*
 * Callback that writes an object's data under a key, given the parser context.
 */
package org.calderio.graphml.io;

public interface DataWriter {

	void writeData(Object object, String key, ParserContext ctx);
	
}
