/*
 * Keeps a node's labels in two ItemLists of SequenceIt entries, one for the in-direction and one
 * for the out-direction, with addSequenceItem routing each label by its flag. equals compares both
 * lists position by position, and size counts entries in both.
 */
package de.caldenia.analysis.role;

import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;

class Sequence {
  public ItemList inSequence;
  public ItemList outSequence;

  public Sequence() {
    reset();
  }

  public Sequence(Sequence pS) {
    inSequence = new ItemList(pS.inSequence.cursor());
    outSequence = new ItemList(pS.outSequence.cursor());
  }

  public void addSequenceItem(Integer pLabel, boolean pIsIn) {
    SequenceIt si = new SequenceIt(pLabel, pIsIn);
    if (pIsIn) {
      inSequence.add(si);
    }
    else {
      outSequence.add(si);
    }
  }

  /**
   * Order matters: in-lists [1,2] and [2,1] compare unequal even with the same labels.
   */
  public boolean equals(Sequence pS) {
    boolean ret = true;
    //first look at sizes
    if ((pS.inSequence.size() == inSequence.size()) &&
       (pS.outSequence.size() == outSequence.size())) {

      ItemCursor c0 = inSequence.cursor(),
             c1 = pS.inSequence.cursor();

      // Only c0 is tested, since c1 has the same length after the size check.
      while (c0.ok()) {
        SequenceIt s0 = (SequenceIt) c0.current(),
                   s1 = (SequenceIt) c1.current();

        if (!s0.equals(s1)) {
          return false;
        }
        c0.next();
        c1.next();
      }

      c0 = outSequence.cursor();
      c1 = pS.outSequence.cursor();

      while (c0.ok()) {
        SequenceIt s0 = (SequenceIt) c0.current(),
                   s1 = (SequenceIt) c1.current();

        if (!s0.equals(s1)) {
          return false;
        }
        c0.next();
        c1.next();
      }

    } else {
      ret = false;
    }
    return ret;
  }

  public void reset() {
    inSequence = new ItemList();
    outSequence = new ItemList();
  }

  public int size() {
    return outSequence.size() + inSequence.size();
  }

  @Override
  public String toString() {
    return "Out = " + outSequence + "  -  In = " + inSequence;
  }
}
