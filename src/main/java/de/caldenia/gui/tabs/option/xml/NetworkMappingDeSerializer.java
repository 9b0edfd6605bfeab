/*
 * Stores a map from networks to values as one "mapping" child per entry, with the "name" attribute
 * holding the network name that the mediator's bundle reports for that network. Loading matches
 * each stored name against getAllNetworks from the subclass. Values go through a
 * MappingItemDeSerializer, which is either given directly or wrapped around a plain item
 * serializer. A value that loads as null makes the whole map null.
 */
package de.caldenia.gui.tabs.option.xml;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer.MappingItemDeSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class NetworkMappingDeSerializer<T> extends
		CaldeniaOptionItemDeSerializer<Map<Network, T>> {

	private final MappingItemDeSerializer<T> itemSerializer;

	private static final String SOURCE_VALUE_OF_MAPPING = "name";
	private static final String MAPPING_ELEMENT_NAME = "mapping";

	private final Mediator mediator;

	public NetworkMappingDeSerializer(MappingItemDeSerializer<T> itemSerializer,
			Mediator mediator) {
		this.itemSerializer = itemSerializer;
		this.mediator = mediator;
	}

	public NetworkMappingDeSerializer(
			final CaldeniaOptionItemDeSerializer<T> optionItemSerializer, Mediator mediator) {
		// The wrapper drops the key and delegates both directions to the plain item serializer.
		itemSerializer = new MappingItemDeSerializer<T>() {

			@Override
			protected T loadFromXML(Element element, String key) {
				return optionItemSerializer.loadFromXML(element);
			}

			@Override
			public void storeToXML(Element element, T item) {
				optionItemSerializer.storeToXML(element, item);
			}
		};
		this.mediator = mediator;
	}

	@Override
	public Map<Network, T> loadFromXML(Element element) {
		try {
			Map<Network, T> map = new HashMap<Network, T>();
			for (Element e : getNamedChildren(element, MAPPING_ELEMENT_NAME)) {
				String key = e.getAttribute(SOURCE_VALUE_OF_MAPPING);
				T value = itemSerializer.loadFromXML(e, key);
				if (value == null) {
					return null;
				}
				// getNamedNetwork returns null for a name that no current network has, so such an
				// entry goes into the HashMap under a null key.
				map.put(getNamedNetwork(key), value);
			}
			return map;
		} catch (ClassCastException e) {
			return null;
		}
	}

	@Override
	public void storeToXML(Element element, Map<Network, T> item) {
		for (Network n : item.keySet()) {
			String key = getNetworkName(n);
			// create new map element for the entry
			Element e = createNamedChild(element, MAPPING_ELEMENT_NAME);
			e.setAttribute(SOURCE_VALUE_OF_MAPPING, key);

			T value = item.get(n);
			itemSerializer.storeToXML(e, value);
		}
	}

	private String getNetworkName(Network n) {
		return mediator.getBundle(n).getNetworkName();
	}

	private Network getNamedNetwork(String string) {
		// Each lookup scans all networks and returns the first one whose bundle name equals the
		// string, so loading n entries costs n full scans.
		for (Network n : getAllNetworks()) {
			if (mediator.getBundle(n).getNetworkName().equals(string))
				return n;
		}
		return null;
	}

	protected abstract List<Network> getAllNetworks();

}
