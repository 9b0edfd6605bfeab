/*
 * Manages attributes of the network itself. It reports the NETWORK scope and builds each new
 * attribute as a DefaultNetworkAttribute bound to this manager.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

/**
 * Manages attributes that are associated with the network itself.
 *
 */
public class NetworkAttributeManager extends AbstractAttributeStructureManager<NetworkAttribute>{

	public NetworkAttributeManager(Network net) {
		super(net);
	}

	@Override
	public AttributeStructure.AttributeScope getScope() {
		return AttributeStructure.AttributeScope.NETWORK;
	}

	@Override
	protected NetworkAttribute createAttributeSpecific(String name,
			AttributeStructure.AttributeType type, Object defaultValue) {
		// Name, type and default value are passed through unchanged.
		return new DefaultNetworkAttribute(this, name, type, defaultValue);
	}

}
