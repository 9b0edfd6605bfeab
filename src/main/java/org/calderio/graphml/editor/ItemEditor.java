package org.calderio.graphml.editor;

/**
 * An {@link org.calderio.graphml.editor.Editor Editor} representing an {@link org.calderio.graphml.editor.OptionItem OptionItem}.
 */
interface ItemEditor extends BaseEditor
{
  /**
   * Checks whether this ItemEditor is auto-commiting.
   */
  boolean isAutoCommit2();

  /**
   * Check whether this ItemEditor requests to adopt new values.
   */
  boolean isAdopting();

  /**
   * Query whether the underlying editor is enabled, or not.
   */
  boolean isEnabledFlag();

  /**
   * Query the name of the item this editor edits.
   */
  String getItemName();

  /**
   * Retrieve an attribute carried by this editor.
   */
  Object getAttribute(String attribute);


}
