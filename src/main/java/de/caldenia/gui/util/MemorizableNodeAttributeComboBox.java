/*
 * Remembers, for each network set, which node attribute was chosen in the combo box, and shows it
 * again when that set becomes active. storeValue records a choice under whichever set
 * setActiveNetworkSet last made active.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;

import java.util.HashMap;

import org.calderio.graphml.h.Node;

public class MemorizableNodeAttributeComboBox extends NodeAttributeComboBox {
	private NetworkSet activeSet;
	/**
	 * Keys are the network sets. Each value is the last factory stored while that set was active.
	 */
	private final HashMap<NetworkSet,AttributeFactory<AttributeInterface<Node>>> attributeMap = new HashMap<NetworkSet,AttributeFactory<AttributeInterface<Node>>>();

	public MemorizableNodeAttributeComboBox(boolean allowNone, AttributeStructure.AttributeType... types) {
		super(allowNone, types);
	}
	
	public MemorizableNodeAttributeComboBox(boolean allowNone, AttributeStructure.AttributeCategory c) {
		super(allowNone, c);
	}
	
	@Override
	public void setActiveNetworkSet(NetworkSet set) {
		super.setActiveNetworkSet(set);
		activeSet = set;
		// The value is restored only for a set with a stored choice, and only after the superclass
		// has handled the new set. Otherwise the superclass result stays.
		if (set != null && attributeMap.get(set) != null) {
			super.setValue(attributeMap.get(set));
		}
	}
	
	public void storeValue(AttributeFactory<AttributeInterface<Node>> factory) {
		// A choice made while no set is active is dropped.
		if (activeSet != null) {
			attributeMap.put(activeSet, factory);
		}
	}
}
