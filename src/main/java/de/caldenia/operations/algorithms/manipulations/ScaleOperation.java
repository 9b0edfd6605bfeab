/*
 * Multiplies each non-default value and the default value by the operation parameter.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure;

public final class ScaleOperation<GraphItem> extends ParametrisedSimpleArithmeticOperation<GraphItem> {

	@Override
	protected Object getManipulatedDefaultValue(double attrValue) {
		return attrValue * m_parameter;
	}

	@Override
	protected double getManipulatedAttrValue(double attrValue) {
		return attrValue * m_parameter;
	}

	@Override
	public AttributeStructure.AttributeType getTargetAttributeType() {
		if (m_inputAttributeType == AttributeStructure.AttributeType.Integer) {
			// Integer input stays Integer only for a whole factor: factor 3.0 keeps Integer, while
			// factor 0.5 or any non-Integer input gives Decimal.
			if (Math.floor(m_parameter) == m_parameter) {
				return m_inputAttributeType;
			}
		}
		return AttributeStructure.AttributeType.Decimal;
	}

}
