/*
 * Rounds values downward using Helper4Math.floor, with the parameter cast to int as its second
 * argument. The target type is always Integer.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.util.Helper4Math;

/**
 * This class provides operations that manipulate attributes by rounding the
 * value downwards
 */
public final class FloorOperation<GraphItem> extends ParametrisedSimpleArithmeticOperation<GraphItem> {

  protected Object getManipulatedDefaultValue(double value) {
    // The cast truncates toward zero, so a parameter of -1.5 is passed as -1.
    return Helper4Math.floor(value, (int) m_parameter);
  }

  protected double getManipulatedAttrValue(double value) {
    return Helper4Math.floor(value, (int) m_parameter);
  }
  
  @Override
  public AttributeType getTargetAttributeType() {
    return AttributeType.Integer;
  }

}
