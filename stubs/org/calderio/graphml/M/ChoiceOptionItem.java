// Stand-in for the missing graph library: option item choosing one of a list of values, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.EnumOptionItem;

/**
 * The choice item of an option handler: {@link EnumOptionItem} with the short-named members
 * the program calls.
 */
public class ChoiceOptionItem extends EnumOptionItem {

  public ChoiceOptionItem(String name, Object[] values, int index) {
    super(name, values, index);
  }

  /** Selects the value at the index. */
  public void setSelectedIndex(int index) {
    setIndex(index);
  }

  /** Adds a value to the list. */
  public void addValue(Object value) {
    addEnumValue(value);
  }
}
