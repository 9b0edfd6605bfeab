// Stand-in for the missing graph library: factory of Swing editors for option items and handlers, written from its callers.
package org.calderio.graphml.M;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.calderio.graphml.editor.AbstractCompositeEditor;
import org.calderio.graphml.editor.AutoCommitEditor;
import org.calderio.graphml.editor.BaseEditor;
import org.calderio.graphml.editor.CommentOptionItem;
import org.calderio.graphml.editor.DecimalContext;
import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.EnumOptionItem;
import org.calderio.graphml.editor.ItemSelector;
import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.editor.TextAreaOptionItem;
import org.calderio.graphml.util.ConverterRegistry;

/**
 * Makes Swing editors: for a handler a tabbed pane with one panel per section (label and
 * editor of each item side by side), for an item an
 * editor chosen by the item's type (check box, spinner, combo box, text field, text area, color
 * button, comment). Item editors are registered with their item. Subclasses override
 * {@link #createEditor(OptionItem, Map)} to supply editors for own item types.
 */
public class EditorFactory {

  /** Editor of all items of the handler, one tab per section. */
  public BaseEditor createEditor(OptionHandler handler) {
    HandlerEditor editor = new HandlerEditor(handler, this);
    handler.editorCreated(editor);
    return editor;
  }

  /** Editor of the item. */
  public Editor createEditor(OptionItem item) {
    return createEditor(item, Collections.emptyMap());
  }

  /** Editor of the item; the context map is not used here. */
  public Editor createEditor(OptionItem item, Map context) {
    ItemEditor editor = new ItemEditor(item);
    item.addEditor(editor);
    return editor;
  }

  /** The editors of all items of a handler, laid out in a tabbed pane. */
  private static final class HandlerEditor extends AbstractCompositeEditor {
    private final OptionHandler handler;
    private final Map<OptionItem, Editor> itemEditors = new HashMap<>();
    private JTabbedPane pane;

    HandlerEditor(OptionHandler handler, EditorFactory factory) {
      this.handler = handler;
      for (OptionSection q : handler.sections) {
        for (OptionItem p : q.items()) {
          Editor e = factory.createEditor(p);
          e.adoptItemValue();
          itemEditors.put(p, e);
          addEditor(e);
        }
      }
    }

    public JComponent getComponent() {
      if (pane == null) {
        pane = new JTabbedPane();
        for (OptionSection q : handler.sections) {
          pane.addTab(q.getName(), sectionPanel(q));
        }
      }
      return pane;
    }

    /** Label and editor of each item in a row; items of a titled group in a titled sub-panel. */
    private JPanel sectionPanel(OptionSection q) {
      JPanel panel = new JPanel(new GridBagLayout());
      Map<ItemSelector, JPanel> groups = new HashMap<>();
      Map<ItemSelector, Integer> groupRows = new HashMap<>();
      int row = 0;
      for (OptionItem p : q.items()) {
        JPanel target = panel;
        int rowIndex;
        ItemSelector group = titledGroup(p);
        if (group != null) {
          JPanel gp = groups.get(group);
          if (gp == null) {
            gp = new JPanel(new GridBagLayout());
            gp.setBorder(BorderFactory.createTitledBorder((String) group.getAttribute(ItemSelector.ATTRIBUTE_TITLE)));
            groups.put(group, gp);
            groupRows.put(group, 0);
            GridBagConstraints c = constraints(0, row++, 2);
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(gp, c);
          }
          target = gp;
          rowIndex = groupRows.get(group);
          groupRows.put(group, rowIndex + 1);
        } else {
          rowIndex = row++;
        }
        JComponent comp = itemEditors.get(p).getComponent();
        if (p.wantsVisibleName() && p.getName().length() > 0) {
          target.add(new JLabel(p.getName()), constraints(0, rowIndex, 1));
          GridBagConstraints c = constraints(1, rowIndex, 1);
          c.weightx = 1;
          c.fill = GridBagConstraints.HORIZONTAL;
          target.add(comp, c);
        } else {
          GridBagConstraints c = constraints(0, rowIndex, 2);
          c.weightx = 1;
          c.fill = GridBagConstraints.BOTH;
          target.add(comp, c);
        }
      }
      GridBagConstraints filler = constraints(0, row, 2);
      filler.weighty = 1;
      panel.add(new JPanel(), filler);
      return panel;
    }

