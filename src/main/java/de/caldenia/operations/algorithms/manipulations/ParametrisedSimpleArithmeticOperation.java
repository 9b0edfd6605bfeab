/*
 * Adds a numeric parameter, stored through setParameter, to the arithmetic manipulations that read
 * m_parameter.
 */
package de.caldenia.operations.algorithms.manipulations;

public abstract class ParametrisedSimpleArithmeticOperation<GraphItem> extends
    SimpleArithmeticManipulations<GraphItem> {

  protected double m_parameter;

  public void setParameter(double parameter) {
    m_parameter = parameter;
  }

  public boolean needsParameter() {
    return true;
  }

}
