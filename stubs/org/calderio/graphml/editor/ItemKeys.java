// Stand-in for the missing graph library: resource keys of option items, written from its callers.
package org.calderio.graphml.editor;

/**
 * Resource keys of option items.
 */
final class ItemKeys {

  private ItemKeys() {
  }

  /** The item's context attribute and name, "context.name", or the name alone without a context. */
  static String keyOf(OptionItem item) {
    Object context = item.getAttribute(OptionItem.ATTRIBUTE_CONTEXT);
    if (context instanceof String && ((String) context).length() > 0) {
      return context + "." + item.getName();
    }
    return item.getName();
  }
}
