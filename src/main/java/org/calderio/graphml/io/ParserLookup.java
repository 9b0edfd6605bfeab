/*
 * Returns the node parser to use for a given class in the current context.
 */
package org.calderio.graphml.io;

public interface ParserLookup {
	ParserContext.NodeParser lookupParser(Class clazz, ParserContext ctx);
}
