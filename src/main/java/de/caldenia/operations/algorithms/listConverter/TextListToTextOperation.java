/*
 * Joins each item's list into one text value. Each element is converted through
 * Helper4Attributes.convertToString, and consecutive elements are separated by the delimiter set
 * through setDelimiter. That setter must run before the operation does.
 */
package de.caldenia.operations.algorithms.listConverter;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

import java.util.List;

/**
 * This class provides an operation that converts a text list attribute into a
 * single text attribute.
 */
public final class TextListToTextOperation<GraphItem> extends
		SingleInputOperationAlgorithm<GraphItem> {

	/**
	 * Appended after every element, and its length is used later to cut the final occurrence off
	 * again.
	 */
	private String m_delimiter;

	public void setDelimiter(String delimiter) {
		m_delimiter = delimiter;
	}

	@Override
	protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out) {
		for (GraphItem item : in.getItemsIterator()) {
			String result = "";
			List<?> list = in.getList(item);
			// An item whose list is null is skipped, so no output value is set for it.
			if (list == null) {
				continue;
			} else {
        		for (Object value : in.<Object>getList(item)) {
        			result += Helper4Attributes.convertToString(value) + m_delimiter;
        		}
			}
			// drop the trailing delimiter; an empty list has none
			if (!list.isEmpty()) {
				// Example: ["a", "b"] with delimiter ", " first builds "a, b, ", and cutting the
				// last two characters leaves "a, b".
				result = result.substring(0, result.length() - m_delimiter.length());
			}
			out.set(item, result);
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Text;
	}

}
