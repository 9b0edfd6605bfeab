/*
 * Copies each non-default value of the source attribute into the target map, then takes over the
 * source's default value. Entries left at the default are covered by that default rather than
 * written individually.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.DummyAttribute;

/**
 * Algorithm for copying attribute values to another attribute.
 * 
 *
 * @param GraphItem extends Object
 */
public final class CopyOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	@Override
	protected void runOperation(Attribute<GraphItem> srcAttributeInterface, DummyAttribute<GraphItem,Object> targetMap) {
		for (GraphItem mapObject : srcAttributeInterface.getItemsIterator()) {
			if(!srcAttributeInterface.isDefault(mapObject))
				targetMap.set(mapObject, srcAttributeInterface.get(mapObject));
		}
		// Set after the loop, because applyOperation resets the default value to null before
		// runOperation runs.
		m_defaultValue = srcAttributeInterface.getDefaultValue();
	}

}
