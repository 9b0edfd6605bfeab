// Stand-in for the missing graph library: handler that writes one GraphML key and its data
// elements, written from its callers.
package org.calderio.graphml.e;

public interface k {

	/** Adds attributes (attr.name, attr.type, ...) to the key element. */
	void printKeyAttributes(g data, p context);

	/** Adds attributes to a data element. */
	void printDataAttributes(g data, p context);

	/** Writes the content of a data element for the current element. */
	void printDataOutput(g data, p context);
}
