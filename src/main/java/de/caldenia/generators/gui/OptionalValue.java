/*
 * Carries a table cell's own value together with a fallback default; the cell shows the value when
 * one is set and the default otherwise.
 */
package de.caldenia.generators.gui;

/**
 * A table cell value that may be unset: then the cell shows its default value instead
 * (see {@link OptionalValueCellRenderer}).
 *
 * @param <T> type of the value
 */
class OptionalValue<T> {

  /** the cell's own value, or null if the default applies */
  private final T value;

  private final T defaultValue;

  OptionalValue(T value, T defaultValue) {
    this.value = value;
    this.defaultValue = defaultValue;
  }

  public T getValue() {
    return value;
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  @Override
  public String toString() {
    // The value wins when it is non-null; if both are null, String.valueOf gives "null".
    return String.valueOf(value != null ? value : defaultValue);
  }
}
