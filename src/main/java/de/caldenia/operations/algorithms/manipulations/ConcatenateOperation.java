/*
 * Wraps text values in the prefix and postfix given through the two setters. The result is stored
 * per item, and a matching default value is derived as well.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that concatenates a pre- and postfix to the
 * existing value of a text attibute
 */
public class ConcatenateOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

	private String m_prefix;
	private String m_postfix;

	public void setPrefix(String prefix) {
		m_prefix = prefix;
	}

	public void setPostfix(String postfix) {
		m_postfix = postfix;
	}

	@Override
	protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out) {
		for (GraphItem item: in.getItemsIterator()) {
			// Items holding the input default are not written individually. They are covered by
			// the m_defaultValue computed below. Example: with prefix "<" and postfix ">", the
			// value "x" becomes "<x>".
			if (!in.isDefault(item)) {
				out.set(item, m_prefix + in.getString(item) + m_postfix);
			}
		}
		// With a null input default, m_defaultValue is left as it was.
		if (in.getDefaultValue() != null) {
			m_defaultValue = m_prefix + Helper4Attributes.convertToString(in.getDefaultValue()) + m_postfix;
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Text;
	}

}
