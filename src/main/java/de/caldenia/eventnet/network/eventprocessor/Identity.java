/*
 * Weight function that passes the event weight through unchanged, so a weight of 3 adds 3.
 */
package de.caldenia.eventnet.network.eventprocessor;

/**
 * The event weight itself is added to the attribute.
 */
public class Identity implements WeightFunction {

  private static final long serialVersionUID = 1L;

  @Override
  public double getIncrement(double eventWeight) {
    return eventWeight;
  }
}
