/*
 * Passes each value and the default value through Helper4Math.round, using the parameter cast to
 * int (2.9 becomes 2, since the cast truncates), and keeps the input attribute type for the
 * result.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.Helper4Math;

public final class RoundOperation<GraphItem> extends ParametrisedSimpleArithmeticOperation<GraphItem> {

	@Override
	protected Object getManipulatedDefaultValue(double attrValue) {
		return Helper4Math.round(attrValue, (int)m_parameter);
	}

	@Override
	protected double getManipulatedAttrValue(double attrValue) {
		return Helper4Math.round(attrValue, (int)m_parameter);
	}

	@Override
	public AttributeStructure.AttributeType getTargetAttributeType() {
		return m_inputAttributeType;
	}

}