    /** The first group listed by the item that has a title, null if there is none. */
    private static ItemSelector titledGroup(OptionItem p) {
      Object groups = p.getAttribute(OptionItem.ATTRIBUTE_GROUPS);
      if (groups instanceof Collection) {
        for (Object g : (Collection) groups) {
          if (g instanceof ItemSelector && ((ItemSelector) g).getAttribute(ItemSelector.ATTRIBUTE_TITLE) instanceof String) {
            return (ItemSelector) g;
          }
        }
      }
      return null;
    }

    private static GridBagConstraints constraints(int x, int y, int width) {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = x;
      c.gridy = y;
      c.gridwidth = width;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(2, 2, 2, 2);
      return c;
    }
  }

  /** Editor of one item in a Swing component fitting the item's type. */
  static final class ItemEditor extends AutoCommitEditor {
    private final JComponent component;
    private final JComponent focus;
    private Object value;
    private boolean undefined;
    private boolean updating;

    ItemEditor(OptionItem item) {
      super(item);
      value = item.getValue();
      undefined = item.isValueUndefined();
      Class type = item.getClassType();
      if (item instanceof CommentOptionItem) {
        JTextArea text = new JTextArea(String.valueOf(item.getValue()));
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setOpaque(false);
        Object size = item.getAttribute(CommentOptionItem.FONT_SIZE_KEY);
        if (size instanceof Integer) {
          text.setFont(text.getFont().deriveFont(Font.PLAIN, ((Integer) size).floatValue()));
        }
        focus = component = text;
      } else if (item instanceof EnumOptionItem) {
        JComboBox<Object> box = new JComboBox<>(((EnumOptionItem) item).getEnumValues());
        box.setSelectedItem(value);
        box.addActionListener(e -> changed());
        item.addPropertyChangeListener(EnumOptionItem.PROPERTY_ENUM, this::enumChanged);
        focus = component = box;
      } else if (type == Boolean.class) {
        JCheckBox check = new JCheckBox();
        check.setSelected(Boolean.TRUE.equals(value));
        check.addItemListener(e -> changed());
        focus = component = check;
      } else if (type == Integer.class || type == Double.class) {
        focus = component = spinner(item, type == Integer.class);
      } else if (type == Color.class) {
        JButton button = new JButton(" ");
        button.setBackground((Color) value);
        button.addActionListener(e -> {
          Color c = JColorChooser.showDialog(button, item.getName(), button.getBackground());
          if (c != null) {
            button.setBackground(c);
            changed();
          }
        });
        focus = component = button;
      } else if (item instanceof TextAreaOptionItem) {
        Object rows = item.getAttribute(TextAreaOptionItem.ROWS_ATTRIBUTE);
        JTextArea text = new JTextArea(value == null ? "" : value.toString(),
            rows instanceof Integer ? (Integer) rows : 5, 30);
        text.getDocument().addDocumentListener(documentListener());
        focus = text;
        component = new JScrollPane(text);
      } else if (type == null || type == String.class || isConvertible(type)) {
        JTextField text = new JTextField(format(value), 15);
        text.getDocument().addDocumentListener(documentListener());
        focus = component = text;
      } else {
        focus = component = new JLabel(String.valueOf(value));
      }
      focus.setEnabled(item.isEnabled());
    }

    private static boolean isConvertible(Class type) {
      return Number.class.isAssignableFrom(type) || type == Character.class || type.isEnum();
    }

