// Stand-in for the missing graph library: option item holding one value, written from its callers.
package org.calderio.graphml.editor;

import java.beans.PropertyVetoException;

/**
 * An option item holding one value. The value's class is the item's class type. Value changes
 * can be vetoed by the item's vetoable listeners; a vetoed value is not taken and the editors
 * are shown the kept value again.
 */
public class ValueOptionItem extends OptionItem {

  /** The current value. */
  protected Object value;

  private final Object defaultValue;

  public ValueOptionItem(String name, Object value) {
    super(name);
    this.value = value;
    this.defaultValue = value;
    if (value != null) {
      setClassType(value.getClass());
    }
  }

  public String getType() {
    Class c = getClassType();
    return c != null ? c.getSimpleName() : "Object";
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object newValue) {
    Object old = value;
    if (Equality.differs(old, newValue)) {
      try {
        fireVetoableChange(PROPERTY_VALUE, old, newValue);
      } catch (PropertyVetoException e) {
        publishValue(old);
        return;
      }
      value = newValue;
      firePropertyChange(PROPERTY_VALUE, old, newValue);
      publishValue(newValue);
    }
  }

  /** Sets the value given at construction. */
  public void resetValue() {
    setValue(defaultValue);
  }
}
