// Stand-in for the missing graph library: a group of option items with attributes, written from its callers.
package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A set of option items with attributes (e.g. the items a rule applies to, or a group shown
 * under a common title).
 */
public class ItemSelector {

  /** Attribute key of the group's title. */
  public static final String ATTRIBUTE_TITLE = "OptionGroup.title";

  private final List<OptionItem> items = new ArrayList<>();
  private final Map<String, Object> attributes = new HashMap<>();

  public void add(OptionItem item) {
    if (!items.contains(item)) {
      items.add(item);
    }
  }

  public boolean contains(Object item) {
    return items.contains(item);
  }

  public Iterator iterator() {
    return items.iterator();
  }

  public Object getAttribute(String key) {
    return attributes.get(key);
  }

  public void setAttribute(String key, Object value) {
    attributes.put(key, value);
  }
}
