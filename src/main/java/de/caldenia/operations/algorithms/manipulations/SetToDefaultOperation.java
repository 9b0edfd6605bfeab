/*
 * Copies the source attribute's default value as the result's default and writes no per-item
 * values into the target.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

public final class SetToDefaultOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {
	
	@Override
	protected void runOperation(Attribute<GraphItem> src, DummyAttribute<GraphItem, Object> target) {
		m_defaultValue = src.getDefaultValue();
	}
	
}
