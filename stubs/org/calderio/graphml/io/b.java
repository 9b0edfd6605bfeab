// Stand-in for the missing graph library: the GraphML parse context handed to element factories
// and data handlers, written from its callers.
package org.calderio.graphml.io;

import java.util.List;

public abstract class b {

	/**
	 * The stack of objects being parsed: the root object and the graphs and elements that enclose
	 * the current one, innermost last.
	 */
	public abstract List b();
}
