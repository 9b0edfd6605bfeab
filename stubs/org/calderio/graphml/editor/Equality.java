// Stand-in for the missing graph library: null-safe value comparisons of the option editors, written from its callers.
package org.calderio.graphml.editor;

import java.awt.Color;
import java.util.Arrays;

/**
 * Null-safe comparisons; arrays are compared element by element.
 */
final class Equality {

  private Equality() {
  }

  static boolean areEqual(Object a, Object b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    if (a instanceof Object[] && b instanceof Object[]) {
      return Arrays.deepEquals((Object[]) a, (Object[]) b);
    }
    return a.equals(b);
  }

  static boolean differs(Object a, Object b) {
    return !areEqual(a, b);
  }

  static boolean differ(Object a, Object b) {
    return !areEqual(a, b);
  }

  static boolean notEqual(Object a, Object b) {
    return !areEqual(a, b);
  }

  static Boolean toBoolean(boolean b) {
    return Boolean.valueOf(b);
  }

  /** The value as a color, or null if it is none. */
  static Color toColor(Object value) {
    return value instanceof Color ? (Color) value : null;
  }
}
