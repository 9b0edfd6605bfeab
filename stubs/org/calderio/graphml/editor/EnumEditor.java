// Stand-in for the missing graph library: holder of a list of choice values, written from its callers.
package org.calderio.graphml.editor;

/**
 * Something offering a list of values to choose from (a choice item or its editor).
 */
interface EnumEditor {
  Object[] getEnumValues();
}
