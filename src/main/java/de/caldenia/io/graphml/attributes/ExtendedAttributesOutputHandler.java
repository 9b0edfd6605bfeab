/*
 * Extends the library's key writer so that each key element also gets attr.description and
 * attr.default from the provider, whenever the provider reports having them. These are the same
 * attribute names that ExtendedAttributesInputHandler.acceptKey reads back.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.attributes.AttributeOutputHandler;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;

public class ExtendedAttributesOutputHandler<AttrType extends AttributeStructure>
		extends AttributeOutputHandler {

	private final ExtendedAttributeProvider<AttrType> provider;
	private GraphMLWriteContext context;

	public ExtendedAttributesOutputHandler(
			final ExtendedAttributeProvider<AttrType> provider) {
		super(provider);
		this.provider = provider;
	}

	@Override
	public void printKeyAttributes(GraphMLWriteContext context, XmlWriter printContext) {
		// The base attributes are written first; the two optional attributes are appended to the
		// same key element afterwards.
		super.printKeyAttributes(context, printContext);
		if (provider.hasDescription()) {
			printContext.writeAttribute("attr.description",
					provider.getDescription());
		}
		if (provider.hasDefaultValue()) {
			printContext.writeAttribute("attr.default",
					provider.getDefaultValue());
		}
	}
}
