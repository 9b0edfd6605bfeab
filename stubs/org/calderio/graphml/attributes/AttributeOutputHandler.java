// Stand-in for the missing graph library: GraphML output handler that writes one attribute from an
// attribute provider, written from its callers.
package org.calderio.graphml.attributes;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.e.XmlWriter;

public class AttributeOutputHandler implements KeyOutputHandler {

	private final Attribute2 provider;

	public AttributeOutputHandler(Attribute2 provider) {
		this.provider = provider;
	}

	public Attribute2 getAttributeProvider() {
		return provider;
	}

	/** GraphML type name of a content type code. */
	public static String typeName(int contentType) {
		switch (contentType) {
		case 1:
			return "int";
		case 2:
			return "long";
		case 3:
			return "float";
		case 4:
			return "double";
		case 6:
			return "boolean";
		default:
			return "string";
		}
	}

	/** Content type code of a GraphML type name, -1 if unknown. */
	public static int typeCode(String name) {
		for (int i = 1; i <= 6; i++) {
			if (typeName(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void printKeyAttributes(GraphMLWriteContext data, XmlWriter context) {
		context.writeAttribute("attr.name", provider.getName());
		context.writeAttribute("attr.type", typeName(provider.getContentType()));
	}

	@Override
	public void printDataAttributes(GraphMLWriteContext data, XmlWriter context) {
	}

	@Override
	public void printDataOutput(GraphMLWriteContext data, XmlWriter context) {
		Object value = provider.getValue(data);
		if (value != null) {
			context.writeText(value.toString());
		}
	}
}
