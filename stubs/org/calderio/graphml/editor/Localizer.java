// Stand-in for the missing graph library: source of localized texts for editors, written from its callers.
package org.calderio.graphml.editor;

/**
 * Looks up the text for a key.
 */
public interface Localizer {

  /** The text for the key. */
  String getString2(String key);

  default String getString(String key) {
    return getString2(key);
  }

  default String localize(String key) {
    return getString2(key);
  }
}
