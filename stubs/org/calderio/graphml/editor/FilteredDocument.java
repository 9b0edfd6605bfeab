// Stand-in for the missing graph library: text document of the number fields, written from its callers.
package org.calderio.graphml.editor;

import javax.swing.text.PlainDocument;

/**
 * Document whose subclasses drop unwanted characters. With the input option set, a leading
 * sign ('-' or '+') is accepted at the start of the text.
 */
abstract class FilteredDocument extends PlainDocument {

  private boolean inputOption;

  void setInputOption(boolean allowSign) {
    this.inputOption = allowSign;
  }

  boolean isLeadingCharAllowed(char c) {
    return inputOption && (c == '-' || c == '+');
  }
}
