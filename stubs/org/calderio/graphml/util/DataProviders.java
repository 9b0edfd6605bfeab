// Stand-in for the missing graph library: data providers made from values, written from its
// callers.
package org.calderio.graphml.util;

import org.calderio.graphml.h.DataProvider;

public final class DataProviders {
  private DataProviders() {
  }

  /** A provider giving the same value for every item. */
  public static DataProvider constant(final Object value) {
    return new DataProvider() {
      public Object get(Object key) {
        return value;
      }

      public int getInt(Object key) {
        return ((Number) value).intValue();
      }

      public double getDouble(Object key) {
        return ((Number) value).doubleValue();
      }

      public boolean getBool(Object key) {
        return ((Boolean) value).booleanValue();
      }
    };
  }

  public static DataProvider create(Object value) {
    return constant(value);
  }
}
