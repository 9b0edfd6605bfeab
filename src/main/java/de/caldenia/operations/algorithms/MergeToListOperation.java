/*
 * Merges several source attributes into one list per item in the target map, appending values in
 * the order the sources are given. The list element type is chosen from the set of input types
 * before any merging starts.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Algorithm for merging attributes into one list attribute.
 * 
 *
 * @param GraphItem extends Object
 */
public class MergeToListOperation<GraphItem> extends MultipleInputOperationAlgorithm<GraphItem> {

	@SuppressWarnings("unchecked")
	@Override
	protected void runOperation(List<Attribute<GraphItem>> srcAttributeInterfaceList,
			DummyAttribute<GraphItem,Object> targetMap) {
		// Fills the inherited type field, which getTargetAttributeType returns afterwards.
		computeTargetAttributeType(srcAttributeInterfaceList);
		for (Iterator<Attribute<GraphItem>> iter = srcAttributeInterfaceList.iterator(); iter
				.hasNext();) {
			Attribute<GraphItem> tmpAttribute = iter
					.next();
			for (GraphItem object : tmpAttribute.getItemsIterator()) {
				// Every item present in any source gets a list, even when all its values are null.
				if (targetMap.get(object) == null) {
					targetMap.set(object, new LinkedList<Object>());
				}
				List<Object> list = (List<Object>) targetMap.get(object);
				// Null values add nothing.
				if (tmpAttribute.get(object) == null) {
					continue;
				}
				// Simple values are appended singly, while other values are flattened in with
				// addAll. For example, Integer 3 followed by IntegerList [1, 2] gives [3, 1, 2].
				if (AttributeStructure.AttributeCategory.belongsToCategory(
						AttributeStructure.AttributeCategory.Simple, tmpAttribute.getType())) {
					list.add(tmpAttribute.get(object));
				} else {
					list.addAll((Collection<Object>) tmpAttribute.get(object));
				}
			}
		}
	}

	private void computeTargetAttributeType(
			List<Attribute<GraphItem>> srcAttributeInterfaceList) {
		Set<AttributeStructure.AttributeType> types = new HashSet<AttributeStructure.AttributeType>();
		Iterator<Attribute<GraphItem>> iter = srcAttributeInterfaceList.iterator();
		while (iter.hasNext()) {
			Attribute<GraphItem> tmpAttributeInterface = iter.next();
			types.add(tmpAttributeInterface.getType());
		}
		// Text wins over decimal, and decimal wins over integer. For example, Integer with Long
		// gives DecimalList, and Integer with Text gives TextList. Any other mix, including an
		// empty source list, gives IntegerList.
		if (types.contains(AttributeStructure.AttributeType.Binary) || types.contains(AttributeStructure.AttributeType.Text) || types.contains(AttributeStructure.AttributeType.TextList)) {
			type = AttributeStructure.AttributeType.TextList;
		} else if (types.contains(AttributeStructure.AttributeType.Decimal) || types.contains(AttributeStructure.AttributeType.DecimalList) || types.contains(AttributeStructure.AttributeType.Long)) {
			type = AttributeStructure.AttributeType.DecimalList;
		} else {
			type = AttributeStructure.AttributeType.IntegerList;
		}
	}
}
