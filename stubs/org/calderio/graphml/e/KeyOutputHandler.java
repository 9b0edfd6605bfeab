// Stand-in for the missing graph library: handler that writes one GraphML key and its data
// elements, written from its callers.
package org.calderio.graphml.e;

public interface KeyOutputHandler {

	/** Adds attributes (attr.name, attr.type, ...) to the key element. */
	void printKeyAttributes(GraphMLWriteContext data, XmlWriter context);

	/** Adds attributes to a data element. */
	void printDataAttributes(GraphMLWriteContext data, XmlWriter context);

	/** Writes the content of a data element for the current element. */
	void printDataOutput(GraphMLWriteContext data, XmlWriter context);
}
