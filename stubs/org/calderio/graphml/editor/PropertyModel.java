// Stand-in for the missing graph library: ordered list of option items (a page of options), written from its callers.
package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The option items of one page, in order.
 */
public class PropertyModel<T extends OptionItem> {

  /** Property: prefix of the resource keys of the page's items. */
  public static final String PREFIX_KEY = "PropertyModel.prefix";

  private final List<T> items = new ArrayList<>();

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

  /** A property of the page; no page here has properties. */
  public Object getProperty(String key) {
    return null;
  }
}
