/*
 * Describes a named, typed attribute whose value is computed from a write context.
 */
package org.calderio.graphml.attributes;

import org.calderio.graphml.e.GraphMLWriteContext;

public interface Attribute2 {

	int getContentType();
	
	String getName();
	
	Object getValue(GraphMLWriteContext graph);
}
