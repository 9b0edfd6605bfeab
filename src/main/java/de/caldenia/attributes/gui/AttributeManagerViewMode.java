package de.caldenia.attributes.gui;

/**
 * The operations the attribute manager offers for each scope (node, link, dyad, network); with
 * the scope it names the card shown, see
 * {@link AttributeManagerCard#getCardName(de.caldenia.attributes.AttributeStructure.AttributeScope, AttributeManagerViewMode)}.
 */
public enum AttributeManagerViewMode {
  /** show and edit the values */
  ATTRIBUTE_VALUES,
  /** select items by the value of one attribute */
  SIMPLE_SELECTION,
  /** create, modify and delete attributes */
  ATTRIBUTE_CONFIGURATION,
  /** compute attributes from other attributes */
  ATTRIBUTE_OPERATIONS,
  /** select items by a filter over several attributes */
  COMPLEX_SELECTION,
  /** import and export values as CSV */
  ATTRIBUTE_IMPORT_EXPORT
}
