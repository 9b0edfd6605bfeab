// Stand-in for the missing graph library: receives the values a GraphML attribute input handler
// reads, written from its callers.
package org.calderio.graphml.attributes;

public interface AttributeValueFactory {

	/** Called once per accepted key. */
	void defineAttribute(String keyId, int scope, int contentType);

	/** Called for each data element of the key; the context's stack top is the element. */
	void createAttribute(org.calderio.graphml.io.ParserContext context, String name, String value);
}