    private JSpinner spinner(OptionItem item, boolean integer) {
      Object min = item.getAttribute(DecimalContext.ATTRIBUTE_MIN_VALUE);
      Object max = item.getAttribute(DecimalContext.ATTRIBUTE_MAX_VALUE);
      JSpinner spinner;
      if (integer) {
        int v = value == null ? 0 : ((Number) value).intValue();
        spinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(v),
            min instanceof Number ? Integer.valueOf(((Number) min).intValue()) : null,
            max instanceof Number ? Integer.valueOf(((Number) max).intValue()) : null, Integer.valueOf(1)));
      } else {
        Object precision = item.getAttribute(DecimalContext.ATTRIBUTE_PRECISION);
        int digits = precision instanceof Integer ? (Integer) precision : 3;
        double v = value == null ? 0 : ((Number) value).doubleValue();
        spinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(v),
            min instanceof Number ? Double.valueOf(((Number) min).doubleValue()) : null,
            max instanceof Number ? Double.valueOf(((Number) max).doubleValue()) : null,
            Double.valueOf(Math.pow(10, -Math.min(digits, 2)))));
        StringBuilder pattern = new StringBuilder("0.");
        for (int k = 0; k < Math.max(1, digits); k++) {
          pattern.append('#');
        }
        spinner.setEditor(new JSpinner.NumberEditor(spinner, pattern.toString()));
      }
      spinner.addChangeListener(e -> changed());
      return spinner;
    }

    private DocumentListener documentListener() {
      return new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          changed();
        }

        public void removeUpdate(DocumentEvent e) {
          changed();
        }

        public void changedUpdate(DocumentEvent e) {
          changed();
        }
      };
    }

    private String format(Object v) {
      return v == null ? "" : ConverterRegistry.getDefault().format(v, v.getClass());
    }

    private void enumChanged(PropertyChangeEvent e) {
      JComboBox<Object> box = (JComboBox<Object>) component;
      updating = true;
      try {
        box.removeAllItems();
        for (Object o : ((EnumOptionItem) item).getEnumValues()) {
          box.addItem(o);
        }
        box.setSelectedItem(value);
      } finally {
        updating = false;
      }
    }

    /** The value shown by the component; the old value if its text does not parse. */
    private Object read() {
      if (component instanceof JCheckBox) {
        return Boolean.valueOf(((JCheckBox) component).isSelected());
      }
      if (component instanceof JComboBox) {
        return ((JComboBox) component).getSelectedItem();
      }
      if (component instanceof JSpinner) {
        return ((JSpinner) component).getValue();
      }
      if (component instanceof JButton) {
        return component.getBackground();
      }
      if (focus instanceof JTextArea && !(item instanceof CommentOptionItem)) {
        return ((JTextArea) focus).getText();
      }
      if (component instanceof JTextField) {
        String text = ((JTextField) component).getText();
        Class type = item.getClassType();
        if (type == null || type == String.class) {
          return text;
        }
        try {
          return ConverterRegistry.getDefault().parse(text, type);
        } catch (RuntimeException e) {
          return value;
        }
      }
      return value;
    }

    /** Takes the component's value after a user edit. */
    private void changed() {
      if (updating) {
        return;
      }
      Object old = value;
      Object now = read();
      if (old == null ? now != null : !old.equals(now)) {
        value = now;
        setValueUndefined(false);
        publishValueChange(old, now);
      }
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object newValue) {
      Object old = value;
      value = newValue;
      updating = true;
      try {
        if (component instanceof JCheckBox) {
          ((JCheckBox) component).setSelected(Boolean.TRUE.equals(newValue));
        } else if (component instanceof JComboBox) {
          ((JComboBox) component).setSelectedItem(newValue);
        } else if (component instanceof JSpinner) {
          if (newValue != null) {
            ((JSpinner) component).setValue(newValue);
          }
        } else if (component instanceof JButton) {
          component.setBackground((Color) newValue);
        } else if (focus instanceof JTextArea && !(item instanceof CommentOptionItem)) {
          ((JTextArea) focus).setText(newValue == null ? "" : newValue.toString());
        } else if (component instanceof JTextField) {
          ((JTextField) component).setText(format(newValue));
        } else if (component instanceof JLabel) {
          ((JLabel) component).setText(String.valueOf(newValue));
        }
      } finally {
        updating = false;
      }
      if (old == null ? newValue != null : !old.equals(newValue)) {
        publishValueChange(old, newValue);
      }
    }

    public boolean isEnabled() {
      return focus.isEnabled();
    }

    public void setEnabled(boolean enabled) {
      boolean old = focus.isEnabled();
      if (old != enabled) {
        focus.setEnabled(enabled);
        publishEnabledChange(old, enabled);
      }
    }

    public boolean isValueUndefined() {
      return undefined;
    }

    public void setValueUndefined(boolean newUndefined) {
      boolean old = undefined;
      if (old != newUndefined) {
        undefined = newUndefined;
        publishValueUndefinedChange(old, newUndefined);
      }
    }

    public JComponent getComponent() {
      return component;
    }
  }
}
