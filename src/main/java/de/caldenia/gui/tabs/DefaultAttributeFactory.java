/*
 * Looks up an attribute by the stored name in a network's attribute manager for the stored scope,
 * and reports its kind as "default".
 */
package de.caldenia.gui.tabs;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

public class DefaultAttributeFactory<Attribute extends AttributeStructure> extends AttributeFactory<Attribute> {

	public static final String KIND = "default";
	
	public DefaultAttributeFactory(String name, AttributeStructure.AttributeType type,
			AttributeStructure.AttributeScope scope) {
		super(name, type, scope);
	}

	@Override
	public Attribute getAttribute(Network net) {
		// The generic cast is unchecked, so a wrong attribute type surfaces only where the caller
		// uses the result.
		return (Attribute) getAttributeManager(net, scope).getAttribute(name);
	}

	@Override
	public String getKind() {
		return KIND;
	}

}
