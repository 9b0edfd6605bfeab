/*
 * Stores, for each item, the sum of the values in its decimal list as a Decimal result.
 */
package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that sums up the values of a decimal list
 * attribute
 */
public final class ExtractSumFromDecimalListOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	@Override
	protected void runOperation(Attribute<GraphItem> in,
			DummyAttribute<GraphItem, Object> out) {
		for (GraphItem item : in.getItemsIterator()) {
			// The sum starts at 0, so an empty list stores 0.0. Example: [1.5, 2, -0.5] gives 3.0.
			double sum = 0;
			for(double d : in.getDoubleList(item)){
				sum += d;
			}
			
			out.setDouble(item, sum);
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Decimal;
	}

}
