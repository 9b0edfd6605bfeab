package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;

/**
 * This class provides operations that manipulate attributes by rising the
 * existing value to a given exponent.
 * <p>
 * Two variants exist: The exponent can be given upon the creation of the
 * operator; then one exponent serves for several attributes. If the
 * constructor without parameters was called, the exponent needs to be set via
 * the <code>setParameter</code> method.
 * </p>
 */
public final class ExponentiateOperation<GraphItem> extends ParametrisedSimpleArithmeticOperation<GraphItem> {

	private boolean m_keepSign;
	private final boolean m_hasExponent;

	/**
	 * Creates a new exponentiation operation without initial exponent. It still
	 * needs an exponent passed through <code>setParameter</code>.
	 */
	public ExponentiateOperation() {
		// needsParameter returns this field, so only instances built without an exponent ask for
		// one.
		m_hasExponent = true;
	}

	/**
	 * Creates a new exponentiation operation, setting the given number as
	 * exponent.
	 */
	public ExponentiateOperation(double exp) {
		m_parameter = exp;
		// The exponent is already known here, so no parameter is requested.
		m_hasExponent = false;
	}

	@Override
	public boolean keepsSign() {
		return true;
	}

	@Override
	public void keepSign(boolean keepSign) {
		m_keepSign = keepSign;
	}

	@Override
	public boolean needsParameter() {
		return m_hasExponent;
	}

  protected Object getManipulatedDefaultValue(double value) {
    // Raising the absolute value avoids the NaN that Math.pow gives for a negative base with a
    // fractional exponent.
    double abs = Math.pow(Math.abs(value), m_parameter);
    // With keepSign the sign comes back: -2 squared gives -4, and without keepSign it gives 4.
    return (m_keepSign && value < 0) ? -1.0 * abs : abs;
  }

  protected double getManipulatedAttrValue(double value) {
    double abs = Math.pow(Math.abs(value), m_parameter);
    return (m_keepSign && value < 0) ? -1.0 * abs : abs;
  }

  @Override
  public AttributeType getTargetAttributeType() {
    // Keeps Integer only when the input is Integer and the exponent is whole and not negative.
    // Otherwise the result is Decimal.
    return ((m_inputAttributeType == AttributeType.Integer) && (Math.floor(m_parameter) == m_parameter)
        && (m_parameter >= 0))
        ? m_inputAttributeType
        : AttributeType.Decimal;
  }

}
