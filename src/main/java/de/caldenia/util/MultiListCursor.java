/*
 * Chains several ItemCursors into one cursor. curIndex selects the active cursor, and when it runs
 * past its end the chain moves to the next or previous cursor that has items, resetting that
 * cursor to its first or last item. An empty array is replaced by a cursor over an empty ItemList
 * so that index 0 is always valid.
 */
package de.caldenia.util;

import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;

public class MultiListCursor implements ItemCursor {

  private ItemCursor[] cursors;
  private int curIndex;
  
  /**
   * The sub-cursors are not reset here, so iteration starts from the first cursor's current
   * position. Leading cursors that are not ok are skipped.
   */
  public MultiListCursor(ItemCursor[] cursors) {
    if(cursors.length == 0) {
      this.cursors = new ItemCursor[] {new ItemList().cursor()};
    } else {
      this.cursors = cursors;
    }
    this.curIndex = 0;
    if(!ok()) {
      this.next();
    }
  }
  
  @Override
  public boolean ok() {
    return this.cursors[this.curIndex].ok();
  }

  @Override
  public Object current() {
    return this.cursors[this.curIndex].current();
  }

  /**
   * Sums the sizes of all sub-cursors whatever their positions.
   */
  @Override
  public int size() {
    int sum = 0;
    for (int i = 0; i < this.cursors.length; ++i) {
      sum += this.cursors[i].size();
    }
    return sum;
  }

  /**
   * Once the last cursor is exhausted, nextList returns without moving, so curIndex stays on it
   * and ok() is false.
   */
  @Override
  public void next() {
    if(this.cursors[this.curIndex].ok()) {
      this.cursors[this.curIndex].next();
    }
    if(!this.cursors[this.curIndex].ok()) {
      this.nextList();
    }
  }

  @Override
  public void prev() {
    if(this.cursors[this.curIndex].ok()) {
      this.cursors[this.curIndex].prev();
    }
    if(!this.cursors[this.curIndex].ok()) {
      this.prevList();
    }
  }

  @Override
  public void toFirst() {
    this.curIndex = 0;
    this.cursors[this.curIndex].toFirst();
    if(!this.ok()) {
      this.nextList();
    }
  }

  @Override
  public void toLast() {
    this.curIndex = this.cursors.length-1;
    this.cursors[this.curIndex].toLast();
    if(!this.ok()) {
      this.prevList();
    }
  }

  /**
   * Skips cursors with no items. It stops at the last index even if that cursor is not ok.
   */
  private void nextList() {
    do {
      if(this.curIndex == this.cursors.length-1) {
        return;
      }
      this.curIndex++;
      this.cursors[this.curIndex].toFirst();
    } while(!this.cursors[this.curIndex].ok());
  }
  
  private void prevList() {
    do {
      if(this.curIndex == 0) {
        return;
      }
      this.curIndex--;
      this.cursors[this.curIndex].toLast();
    } while(!this.cursors[this.curIndex].ok());
  }
}
