package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that determines the maximum value of a
 * decimal list attribute.
 */
public final class ExtractMaxFromDecimalListOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	@Override
	protected void runOperation(Attribute<GraphItem> in,
			DummyAttribute<GraphItem, Object> out) {
		// Each item gets the largest value of its own list.
		for (GraphItem item : in.getItemsIterator()) {
			// Double.MIN_VALUE is the smallest positive value, so start from the most negative one
			double max = -Double.MAX_VALUE;
			// An empty list leaves the start value, so -Double.MAX_VALUE is written. A NaN element
			// makes Math.max return NaN.
			for(double d : in.getDoubleList(item)){
				max = Math.max(d, max);
			}
			
			out.setDouble(item, max);
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Decimal;
	}

}
