// Stand-in for the missing graph library: option handler (named, typed options in sections), written from its callers.
package org.calderio.graphml.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.calderio.graphml.editor.BaseEditor;
import org.calderio.graphml.editor.CommentOptionItem;
import org.calderio.graphml.editor.DecimalContext;
import org.calderio.graphml.editor.EnumOptionItem;
import org.calderio.graphml.editor.IntegerContext;
import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.editor.StringOptionItem;
import org.calderio.graphml.editor.TextAreaOptionItem;
import org.calderio.graphml.editor.ValueOptionItem;

/**
 * A set of named options, grouped in sections. {@link #j(String)} starts (or returns to) a
 * section; the add methods put an item into the current section. The add methods named
 * {@code a(name, value...)} set the value of an existing item of that name instead of adding a
 * second one. Values are read by name: {@link #c(String)} int, {@link #d(String)} double,
 * {@link #e(String)} boolean, {@link #g(String)} index of a choice, {@link #h(String)} any value.
 * Editors are made by {@link EditorFactory#createEditor(OptionHandler)}.
 */
public class OptionHandler {

  final String name;
  final List<OptionSection> sections = new ArrayList<>();
  private OptionSection current;
  private final List<BaseEditor> editors = new ArrayList<>();
  private final List<BaseEditor.EditorListener> editorListeners = new ArrayList<>();

  private static OptionHandler instance;

  public OptionHandler(String name) {
    this.name = name;
  }

  /** The option handler shared by the whole application, made on first use. */
  public static synchronized OptionHandler getInstance() {
    if (instance == null) {
      instance = new OptionHandler("Options");
    }
    return instance;
  }

  /** The text value of the item named by the key, or the key itself if there is no such text. */
  public String getText(String key) {
    OptionItem item = i(key);
    return item != null && item.getValue() instanceof String ? (String) item.getValue() : key;
  }

  /** Starts the section of that name, or returns to it if it exists. */
  public OptionSection j(String section) {
    for (OptionSection q : sections) {
      if (q.a().equals(section)) {
        current = q;
        return q;
      }
    }
    current = new OptionSection(section);
    sections.add(current);
    return current;
  }

  /** Number of sections. */
  public int e() {
    return sections.size();
  }

  /** The section at the index. */
  public OptionSection a(int index) {
    return sections.get(index);
  }

  /** Adds an item to the current section. */
  public OptionItem a(OptionItem item) {
    if (current == null) {
      j(name);
    }
    current.add(item);
    return item;
  }

