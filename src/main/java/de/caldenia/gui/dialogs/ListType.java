/*
 * The kinds of values a list component edits: text, integers or decimals.
 */
package de.caldenia.gui.dialogs;

/**
 * The kind of values a DialogListComponent edits.
 */
public enum ListType {
  STRING,
  INTEGER,
  DECIMAL
}
