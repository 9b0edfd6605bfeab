// Stand-in for the missing graph library: editors and editor listeners of an option item, written from its callers.
package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editors registered with an item and the listeners told when editors come and go. Events
 * of the item are dispatched to every registered editor.
 */
class EditorList {

  /** Applies an item event to one editor. */
  interface Listener {
    void dispatch(BaseEditor editor);
  }

  private final OptionItem item;
  private final List editors;
  private final List<BaseEditor.EditorListener> listeners = new ArrayList<>(1);

  EditorList(OptionItem item, int capacity) {
    this.item = item;
    this.editors = new ArrayList(capacity);
  }

  void addEditor(Editor editor) {
    if (!editors.contains(editor)) {
      editors.add(editor);
      BaseEditor.EditorEvent e = new BaseEditor.EditorEvent(item, editor);
      for (BaseEditor.EditorListener l : new ArrayList<>(listeners)) {
        l.editorCreated(e);
      }
    }
  }

  void removeEditor(Editor editor) {
    if (editors.remove(editor)) {
      BaseEditor.EditorEvent e = new BaseEditor.EditorEvent(item, editor);
      for (BaseEditor.EditorListener l : new ArrayList<>(listeners)) {
        l.editorDisposed(e);
      }
    }
  }

  List getEditors() {
    return Collections.unmodifiableList(editors);
  }

  void addListener(BaseEditor.EditorListener l) {
    listeners.add(l);
  }

  void removeListener(BaseEditor.EditorListener l) {
    listeners.remove(l);
  }

  /** Applies the event to a copy of the editor list, so editors may unregister meanwhile. */
  void dispatch(OptionItem.EditorEvent event) {
    for (Object e : new ArrayList(editors)) {
      event.dispatch((BaseEditor) e);
    }
  }
}
