// Stand-in for the missing graph library: option item choosing one of a list of values, written from its callers.
package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An option item whose value is one of a list of values (shown as a combo box). Values not in
 * the list are ignored.
 */
public class EnumOptionItem extends ValueOptionItem implements EnumEditor {

  /** Property fired when the list of values changes; old and new value are arrays. */
  public static final String PROPERTY_ENUM = "enum";

  private final List<Object> values;
  private final Object[] defaultValues;

  public EnumOptionItem(String name, Object[] values, int index) {
    super(name, index >= 0 && index < values.length ? values[index] : null);
    this.values = new ArrayList<>(Arrays.asList(values));
    this.defaultValues = values.clone();
    if (getClassType() == null) {
      setClassType(values.getClass().getComponentType());
    }
  }

  public Object[] getEnumValues() {
    return values.toArray();
  }

  public Object[] getDefaultEnumValues() {
    return defaultValues.clone();
  }

  /** Replaces the list of values and selects the given value. */
  public void setEnumValues(Object[] newValues, Object selected) {
    Object[] old = getEnumValues();
    values.clear();
    values.addAll(Arrays.asList(newValues));
    if (Equality.differs(old, newValues)) {
      firePropertyChange(PROPERTY_ENUM, old, newValues.clone());
    }
    setValue(selected);
  }

  /** Adds a value to the end of the list. */
  protected void addEnumValue(Object v) {
    Object[] old = getEnumValues();
    values.add(v);
    if (getClassType() == null && v != null) {
      setClassType(v.getClass());
    }
    firePropertyChange(PROPERTY_ENUM, old, getEnumValues());
  }

  /** Index of the current value, -1 if none is selected. */
  public int getIndex() {
    return value == null ? -1 : values.indexOf(value);
  }

  /** Selects the value at the index. */
  public void setIndex(int index) {
    setValue(values.get(index));
  }

  public void setValue(Object newValue) {
    if (newValue == null || values.contains(newValue)) {
      super.setValue(newValue);
    }
  }
}
