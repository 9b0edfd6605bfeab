package de.caldenia.gui.tabs.option.xml;

import org.w3c.dom.Element;

/**
 * De-Serializer that does nothing but returns a predefined value when asked to load.
 */
public class ConstantValueDeSerializer<T> extends CaldeniaOptionItemDeSerializer<T> {

	private final T constantValue;

	public ConstantValueDeSerializer(T constantValue) {
		this.constantValue = constantValue;
	}

	/**
	 * The element is ignored, so every load returns the same instance, and storeToXML writes
	 * nothing.
	 */
	@Override
	public T loadFromXML(Element element) {
		return constantValue;
	}

	@Override
	public void storeToXML(Element element, T item) {
		// do nothing
	}

}
