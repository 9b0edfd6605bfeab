// Stand-in for the missing graph library: section (page) of an option handler, written from its callers.
package org.calderio.graphml.M;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.editor.PropertyModel;

/**
 * A named section of an {@link OptionHandler}: its items in the order they were added
 * ({@link PropertyModel} with the section's name).
 */
public class OptionSection extends PropertyModel<OptionItem> {

  private final String name;

  OptionSection(String name) {
    this.name = name;
  }

  /** The section's name. */
  public String getName() {
    return name;
  }

  /** The section's items, in order. */
  List<OptionItem> items() {
    List<OptionItem> list = new ArrayList<>(size());
    for (int k = 0; k < size(); k++) {
      list.add(getItem(k));
    }
    return list;
  }
}
