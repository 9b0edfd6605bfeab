package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;

/**
 * This class provides operations that manipulate attributes by calculating the
 * addition of the value and a given constant
 */
public final class AddOperation<GraphItem> extends ParametrisedSimpleArithmeticOperation<GraphItem> {

  /**
   * The default value is shifted the same way as the item values.
   */
  protected Object getManipulatedDefaultValue(double value) {
    return value + m_parameter;
  }

  protected double getManipulatedAttrValue(double value) {
    return value + m_parameter;
  }

	/**
	 * Keeps Integer only when the input is Integer and the constant is whole. Adding 2.5 gives
	 * Decimal.
	 */
	@Override
	public AttributeType getTargetAttributeType() {
		if ((m_inputAttributeType == AttributeType.Integer) && (Math.floor(m_parameter) == m_parameter)) {
			return m_inputAttributeType;
		} else {
			return AttributeType.Decimal;
		}
	}

}
