// Stand-in for the missing graph library: keys of the style options given to editors, written from its callers.
package org.calderio.graphml.editor;

/**
 * Keys of the option map handed to editor factories.
 */
final class FlagKeys {

  /** Whether a text editor shows its text in a pop-up. */
  static final String IS_POP_UP = "ItemEditor.popUp";

  private FlagKeys() {
  }

  /** An editor that is told the table/list context it renders in. */
  interface EditorAware {
  }
}
