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
 * A set of named options, grouped in sections. {@link #useSection(String)} starts (or returns to) a
 * section; the add methods put an item into the current section. The add methods that take an
 * item name ({@code add...Item(name, value...)}) set the value of an existing item of that name
 * instead of adding a second one. Values are read by name: {@link #getInt(String)} int, {@link #getDouble(String)} double,
 * {@link #getBool(String)} boolean, {@link #getSelectedIndex(String)} index of a choice, {@link #getValue(String)} any value.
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
    OptionItem item = getItem(key);
    return item != null && item.getValue() instanceof String ? (String) item.getValue() : key;
  }

  /** Starts the section of that name, or returns to it if it exists. */
  public OptionSection useSection(String section) {
    for (OptionSection q : sections) {
      if (q.getName().equals(section)) {
        current = q;
        return q;
      }
    }
    current = new OptionSection(section);
    sections.add(current);
    return current;
  }

  /** Number of sections. */
  public int sectionCount() {
    return sections.size();
  }

  /** The section at the index. */
  public OptionSection getSection(int index) {
    return sections.get(index);
  }

  /** Adds an item to the current section. */
  public OptionItem addItem(OptionItem item) {
    if (current == null) {
      useSection(name);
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
    return addItem(new ValueOptionItem(itemName, value));
  }


  /** Boolean item. */
  public OptionItem addBooleanItem(String itemName, boolean value) {
    return valueItem(itemName, Boolean.valueOf(value));
  }

  /** Integer item. */
  public OptionItem addIntItem(String itemName, int value) {
    return valueItem(itemName, Integer.valueOf(value));
  }

  /** Integer item with bounds. */
  public OptionItem addIntItem(String itemName, int value, int min, int max) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(Integer.valueOf(value));
      return item;
    }
    return addItem(new IntegerContext(itemName, value, min, max));
  }

  /** Double item. */
  public OptionItem addDoubleItem(String itemName, double value) {
    return valueItem(itemName, Double.valueOf(value));
  }

  /** Double item with bounds and number of decimal places. */
  public OptionItem addDoubleItem(String itemName, double value, double min, double max, int precision) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(Double.valueOf(value));
      return item;
    }
    return addItem(new DecimalContext(itemName, value, min, max, precision));
  }

  /** Item of the value's type; sets the value if the item exists. */
  public OptionItem addValueItem(String itemName, Object value) {
    return valueItem(itemName, value);
  }

  /** Choice among the values, the one at the index selected. */
  public ChoiceOptionItem addChoiceItem(String itemName, Object[] values, int index) {
    OptionItem item = inCurrent(itemName);
    if (item instanceof EnumOptionItem) {
      ((EnumOptionItem) item).setEnumValues(values, index >= 0 && index < values.length ? values[index] : null);
      return (ChoiceOptionItem) item;
    }
    return (ChoiceOptionItem) addItem(new ChoiceOptionItem(itemName, values, index));
  }

  /** Choice without values yet. */
  public ChoiceOptionItem addChoiceItem(String itemName) {
    return addChoiceItem(itemName, new String[0], -1);
  }

  /** Multi-line text without a name (e.g. a file preview), shown across the whole width. */
  public OptionItem addTextArea(String text) {
    return addItem(new TextAreaOptionItem("", text, 10));
  }

  /** Comment (shown without a label) in the given font size. */
  public OptionItem addComment(String comment, int fontSize) {
    return addItem(new CommentOptionItem(comment, fontSize));
  }

  /** Text item. */
  public OptionItem addStringItem(String itemName, String value) {
    OptionItem item = inCurrent(itemName);
    if (item != null) {
      item.setValue(value);
      return item;
    }
    return addItem(new StringOptionItem(itemName, value));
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
  public OptionItem getItem(String itemName) {
    for (OptionSection q : sections) {
      for (OptionItem p : q.items()) {
        if (itemName.equals(p.getName())) {
          return p;
        }
      }
    }
    return null;
  }

  /** Value of the item. */
  public Object getValue(String itemName) {
    return getItem(itemName).getValue();
  }

  /** Value of the item of that name in the given section. */
  public Object getValue(String section, String itemName) {
    for (OptionSection q : sections) {
      if (q.getName().equals(section)) {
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
  public void setValue(String section, String itemName, Object value) {
    for (OptionSection q : sections) {
      if (q.getName().equals(section)) {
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
  public int getInt(String itemName) {
    return ((Number) getValue(itemName)).intValue();
  }

  /** Double value of the item. */
  public double getDouble(String itemName) {
    return ((Number) getValue(itemName)).doubleValue();
  }

  /** Boolean value of the item. */
  public boolean getBool(String itemName) {
    return ((Boolean) getValue(itemName)).booleanValue();
  }

  /** Text value of the item. */
  public String getString(String itemName) {
    return (String) getValue(itemName);
  }

  /** Index of the selected value of a choice item. */
  public int getSelectedIndex(String itemName) {
    return ((EnumOptionItem) getItem(itemName)).getIndex();
  }

  /** Sets every item back to its initial value. */
  public void resetValues() {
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
  public boolean showEditor() {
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
