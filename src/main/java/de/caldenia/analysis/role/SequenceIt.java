/*
 * Both fields are final; the sort order and equality depend only on label and direction.
 */
package de.caldenia.analysis.role;

/**
 * An item of a {@link Sequence}: the label (block index) of a neighbour, reached by an in- or an
 * out-link.
 */
class SequenceIt {
  public final Integer label;
  public final boolean isIn;

  public SequenceIt(Integer pLabel, boolean pIsIn) {
    label = pLabel;
    isIn = pIsIn;
  }

  /**
   * The value sequences are sorted by. It holds the direction, too: 2 * label for out-items and
   * 2 * label + 1 for in-items, so an in- and an out-item never compare equal.
   */
  public int getSortValue() {
    // Example: label 4 gives 8 for out and 9 for in, and label 5 out gives 10, so items sort by
    // label first and outs before ins. label must not be null.
    return 2 * label.intValue() + (isIn ? 1 : 0);
  }

  /**
   * This overloads rather than overrides equals(Object), like {@link Sequence#equals(Sequence)}.
   */
  public boolean equals(SequenceIt pS) {
    return label.equals(pS.label) && isIn == pS.isIn;
  }

  @Override
  public String toString() {
    return (isIn ? "in " : "out ") + label;
  }
}
