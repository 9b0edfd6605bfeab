/*
 * Rescales each value v to (v - min) / (sum - n * min), i.e. its distance from the minimum divided
 * by the total of all such distances; the result type is always Decimal.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

public final class StandardizeOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

	@Override
	protected void runOperation(Attribute<GraphItem> source, DummyAttribute<GraphItem, Object> target) {
		// Starts at the largest double so the first value always replaces it.
		double min = Double.MAX_VALUE;
		double sum = 0;

		for (Object item : source.getItemsIterator()) {
			double attrValue = source.getDouble((GraphItem) item);
			min = Math.min(min, attrValue);
			sum += attrValue;
		}

		// Example: values 1, 2, 3 give min 1, sum 6, n 3, so stddiff 3 and results 0, 1/3, 2/3.
		double stddiff = sum - source.getItemsCount() * min;
		// All-equal values, or no items, give zero, so nothing is written and the default value
		// stays unchanged.
		if (stddiff == 0) {
			return;
		}
		
		for (Object item : source.getItemsIterator()) {
			if (!source.isDefault((GraphItem) item)) {
				target.setDouble((GraphItem) item, (source.getDouble((GraphItem) item) - min) / stddiff);
			}
		}

		if (source.getDefaultValue() != null) {
			m_defaultValue = (Helper4Attributes.convertToDouble(source.getDefaultValue()) - min) / stddiff;
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Decimal;
	}
}
