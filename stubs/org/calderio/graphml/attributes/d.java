// Stand-in for the missing graph library: supplies name, type and per-element values of an
// attribute the GraphML writer writes, written from its callers.
package org.calderio.graphml.attributes;

import org.calderio.graphml.e.g;

public interface d {

	/** 1 int, 2 long, 3 float, 4 double, 5 string, 6 boolean. */
	int getContentType();

	String getName();

	/** The value for the element being written, or null to write none. */
	Object getValue(g data);
}
