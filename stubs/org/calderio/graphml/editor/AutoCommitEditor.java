// Stand-in for the missing graph library: base class of the item editors, written from its callers.
package org.calderio.graphml.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * Base of the editors of one {@link OptionItem}. Subclasses keep the value, enabled and
 * valueUndefined state (usually in a Swing component) and report changes through the publish
 * methods; in auto-commit mode a value change is written to the item at once.
 */
public abstract class AutoCommitEditor implements Editor, PropertyChangeSource, VetoableChangeBroadcaster {

  public static final String PROPERTY_VALUE = OptionItem.PROPERTY_VALUE;
  public static final String PROPERTY_ENABLED = OptionItem.PROPERTY_ENABLED;
  public static final String PROPERTY_VALUE_UNDEFINED = OptionItem.PROPERTY_VALUE_UNDEFINED;
  /** Item attribute: whether new editors adopt the item's changes. */
  public static final String ATTRIBUTE_AUTO_ADOPT = "ItemEditor.autoAdopt";
  /** Item attribute: whether new editors commit their changes at once. */
  public static final String ATTRIBUTE_AUTO_COMMIT = "ItemEditor.autoCommit";

  /** The edited item. */
  protected final OptionItem item;

  /** The edited item (same as {@link #item}). */
  protected final OptionItem optionItem;

  private final PropertyChangeHandler changes;
  private boolean autoAdopt;
  private boolean autoCommit;
  private boolean committing;

  protected AutoCommitEditor(OptionItem item) {
    this.item = item;
    this.optionItem = item;
    this.changes = new PropertyChangeHandler(this);
    this.autoAdopt = !Boolean.FALSE.equals(item.getAttribute(ATTRIBUTE_AUTO_ADOPT));
    this.autoCommit = Boolean.TRUE.equals(item.getAttribute(ATTRIBUTE_AUTO_COMMIT));
  }

  public OptionItem getItem() {
    return item;
  }

  public boolean isAutoAdopt() {
    return autoAdopt;
  }

  public void setAutoAdopt(boolean autoAdopt) {
    this.autoAdopt = autoAdopt;
  }

  public boolean isAutoCommit() {
    return autoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  /** Writes the editor's value (or its undefined state) to the item. */
  public void commitValue() {
    if (isValueUndefined()) {
      item.setValueUndefined(true);
    } else {
      item.setValue(getValue());
      item.setValueUndefined(false);
    }
  }

  /** Shows the item's value, enabled and undefined state. */
  public void adoptItemValue() {
    setValue(item.getValue());
    setEnabled(item.isEnabled());
    setValueUndefined(item.isValueUndefined());
  }

  public void resetValue() {
    adoptItemValue();
  }

  protected void publishValueChange(Object oldValue, Object newValue) {
    changes.fireChange(PROPERTY_VALUE, oldValue, newValue);
    if (autoCommit && !committing) {
      committing = true;
      try {
        commitValue();
      } finally {
        committing = false;
      }
    }
  }

  protected void publishEnabledChange(boolean oldValue, boolean newValue) {
    changes.fireChange(PROPERTY_ENABLED, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }

  protected void publishValueUndefinedChange(boolean oldValue, boolean newValue) {
    changes.fireChange(PROPERTY_VALUE_UNDEFINED, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    if (autoCommit && !committing) {
      committing = true;
      try {
        commitValue();
      } finally {
        committing = false;
      }
    }
  }

  protected void firePropertyChange(String name, Object oldValue, Object newValue) {
    changes.fireChange(name, oldValue, newValue);
  }

  protected void fireVetoableChange(String name, Object oldValue, Object newValue) throws PropertyVetoException {
    changes.fireVetoChange(name, oldValue, newValue);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    changes.removePropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    changes.addPropertyChangeListener(name, l);
  }

  public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    changes.removePropertyChangeListener(name, l);
  }

  public void addVetoableChangeListener(VetoableChangeListener l) {
    changes.addVetoableChangeListener(l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l) {
    changes.removeVetoableChangeListener(l);
  }
}
