package de.caldenia.gui.tabs.option.xml;

import de.caldenia.gui.tabs.option.xml.MappingDeSerializer.MappingItemDeSerializer;

import org.w3c.dom.Element;

public abstract class LimitedUniverseDeSerializer<T> extends
		MappingItemDeSerializer<T> {

	/**
	 * This searches every value of the universe, and the first match wins. With no match it
	 * returns null, which makes an enclosing collection or mapping load as null.
	 */
	@Override
	public T loadFromXML(Element element, String universeType) {
		String storedValue = element.getTextContent();
		// find the value in the universe of values
		for (T value : getAllPossibleValues(universeType)) {
			if (matches(storedValue, value)) {
				return value;
			}
		}
		return null;
	}

	@Override
	public void storeToXML(Element element, T universe) {
		element.setTextContent(getStringValue(universe));
	}

	/**
	 * Checks whether the stored string represents the given value.
	 */
	protected boolean matches(String stringValue, T value) {
		return getStringValue(value).equals(stringValue);
	}

	/**
	 * Implement this method if the storage value is different from the simple
	 * {@link #toString()} of the value.
	 * 
	 * Note: When overriding this method, make sure to alter
	 * {@link #matches(String, Object)} accordingly.
	 */
	protected String getStringValue(T value) {
		return value.toString();
	}

	protected abstract Iterable<T> getAllPossibleValues(String universeType);
}
