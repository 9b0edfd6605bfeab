/*
 * Callers read and change the public field directly; the constructor gives its start value.
 */
package de.caldenia.analysis.role;

/**
 * A mutable counter that several map entries can share.
 */
class Count {
  public int count;

  public Count(int count) {
    this.count = count;
  }
}
