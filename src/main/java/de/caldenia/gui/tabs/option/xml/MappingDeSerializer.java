package de.caldenia.gui.tabs.option.xml;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * There are two ways to use this class:
 * <ol>
 * <li>If you're not using "universe types" or if you don't have to select lists on the fly,
 * it's easy to use the second constructor and let
 * {@link CaldeniaOptionItemDeSerializer} do the work.</li>
 * <li>If you're using complicated options for each mapping target, provide a custom {@link MappingItemDeSerializer}
 * that handles the mapping key on its own</li>
 * </ol>
 */
public class MappingDeSerializer<T> extends
		CaldeniaOptionItemDeSerializer<Map<String, T>> {

	private final MappingItemDeSerializer<T> itemSerializer;

	private static final String SOURCE_VALUE_OF_MAPPING = "name";
	private static final String MAPPING_ELEMENT_NAME = "mapping";

	public MappingDeSerializer(MappingItemDeSerializer<T> itemSerializer) {
		this.itemSerializer = itemSerializer;
	}

	/**
	 * This wraps a plain item serializer, and the mapping key is ignored on load.
	 */
	public MappingDeSerializer(final CaldeniaOptionItemDeSerializer<T> optionItemSerializer) {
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
	}

	/**
	 * Each "mapping" child carries its key in the "name" attribute, and a missing attribute gives
	 * the key "". A value that fails to load makes the whole map null rather than partial. A
	 * repeated key overwrites the earlier entry.
	 */
	@Override
	public Map<String, T> loadFromXML(Element element) {
		try {
			Map<String, T> map = new HashMap<String, T>();
			for (Element e : getNamedChildren(element, MAPPING_ELEMENT_NAME)) {
				String key = e.getAttribute(SOURCE_VALUE_OF_MAPPING);
				T value = itemSerializer.loadFromXML(e, key);
				if (value == null) {
					return null;
				}
				map.put(key, value);
			}
			return map;
		} catch (ClassCastException e) {
			return null;
		}
	}

	@Override
	public void storeToXML(Element element, Map<String, T> item) {
		// Entries are written in the map's iteration order. For a HashMap that order is
		// unspecified.
		for (String key : item.keySet()) {
			// create new map element for the entry
			Element e = createNamedChild(element, MAPPING_ELEMENT_NAME);
			e.setAttribute(SOURCE_VALUE_OF_MAPPING, key);

			T value = item.get(key);
			itemSerializer.storeToXML(e, value);
		}
	}

	/**
	 * Subclasses implement the two-argument loadFromXML. Its key is the mapping's "name"
	 * attribute.
	 */
	public static abstract class MappingItemDeSerializer<T> extends
			CaldeniaOptionItemDeSerializer<T> {

		/**
		 * Override this method instead of the parents loadFromXML
		 */
		protected abstract T loadFromXML(Element element, String key);

		/**
		 * The one-argument form passes a null key, so implementations must accept null there.
		 */
		@Override
		public T loadFromXML(Element element) {
			return loadFromXML(element, null);
		}
	}

}
