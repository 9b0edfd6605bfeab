// Stand-in for the missing graph library: option item holding a value of any type, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.ValueOptionItem;

/**
 * The value item type the program extends: {@link ValueOptionItem} under its short name.
 */
public class K extends ValueOptionItem {

  public K(String name, Object value) {
    super(name, value);
  }
}
