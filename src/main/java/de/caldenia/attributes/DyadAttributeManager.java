/*
 * Narrows the dummy attribute of a dyad manager to a pair-keyed DummyDyadAttribute.
 */
package de.caldenia.attributes;

public interface DyadAttributeManager extends AttributeValueManager<Dyad, DyadAttribute> {

	@Override
	public <T> DummyDyadAttribute<T> createDummyAttribute();

}
