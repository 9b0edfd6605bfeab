package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.attributes.c;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;

/**
 * Writes key declarations and adds attr.description and attr.default after the inherited key
 * attributes whenever the provider has them.
 */
public class ExtendedAttributesOutputHandler<AttrType extends AttributeStructure>
		extends c {

	private final ExtendedAttributeProvider<AttrType> provider;
	private g context;

	public ExtendedAttributesOutputHandler(
			final ExtendedAttributeProvider<AttrType> provider) {
		super(provider);
		this.provider = provider;
	}

	@Override
	public void printKeyAttributes(g context, p printContext) {
		super.printKeyAttributes(context, printContext);
		// These attribute names are the ones ExtendedAttributesInputHandler reads back.
		if (provider.hasDescription()) {
			printContext.c("attr.description",
					provider.getDescription());
		}
		if (provider.hasDefaultValue()) {
			printContext.c("attr.default",
					provider.getDefaultValue());
		}
	}
}
