/*
 * Callback told through a TemplateChangeEvent when a node or edge template changes.
 */
package de.caldenia.base;

public interface TemplateChangeListener {

  void onTemplateChangeEvent(TemplateChangeEvent<?> event);

}