  private OptionItem valueItem(String itemName, Object value) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(value);
      return item;
    }
    return a(new ValueOptionItem(itemName, value));
  }


  /** Boolean item. */
  public OptionItem a(String itemName, boolean value) {
    return valueItem(itemName, Boolean.valueOf(value));
  }

  /** Integer item. */
  public OptionItem a(String itemName, int value) {
    return valueItem(itemName, Integer.valueOf(value));
  }

  /** Integer item with bounds. */
  public OptionItem a(String itemName, int value, int min, int max) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(Integer.valueOf(value));
      return item;
    }
    return a(new IntegerContext(itemName, value, min, max));
  }

  /** Double item. */
  public OptionItem a(String itemName, double value) {
    return valueItem(itemName, Double.valueOf(value));
  }

  /** Double item with bounds and number of decimal places. */
  public OptionItem a(String itemName, double value, double min, double max, int precision) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(Double.valueOf(value));
      return item;
    }
    return a(new DecimalContext(itemName, value, min, max, precision));
  }

  /** Item of the value's type; sets the value if the item exists. */
  public OptionItem a(String itemName, Object value) {
    return valueItem(itemName, value);
  }

  /** Choice among the values, the one at the index selected. */
  public ChoiceOptionItem a(String itemName, Object[] values, int index) {
    OptionItem item = inCurrent(itemName);
    if (item instanceof EnumOptionItem) {
      ((EnumOptionItem) item).setEnumValues(values, index >= 0 && index < values.length ? values[index] : null);
      return (ChoiceOptionItem) item;
    }
    return (ChoiceOptionItem) a(new ChoiceOptionItem(itemName, values, index));
  }

  /** Choice without values yet. */
  public ChoiceOptionItem a(String itemName) {
    return a(itemName, new String[0], -1);
  }

  /** Multi-line text without a name (e.g. a file preview), shown across the whole width. */
  public OptionItem b(String text) {
    return a(new TextAreaOptionItem("", text, 10));
  }

  /** Comment (shown without a label) in the given font size. */
  public OptionItem b(String comment, int fontSize) {
    return a(new CommentOptionItem(comment, fontSize));
  }

  /** Text item. */
  public OptionItem b(String itemName, String value) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(value);
      return item;
    }
    return a(new StringOptionItem(itemName, value));
  }

  public OptionItem addStringItem(String itemName, String value) {
    return b(itemName, value);
  }

  public OptionItem addBooleanItem(String itemName, boolean value) {
    return a(itemName, value);
  }

  /** The item of that name in the current section (items of other sections may share its name). */
  private OptionItem inCurrent(String itemName) {
    if (current != null) {
      for (OptionItem p : current.items()) {
        if (itemName.equals(p.getName())) {
          return p;
        }
      }
    }
    return null;
  }

  /** The first item of that name, null if there is none. */
  public OptionItem i(String itemName) {
    for (OptionSection q : sections) {
      for (OptionItem p : q.items()) {
        if (itemName.equals(p.getName())) {
          return p;
        }
      }
    }
    return null;
  }

  public OptionItem getItem(String itemName) {
    return i(itemName);
  }

  /** Value of the item. */
  public Object h(String itemName) {
    return i(itemName).getValue();
  }

  /** Value of the item of that name in the given section. */
  public Object c(String section, String itemName) {
    for (OptionSection q : sections) {
      if (q.a().equals(section)) {
        for (OptionItem p : q.items()) {
          if (itemName.equals(p.getName())) {
            return p.getValue();
          }
        }
      }
    }
    throw new IllegalArgumentException("no item " + itemName + " in section " + section);
  }

  /**
   * Sets the value of the item of that name in the given section; a text is converted to the
   * item's type (numbers, booleans, enum constants by name).
   */
  public void a(String section, String itemName, Object value) {
    for (OptionSection q : sections) {
      if (q.a().equals(section)) {
        for (OptionItem p : q.items()) {
          if (itemName.equals(p.getName())) {
            if (value instanceof String && p.getClassType() != null && p.getClassType() != String.class) {
              p.setStringValue((String) value);
            } else {
              p.setValue(value);
            }
            return;
          }
        }
      }
    }
    throw new IllegalArgumentException("no item " + itemName + " in section " + section);
  }

  /** Integer value of the item. */
  public int c(String itemName) {
    return ((Number) h(itemName)).intValue();
  }

  /** Double value of the item. */
  public double d(String itemName) {
    return ((Number) h(itemName)).doubleValue();
  }

  /** Boolean value of the item. */
  public boolean e(String itemName) {
    return ((Boolean) h(itemName)).booleanValue();
  }

  /** Text value of the item. */
  public String f(String itemName) {
    return (String) h(itemName);
  }

  /** Index of the selected value of a choice item. */
  public int g(String itemName) {
    return ((EnumOptionItem) i(itemName)).getIndex();
  }

  /** Sets every item back to its initial value. */
  public void k() {
    for (OptionSection q : sections) {
      for (OptionItem p : q.items()) {
        p.resetValue();
      }
    }
  }

  /**
   * Shows the options in a modal dialog; on OK the edited values are written to the items.
   * @return whether the dialog was closed with OK
   */
  public boolean f() {
    BaseEditor editor = new EditorFactory().createEditor(this);
    int answer = JOptionPane.showConfirmDialog(null, editor.getComponent(), name,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      editor.commitValue();
      return true;
    }
    return false;
  }

  /** The editors made for this handler. */
  public List getEditors() {
    return Collections.unmodifiableList(editors);
  }

  public void addEditorListener(BaseEditor.EditorListener l) {
    editorListeners.add(l);
  }

  /** Registers an editor made for this handler and tells the editor listeners. */
  void editorCreated(BaseEditor editor) {
    editors.add(editor);
    BaseEditor.EditorEvent event = new BaseEditor.EditorEvent(this, editor);
    for (BaseEditor.EditorListener l : new ArrayList<>(editorListeners)) {
      l.editorCreated(event);
    }
  }
}
