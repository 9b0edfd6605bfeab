package de.caldenia.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Wrapper for swing components in order to use them in CaldeniaChooserDialogs.
 * 
 *
 * @param <T> the type of elements returned by the method return
 */
public abstract class DialogComponent<T> {

  /**
   * Set when the component stands for several selected items with differing values.
   */
  protected boolean unused;
  /**
   * Last value marked as default. reset() restores it and isUnused() compares against it.
   */
  protected T defaultVal;

  /**
   * A plain list, so a listener added twice is also notified twice.
   */
  private List<ChangeListener> listeners = new ArrayList<>();

  /**
   * Returns the selected value
   * 
   * @return the value of the underlying UI component
   */
  public abstract T get();

  /**
   * Applies the specified value without changing the default value.
   * 
   * @param defaultVal the value to apply
   */
  public void set(Object defaultVal) {
    set(defaultVal, false);
  }

  /**
   * Applies the specified data to the underlying UI component.
   * 
   * @param defaultVal new default value
   * @param isDefault should defaultVal also be used to set the default value
   */
  public abstract void set(Object defaultVal, boolean isDefault);

  /**
   * Is the underlying UI component displaying unaltered multiple selection default values.
   * Returns <code>true</code> if both the default value and the current value are
   * <code>null</code>.
   * 
   * @return <code>true</code> if the component is unused and still shows its default value,
   *         <code>false</code> otherwise
   */
  public boolean isUnused() {
    // Both values being null counts as unused even when the unused flag is false.
    if (defaultVal == null && get() == null) {
      return true;
    } else if (defaultVal == null && get() != null) {
      return false;
    } else {
      // defaultVal is non-null here, so equals cannot throw. A null from get() simply compares
      // unequal.
      return unused && defaultVal.equals(this.get());
    }
  }

  /**
   * Sets the unused state of a component.
   * <p>
   * If a component is unused, it is used to signify that multiple items were selected where this
   * component supports multiple selections
   * </p>
   * <p>
   * A single valued DialogComponent ignores this setting.
   * </p>
   * 
   * @param unused the new unused state
   */
  public abstract void setUnused(boolean unused);

  /**
   * Returns the wrapped JComponent
   * 
   * @return the wrapped JComponent
   */
  public abstract JComponent getComponent();

  /**
   * Resets the value to the last default set. Same as calling set(defaultVal)
   */
  public void reset() {
    // set(Object) passes isDefault false, so a reset leaves defaultVal unchanged.
    this.set(defaultVal);
  }

  /**
   * Sets the current state as the component's default state
   */
  public void setDefault() {
    defaultVal = get();
  }

  /**
   * Enable or disable the element
   * 
   * @param enabled enabled state of the element
   * @see #getComponent()
   * @see JComponent#setEnabled(boolean)
   */
  public void enable(boolean enabled) {
    this.getComponent().setEnabled(enabled);
  }

  /**
   * Add a {@link ChangeListener} that gets notified when the value of
   * this {@code DialogComponent} gets changed. If this method is called multiple times with the
   * same argument, it won't replace a previous set listener. To remove a listener, use
   * {@link #removeChangeListener(ChangeListener)}.
   * 
   * @param listener the listener to add
   */
  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * Remove a prevously added ChangeListener. If this does not contain a previously set listener,
   * nothing is changed.
   * 
   * @see #addChangeListener(ChangeListener)
   * @param listener the listener to remove
   */
  public void removeChangeListener(ChangeListener listener) {
    listeners.remove(listener);
  }

  /**
   * Fires a changed Event to all {@link ChangeListener}s
   */
  protected void fireChangedEvent() {
    ChangeEvent e = new ChangeEvent(this);
    // Listeners are called in the order they were added, with one shared event whose source is
    // this wrapper. They must not add or remove listeners from stateChanged, or the ArrayList
    // iterator throws ConcurrentModificationException.
    for (ChangeListener listener : listeners) {
      listener.stateChanged(e);
    }
  }
}
