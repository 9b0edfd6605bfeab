// Stand-in for the missing graph library: editor of a single option item, written from its callers.
package org.calderio.graphml.editor;

/**
 * An editor for one {@link OptionItem}. It keeps its own value, enabled and valueUndefined state;
 * in auto-adopt mode it takes over the item's changes, in auto-commit mode it writes its own
 * changes to the item at once.
 */
public interface Editor extends BaseEditor {

  OptionItem getItem();

  Object getValue();

  void setValue(Object value);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  boolean isValueUndefined();

  void setValueUndefined(boolean undefined);

  boolean isAutoAdopt();

  void setAutoAdopt(boolean autoAdopt);

  boolean isAutoCommit();

  void setAutoCommit(boolean autoCommit);
}
