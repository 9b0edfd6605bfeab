// Stand-in for the missing graph library: base of the converters between objects of one type and
// their text form in graph files, written from its callers.
package org.calderio.graphml.util;

public abstract class Serializer {

	private final Class type;

	protected Serializer(Class type) {
		this.type = type;
	}

	/** The text form of a value of the given class, which must be of this serializer's type. */
	public String serialize(Object value, Class valueClass) {
		if (!type.isAssignableFrom(valueClass)) {
			throw new IllegalArgumentException(valueClass.getName() + " is no " + type.getName());
		}
		return serialize(value);
	}

	protected abstract String serialize(Object value);

	protected abstract Object deserialize(String text);
}
