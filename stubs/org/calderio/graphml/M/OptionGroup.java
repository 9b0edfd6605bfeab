// Stand-in for the missing graph library: group of option items, written from its callers.
package org.calderio.graphml.M;

import java.util.ArrayList;
import java.util.Collection;

import org.calderio.graphml.editor.ItemSelector;
import org.calderio.graphml.editor.OptionItem;

/**
 * A group of option items shown together (under the title attribute "OptionGroup.title"):
 * {@link ItemSelector} with the short-named members the program calls. Each added item lists
 * the group in its {@link OptionItem#ATTRIBUTE_GROUPS} attribute (a collection of groups).
 */
public class OptionGroup extends ItemSelector {

  /** Sets a group attribute, e.g. "OptionGroup.title". */
  public void setGroupAttribute(String key, Object value) {
    setAttribute(key, value);
  }

  /** Adds an item to the group. */
  public void addItem(OptionItem item) {
    add(item);
    Object groups = item.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
    if (!(groups instanceof Collection)) {
      groups = new ArrayList<>();
      item.setAttribute(OptionItem.ATTRIBUTE_GROUPS, groups);
    }
    ((Collection) groups).add(this);
  }
}
