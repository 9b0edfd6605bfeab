/*
 * Holds two values of any types in public, mutable fields, with no equality or hashing of its own.
 */
package de.caldenia.eventnet.helper;

import java.io.Serializable;

/**
 * Two values kept together, e.g. an attribute name with its increment or a node name with a
 * node value.
 */
public class Pair<A, B> implements Serializable {

  private static final long serialVersionUID = 1L;

  public A firstValue;
  public B secondValue;

  public Pair(A firstValue, B secondValue) {
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }
}
