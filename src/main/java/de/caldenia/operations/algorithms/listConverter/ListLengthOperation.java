/*
 * Stores, for each item, the number of elements in its list as an Integer result.
 */
package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that determines the list length of a list
 * attribute
 */
public final class ListLengthOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

	@Override
  protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out){
		// The size counts duplicate elements and null entries too. For example, [a, a, b] gives 3
		// and an empty list gives 0.
		for (GraphItem item: in.getItemsIterator())
			out.set(item, in.getList(item).size());
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Integer;
	}

}
