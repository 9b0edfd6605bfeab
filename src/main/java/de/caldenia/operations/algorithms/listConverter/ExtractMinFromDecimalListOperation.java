/*
 * Stores, for each item, the smallest value of its decimal list as a Decimal result.
 */
package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that determines the minimum value of a
 * decimal list attribute.
 */
public final class ExtractMinFromDecimalListOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	@Override
	protected void runOperation(Attribute<GraphItem> in,
			DummyAttribute<GraphItem, Object> out) {
		for (GraphItem item : in.getItemsIterator()) {
			// Starting from the largest finite double lets any real element replace it. An empty
			// list therefore stores Double.MAX_VALUE. Example: [4, -2, 7] gives -2.0.
			double min = Double.MAX_VALUE;
			for(double d : in.getDoubleList(item)){
				min = Math.min(d, min);
			}
			
			out.setDouble(item, min);
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Decimal;
	}

}
