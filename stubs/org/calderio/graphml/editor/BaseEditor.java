// Stand-in for the missing graph library: the common editor interface of option items and handlers, written from its callers.
package org.calderio.graphml.editor;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * An editor shows values in a Swing component and transfers them between the component and
 * the edited items.
 */
public interface BaseEditor {

  /** The component that shows and edits the values. */
  JComponent getComponent();

  /** Writes the values shown by the editor to the items. */
  void commitValue();

  /** Shows the current values of the items. */
  void adoptItemValue();

  /** Discards the edits, showing the items' values again. */
  void resetValue();

  /** Told when editors for a model are created or disposed. */
  interface EditorListener {
    void editorCreated(EditorEvent event);

    void editorDisposed(EditorEvent event);
  }

  /** Event naming the editor that was created or disposed. */
  class EditorEvent extends EventObject {
    private final BaseEditor editor;

    public EditorEvent(Object source, BaseEditor editor) {
      super(source);
      this.editor = editor;
    }

    public BaseEditor getEditor() {
      return editor;
    }
  }
}
