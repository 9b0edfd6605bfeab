/*
 * Saves an attribute factory as XML and finds it again on load. Storing writes the factory's kind
 * and type constant name as attributes and its name as text content. Loading reads those three
 * values back and returns the matching factory from the list a subclass supplies through
 * getAttributeList. No factory is created, so loading yields null when no listed factory matches.
 */
package de.caldenia.gui.tabs.option.xml;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.tabs.AttributeFactory;

import java.util.List;

import org.w3c.dom.Element;

/**
 * De-serializes AttributeFactorys. Only works if an attribute with its properties
 * still exists in the caldenia application.
 */
public abstract class AttributeDeSerializer<Attribute extends AttributeStructure> extends
		CaldeniaOptionItemDeSerializer<AttributeFactory<Attribute>> {

	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_KIND = "kind";

	@Override
	public AttributeFactory<Attribute> loadFromXML(Element element) {
		String kind = element.getAttribute(ATTRIBUTE_KIND);
		// valueOf throws IllegalArgumentException when the stored text is not the name of an
		// AttributeType constant.
		AttributeStructure.AttributeType type = AttributeStructure.AttributeType
				.valueOf(element.getAttribute(ATTRIBUTE_TYPE));
		String name = element.getTextContent();

		// The scan is linear and the first factory that matches kind, name and type all at once is
		// returned.
		for (AttributeFactory<Attribute> factory : getAttributeList()) {
			if (factory.getKind().equals(kind) && factory.getName().equals(name)
					&& factory.getType().equals(type)) {
				return factory;
			}
		}

		return null;
	}

	protected abstract List<AttributeFactory<Attribute>> getAttributeList();

	@Override
	public void storeToXML(Element element,
			AttributeFactory<Attribute> attributeFactory) {
		element.setAttribute(ATTRIBUTE_KIND, attributeFactory.getKind());
		element.setAttribute(ATTRIBUTE_TYPE, attributeFactory.getType().name());
		element.setTextContent(attributeFactory.getName());
	}

}
