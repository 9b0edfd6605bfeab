/*
 * Counts the distinct elements of each item's list and stores that count per item as an Integer.
 */
package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

import java.util.HashSet;
import java.util.List;

/**
 * This class provides an operation that determines the number of distinct
 * elements of a list attribute
 */
public final class DistinctElementsOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

	@Override
  protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out){
		for (GraphItem item: in.getItemsIterator()){
			@SuppressWarnings("unchecked")
			List<Object> list = in.getList(item);
			// Copying the list into a HashSet drops duplicates by equals and hashCode. For
			// example, [a, b, a] gives 2 and an empty list gives 0.
			out.set(item, new HashSet<Object>(list).size());
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Integer;
	}

}
