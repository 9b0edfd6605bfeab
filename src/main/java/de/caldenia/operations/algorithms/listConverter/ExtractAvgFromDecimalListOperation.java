/*
 * Stores, for each item, the arithmetic mean of its decimal list as a Decimal value. It computes
 * this by summing the list and dividing by the list's size.
 */
package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that determines the average of a decimal list
 * attribute
 */
public final class ExtractAvgFromDecimalListOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	@Override
	protected void runOperation(Attribute<GraphItem> in,
			DummyAttribute<GraphItem, Object> out) {
		for (GraphItem item : in.getItemsIterator()) {

			double sum = 0;
			for(double d : in.getDoubleList(item)){
				sum += d;
			}
			
			// Example: [1, 2, 6] sums to 9 and divided by 3 gives 3.0. An empty list divides 0.0
			// by 0, which gives NaN.
			out.setDouble(item, sum / in.getDoubleList(item).size());
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Decimal;
	}

}
