package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;

/**
 * This class provides an operation that manipulates attributes by taking the
 * logarithm of the value.
 */
public final class LogarithmOperation<GraphItem> extends SimpleArithmeticManipulations<GraphItem> {

  private boolean m_keepSign;

  @Override
  public boolean keepsSign() {
    return true;
  }

  @Override
  public void keepSign(boolean keep) {
    m_keepSign = keep;
  }

  protected Object getManipulatedDefaultValue(double value) {
    // Zero is mapped to 0 instead of the -Infinity that Math.log would return.
    if (value == 0) {
      // log(0) is actually -infinite but for visualisation these
      // infinities seem to be stubborn...
      return 0;
    } else {
      // Negative values use the log of their absolute value.
      double log = Math.log(Math.abs(value));
      // keepSign only flips the result for negative inputs. For -0.5 the log is about -0.69, so
      // the result turns positive.
      return (m_keepSign && value < 0) ? -1.0 * log : log;
    }
  }

  protected double getManipulatedAttrValue(double value) {
    if (value == 0) {
      return 0;
    } else {
      double log = Math.log(Math.abs(value));
      return (m_keepSign && value < 0) ? -1.0 * log : log;
    }
  }

  @Override
  public AttributeType getTargetAttributeType() {
    return AttributeType.Decimal;
  }

}
