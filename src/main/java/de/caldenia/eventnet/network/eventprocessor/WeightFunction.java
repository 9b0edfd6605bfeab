/*
 * Single-method interface, so lambdas can implement it; being Serializable, implementations go
 * along when event types are serialized.
 */
package de.caldenia.eventnet.network.eventprocessor;

import java.io.Serializable;

/**
 * How an event of a type changes one edge attribute: maps the weight of the event to the
 * increment added to the attribute of the edge from source to target.
 */
public interface WeightFunction extends Serializable {

  double getIncrement(double eventWeight);
}
