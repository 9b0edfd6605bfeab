/*
 * Assigns dense ranks to items by their numeric value: equal values share a rank, and the next
 * distinct value gets the following rank. For example, descending values 5, 5, 3 and 1 receive
 * ranks 1, 1, 2 and 3.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Algorithm for ranking the values of a number attribute.
 * 
 *
 * @param GraphItem extends Object
 */
public final class RankOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	/**
	 * Defaults to false, which ranks the largest value first.
	 */
	private boolean m_ascending;

	public void sortAscending(boolean ascending) {
		m_ascending = ascending;
	}

	@Override
	protected void runOperation(final Attribute<GraphItem> sourceAttrInterface,
			DummyAttribute<GraphItem,Object> resultMap) {
		List<GraphItem> objects = new ArrayList<GraphItem>(
				((AttributeInterface<GraphItem>) sourceAttrInterface).getAllItems());
		if (objects.isEmpty()) {
			// With no items, nothing is written.
			return;
		}
		Collections.sort(objects, new Comparator<GraphItem>() {
			public int compare(GraphItem gi1, GraphItem gi2) {
				double v1 = sourceAttrInterface.getDouble(gi1);
				double v2 = sourceAttrInterface.getDouble(gi2);
				if (v1 < v2) {
					return m_ascending ? -1 : 1;
				} else if (v1 > v2) {
					return m_ascending ? 1 : -1;
				}
				return 0;
			}
		});
		int rank = 1;
		resultMap.setInt(objects.get(0), rank);
		for (int i = 1; i < objects.size(); i++) {
			GraphItem curr = objects.get(i);
			// Ranks are compared against the previous item in sorted order, so a tie keeps the
			// current rank and any change adds exactly one.
			if (sourceAttrInterface.getDouble(objects.get(i - 1)) != sourceAttrInterface
					.getDouble(curr)) {
				rank++;
			}
			resultMap.setInt(curr, rank);
		}
	}

	@Override
	public AttributeStructure.AttributeType getTargetAttributeType() {
		// Ranks are always written as Integer, whatever the input type.
		return AttributeStructure.AttributeType.Integer;
	}

}
