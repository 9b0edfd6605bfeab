// Stand-in for the missing graph library: comparing and sorting helpers, written from its
// callers.
package org.calderio.graphml.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.ItemList;

public final class Ordering {
  private Ordering() {
  }

  /** Marker for comparators the sorting helpers can rely on being consistent. */
  public interface Marker {
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }

  public static int compare(double a, double b) {
    return Double.compare(a, b);
  }

  /** Sorts the list (stable); a null comparator sorts by natural order. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void sort(List list, Comparator comparator) {
    if (list instanceof ItemList) {
      ((ItemList) list).sort(comparator);
    } else {
      Collections.sort(list, comparator);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void sort(Object[] array, Comparator comparator) {
    Arrays.sort(array, comparator);
  }

  /** Comparator of items by the double value the provider gives for them. */
  public static Comparator<Object> createDoubleComparator(final DataProvider values) {
    return new Comparator<Object>() {
      public int compare(Object o1, Object o2) {
        return Double.compare(values.getDouble(o1), values.getDouble(o2));
      }
    };
  }
}
