// Stand-in for the missing graph library: ordered list of option items with properties (a page of options), written from its callers.
package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The option items of one page, in order, with properties of the page.
 */
public class PropertyModel<T extends OptionItem> {

  /** Property: prefix of the resource keys of the page's items. */
  public static final String PREFIX_KEY = "PropertyModel.prefix";

  private final List<T> items = new ArrayList<>();
  private final Map<String, Object> properties = new HashMap<>();

  public void add(T item) {
    items.add(item);
  }

  public int size() {
    return items.size();
  }

  public T getItem(int index) {
    return items.get(index);
  }

  public int indexOf(Object item) {
    return items.indexOf(item);
  }

  public Iterator iterator() {
    return items.iterator();
  }

  public Object getProperty(String key) {
    return properties.get(key);
  }

  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }
}
