// Stand-in for the missing graph library: parse context passed to GraphML key handlers, written
// from its callers.
package org.calderio.graphml.parser;

import org.calderio.graphml.io.ParserContext;

public abstract class b extends ParserContext {
}
