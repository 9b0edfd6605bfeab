/*
 * Both fields are final and set once; toString prints l = 3, a = 7 as (3, 7).
 */
package de.caldenia.analysis.role;

/**
 * A position and a value, for the lexicographic sorting of sequences.
 */
class Pair {
  /** the position (from 1) */
  public final int l;
  /** the value */
  public final int a;

  public Pair(int l, int a) {
    this.l = l;
    this.a = a;
  }

  @Override
  public String toString() {
    return "(" + l + ", " + a + ")";
  }
}
