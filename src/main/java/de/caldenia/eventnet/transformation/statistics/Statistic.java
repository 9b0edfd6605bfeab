/*
 * Declares the contract that every dyadic statistic, such as DegreeStat, fulfils: one double for
 * an ordered (ego, alter) pair, taken from the network at time t. Statistics are Serializable, so
 * the fields of subclasses must also be serializable or transient.
 */
package de.caldenia.eventnet.transformation.statistics;

import de.caldenia.eventnet.network.EventNetwork;

import java.io.Serializable;

/**
 * A value computed for a dyad (ego, alter) of an event network at a time, e.g. the weight of the
 * tie between them or the number of their shared neighbours. Written as a column of the statistic
 * table.
 */
public abstract class Statistic implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * @param description description of the statistic, for the user
   */
  public Statistic(String description) {
  }

  /**
   * @param egoId name of the ego (source) node
   * @param alterId name of the alter (target) node
   * @param t the time since start the values are taken at
   * @param en the network
   * @return the value of the statistic for the dyad
   */
  public abstract double getValue(String egoId, String alterId, int t, EventNetwork en);
}
