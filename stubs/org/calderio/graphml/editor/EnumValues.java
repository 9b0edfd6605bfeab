// Stand-in for the missing graph library: list of choice values kept by an editor, written from its callers.
package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A copy of the values of a choice item.
 */
final class EnumValues {

  private final List<Object> values = new ArrayList<>();

  EnumValues(Object[] values) {
    setValues(values);
  }

  int indexOf(Object value) {
    return values.indexOf(value);
  }

  Object[] toArray() {
    return values.toArray();
  }

  void setValues(Object[] newValues) {
    values.clear();
    values.addAll(Arrays.asList(newValues));
  }
}
