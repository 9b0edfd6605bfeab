/*
 * Builds a Swing panel that gives each distinct value of one attribute across a network set a
 * color, and lets the user leave values out of the coloring. update collects the values, sorts
 * them into sortedValues with SemiNumericSort and fills assignedColors from a ColorBrewer palette,
 * keeping colors picked by hand in manualColors. The inner table model reads sortedValues,
 * ignoredValues and assignedColors directly, so row i is always sortedValues.get(i). Edits go
 * through setValueAt, which reruns update and notifies listeners. colorBrewer is set only by
 * setValue(Map, ColorBrewer), and update reads it whenever it rebuilds colors.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.ColorDeSerializer;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.visualization.mapping.color.DiscreteColoring;
import de.caldenia.visualization.mapping.gui.tab.ColorTableEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jcolorbrewer.ColorBrewer;

/**
 * The option value maps each formatted attribute value string to its color.
 */
public class AttributeColorControl extends NetworkSetAwareCaldeniaOptionItem<Map<String, Color>> {

  private static final Logger logger = Logger.getLogger(AttributeColorControl.class);
  /**
   * Current color per value string; this is what getValue copies and the color column shows.
   */
  private final Map<String, Color> assignedColors = new HashMap<>();
  /**
   * Colors typed into the color column; rebuilds reuse them instead of palette entries, and
   * setValue(Map, ColorBrewer) clears them.
   */
  private final Map<String, Color> manualColors = new HashMap<>();
  /**
   * Color a value had when it was unticked, put back into assignedColors when it is ticked again,
   * but only while useIgnoredColor is true.
   */
  private final Map<String, Color> ignoredColors = new HashMap<>();
  /**
   * Values whose checkbox is unticked; update trims it to values that still occur.
   */
  private final Set<String> ignoredValues = new HashSet<>();
  private final JTable table;
  /**
   * Row order of the table; every renderer, editor and model method indexes into this list.
   */
  private final ArrayList<String> sortedValues = new ArrayList<>();
  /**
   * Kept here because the model implements TableModel itself and has no listener support of its
   * own.
   */
  private final List<TableModelListener> listeners = new ArrayList<>();
  private final AttributeColorTableModel model;
  private final ColorTableEditor colorTableEditor;
  /**
   * A second ColorTableEditor whose editor component AttributeColorTableRenderer returns to paint
   * cells, separate from the instance that does the editing.
   */
  private final ColorTableEditor colorTableRenderer;
  private final JPanel mainPanel;

  private AttributeStructureComboBox<NetworkAttribute> colorScheme;
  protected AttributeFactory<?> attribute;
  private ColorBrewer colorBrewer;
  private Color ignoredColor;
  private boolean useIgnoredColor = true;
  private Object defaultValue;
  private Color defaultColor;
  private boolean useDefaultColor;
  /**
   * Forces a full palette assignment on the next update(..., true); setUseIgnoredColor and
   * setUseDefaultColor set it again.
   */
  private boolean isFirst = true;
  /**
   * Size of ignoredValues at the last rebuild; a differing size makes update reassign colors.
   */
  private int amountIgnored;

  public AttributeColorControl() {
    mainPanel = new JPanel(new BorderLayout());
    defaultColor = Color.GRAY;
    model = new AttributeColorTableModel();
    table = new JTable(model);
    amountIgnored = 0;
    colorTableEditor = new ColorTableEditor();
    colorTableRenderer = new ColorTableEditor();
    table.setDefaultEditor(Color.class, colorTableEditor);
    table.setDefaultRenderer(Color.class, new AttributeColorTableRenderer());
    table.setDefaultRenderer(Boolean.class, new AttributeSelectionTableRenderer());
    // Labels the editing checkbox with the row's value text, so it looks the same as the
    // AttributeSelectionTableRenderer checkbox while it is being edited.
    table.setDefaultEditor(Boolean.class, new DefaultCellEditor(new JCheckBox()) {
      @Override
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
          int column) {
        JCheckBox tableCellEditorComponent = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected,
            row, column);
        tableCellEditorComponent.setText(sortedValues.get(row));
        return tableCellEditorComponent;
      }
    });

    final JScrollPane pane = new JScrollPane(table);

    mainPanel.add(pane);
    table.setPreferredScrollableViewportSize(TableOptionItem.MINIMUM_TABLE_SIZE);

    // Without DEVEL_MODE colorScheme stays null, which setActiveNetworkSet checks for.
    if (Mediator.DEVEL_MODE) {
      createColorSchemePanel();
    }
  }

  /**
   * Adds a row under the table with load and save buttons, which exchange assignedColors with a
   * text network attribute chosen in the combo box, and a reset button.
   */
  protected void createColorSchemePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    mainPanel.add(panel, BorderLayout.SOUTH);

    colorScheme = new AttributeStructureComboBox<NetworkAttribute>(AttributeStructure.AttributeScope.NETWORK, false,
        AttributeStructure.AttributeCategory.Text) {
      @Override
      protected Set<String> getCommonAttributes(NetworkSet netSet) {
        return netSet.getDistinctAttributes(AttributeStructure.AttributeScope.NETWORK);
      }
    };

    colorScheme
        .setToolTip("<html>color scheme is an network attribute of the format:<br> value1:255,0,0;value2,0,255,255;...</html>");

    panel.add(new JLabel("color map attribute"), BorderLayout.BEFORE_LINE_BEGINS);
    panel.add(colorScheme.getComponent(), BorderLayout.CENTER);

    JPanel panel2 = new JPanel(new BorderLayout());
    JButton loadButton = new JButton("load");
    JButton saveButton = new JButton("save");
    panel2.add(loadButton, BorderLayout.BEFORE_LINE_BEGINS);
    panel2.add(saveButton, BorderLayout.AFTER_LINE_ENDS);
    panel.add(panel2, BorderLayout.AFTER_LINE_ENDS);

    JPanel padPanel = new JPanel(new BorderLayout());
    JButton padButton = new JButton("reset");
    padPanel.add(padButton, BorderLayout.AFTER_LINE_ENDS);
    panel.add(padPanel, BorderLayout.SOUTH);

    // Each network that has the attribute holds entries split on ';', each as key:r,g,b,a. For
    // example, a:255,0,0,128 puts Color(255,0,0,128) under a. Entries go straight into
    // assignedColors without setValue. A malformed entry shows a dialog and skips the rest of that
    // network's string, but entries parsed before it stay, and the loop goes on to the next
    // network.
    loadButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        AttributeFactory scheme = colorScheme.getValue();
        Map colors = assignedColors;
        for (Network n : activeNetworkSet.getNetworks()) {
          NetworkAttribute netAtt = (NetworkAttribute) scheme.getAttribute(n);
          if (netAtt == null)
            continue;
          try {
            String[] entries = netAtt.getStringNonNull().split(";");
            for (String entry : entries) {
              String[] elements = entry.split(":");
              String key = elements[0];
              String[] rgb = elements[1].split(",");
              Color c = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]),
                  Integer.parseInt(rgb[3]));
              colors.put(key, c);
            }
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "parsing of color scheme from network attribute not successful.");
          }
        }
        model.fireTableListeners();
      }
    });

    // Writes every assigned color in the same key:r,g,b,a format, joined with ';', to each network
    // that has the attribute. Entries follow HashMap iteration order, not table order.
    saveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        AttributeFactory scheme = colorScheme.getValue();
        Map colors = assignedColors;
        for (Network n : activeNetworkSet.getNetworks()) {
          NetworkAttribute netAtt = (NetworkAttribute) scheme.getAttribute(n);
          if (netAtt == null)
            continue;
          StringBuilder b = new StringBuilder();
          boolean firstEntry = true;
          for (Map.Entry<String, Color> entry : (Set<Map.Entry<String, Color>>) colors.entrySet()) {
            if (!firstEntry) {
              b.append(";");
            }
            Color c = entry.getValue();
            b.append(entry.getKey() + ":" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha());
            firstEntry = false;
          }
          netAtt.set(b.toString());
        }
        model.fireTableListeners();
      }
    });

    // Rebuilds every color from the palette, and from manual colors, regardless of isFirst or the
    // ignored count.
    padButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (activeNetworkSet != null)
          update(activeNetworkSet, false);
      }
    });
  }

  /**
   * Returns a copy, unlike getIgnoredValues, which hands out the live set.
   */
  public Set<String> getCurrentIgnoredValuesMap() {
    return new HashSet<>(ignoredValues);
  }

  /**
   * Passes arrangeColors=true, so colors are only reassigned on the first call or when the ignored
   * count has changed.
   */
  @Override
  protected void update(NetworkSet networkSet) {
    update(networkSet, true);
  }

  /**
   * arrangeColors=false always reassigns colors. Either way, the final setValue pass reapplies the
   * default-value and ignored rules once every value has a color.
   */
  private void update(NetworkSet networkSet, boolean arrangeColors) {
    if (attribute != null && networkSet != null) {
      Color[] colorPalette;
      // Reads activeNetworkSet, not the networkSet argument; the last network that has the
      // attribute decides defaultValue.
      if (activeNetworkSet != null) {
        for (Network n : activeNetworkSet.getNetworks()) {
          if (attribute.getAttribute(n) != null)
            defaultValue = attribute.getAttribute(n).getDefaultValue();
        }
      }
      Set<Object> values = getDistinctAttributeValues(networkSet);
      // Null is removed, so every row has a non-null value string.
      values.remove(null);
      sortedValues.clear();
      for (Object o : values) {
        sortedValues.add(DiscreteColoring.getFormattedString(o));
      }
      Collections.sort(sortedValues, new SemiNumericSort());
      // Drops ignored entries whose value no longer occurs.
      ignoredValues.retainAll(sortedValues);
      if (!arrangeColors || isFirst) {
        isFirst = false;
        // The palette is sized for all values, ignored ones included, but index only advances for
        // values that are not ignored. For sortedValues [1, 2, x] with 2 ignored, 1 gets
        // palette[0], 2 gets ignoredColor when useIgnoredColor is set, and x gets palette[1]. A
        // manual color also uses up its index slot.
        colorPalette = colorBrewer.getColorPalette(values.size());
        Map<String, Color> newAssignedColors = new HashMap<>();
        int index = 0;
        for (String valueToProcess : sortedValues) {
          if (!ignoredValues.contains(valueToProcess)) {
            if (manualColors.containsKey(valueToProcess)) {
              newAssignedColors.put(valueToProcess, manualColors.get(valueToProcess));
            } else {
              newAssignedColors.put(valueToProcess, colorPalette[index]);
            }
            index++;
          } else if (useIgnoredColor) {
            newAssignedColors.put(valueToProcess, ignoredColor);
          }
        }
        setValue(newAssignedColors);
      }
      // Same assignment as above, triggered by a change in the number of ignored values; it can
      // run right after the first block in the same call.
      if (ignoredValues.size() != amountIgnored) {
        amountIgnored = ignoredValues.size();
        isFirst = false;
        colorPalette = colorBrewer.getColorPalette(values.size());
        Map<String, Color> newAssignedColors = new HashMap<>();
        int index = 0;
        for (String valueToProcess : sortedValues) {
          if (!ignoredValues.contains(valueToProcess)) {
            if (manualColors.containsKey(valueToProcess)) {
              newAssignedColors.put(valueToProcess, manualColors.get(valueToProcess));
            } else {
              newAssignedColors.put(valueToProcess, colorPalette[index]);
            }
            index++;
          } else if (useIgnoredColor) {
            newAssignedColors.put(valueToProcess, ignoredColor);
          }
        }
        setValue(newAssignedColors);
      }
      // A copy is passed because setValue clears assignedColors before it reads the map it is
      // given.
      if (useIgnoredColor && assignedColors.size() >= sortedValues.size()) {
        setValue(new HashMap<>(assignedColors));
      }
    }
    // Refreshes the table even when nothing was recomputed.
    model.fireTableListeners();
  }

  /**
   * update removes null from the returned set, so an override must return a mutable set.
   */
  protected Set<Object> getDistinctAttributeValues(NetworkSet networkSet) {
    Set<Object> values = networkSet.getDistinctAttributeValues(attribute, false);
    // null: a network of the set lacks the attribute (e.g. a network just created); no values then
    return values != null ? values : new HashSet<Object>();
  }

  /**
   * Rebuilds all colors at once for the new attribute when a set is active.
   */
  public void setAttribute(AttributeFactory<?> attribute) {
    this.attribute = attribute;
    if (activeNetworkSet != null) {
      update(activeNetworkSet, false);
    }
  }

  @Override
  public void attributeValuesChanged(NetworkSet netSet, Network network, AttributeStructure.AttributeScope scope,
      String att) {
    if (attribute == null) {
      return;
    }
    // A null attribute name counts as a change to any attribute in the scope. The rebuild uses
    // activeNetworkSet, not netSet.
    if (scope == attribute.getScope() && (att == null || att.equals(attribute.getName()))) {
      update(activeNetworkSet, true);
    }
  }

  @Override
  public void setActiveNetworkSet(NetworkSet activeNetworkSet) {
    super.setActiveNetworkSet(activeNetworkSet);
    if (colorScheme != null)
      colorScheme.setActiveNetworkSet(activeNetworkSet);
  }

  /**
   * Numeric strings sort first in numeric order, then the remaining strings in String.compareTo
   * order. For example, [b, 10, 2, a] sorts to [2, 10, a, b], and 1 and 1.0 compare equal.
   */
  public static final class SemiNumericSort implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
      double val1 = 0;
      double val2 = 0;
      boolean num1 = true;
      boolean num2 = true;
      try {
        val1 = Double.parseDouble(o1);
      } catch (NumberFormatException e) {
        num1 = false;
      }
      try {
        val2 = Double.parseDouble(o2);
      } catch (NumberFormatException e) {
        num2 = false;
      }
      if (num1 && num2) {
        if (val1 < val2) {
          return -1;
        } else if (val1 > val2) {
          return 1;
        } else {
          return 0;
        }
      } else if (num1) {
        return -1;
      } else if (num2) {
        return 1;
      } else {
        return o1.compareTo(o2);
      }
    }
  };

  /**
   * When ignored values get no color, their color cell shows a gray "(ignored)" label instead of a
   * swatch.
   */
  private final class AttributeColorTableRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      if (!useIgnoredColor && ignoredValues.contains(getSortedValues().get(row))) {
        JLabel label = new JLabel("(ignored)");
        label.setForeground(Color.GRAY);
        return label;
      }
      return colorTableRenderer.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

  }

  /**
   * Builds a new checkbox per paint, labeled with the value and ticked while the value is not
   * ignored.
   */
  private final class AttributeSelectionTableRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      String needsToString = getSortedValues().get(row);
      return new JCheckBox(needsToString, !ignoredValues.contains(needsToString));
    }
  }

  /**
   * Column 0 is the include checkbox and column 1 the color; the row count follows sortedValues.
   */
  private final class AttributeColorTableModel implements TableModel {

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      if (columnIndex == 0)
        return Boolean.class;
      return Color.class;
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
      if (columnIndex == 0)
        return "value";
      return "color";
    }

    @Override
    public int getRowCount() {
      return getSortedValues().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
        return !ignoredValues.contains(getSortedValues().get(rowIndex));
      }
      return assignedColors.get(getSortedValues().get(rowIndex));
    }

    /**
     * The color cell of an ignored row cannot be edited.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == 1) {
        return !ignoredValues.contains(getSortedValues().get(rowIndex));
      }
      return true;
    }

    /**
     * Ticking takes the color saved in ignoredColors, which is null if none was saved, and
     * unticking saves the current color there. Color edits also go into manualColors, so later
     * rebuilds keep them. update then runs, and if the ignored count now differs from
     * amountIgnored it reassigns colors from the palette and the manual colors.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
        if (Boolean.TRUE.equals(aValue)) {
          String val = getSortedValues().get(rowIndex);
          ignoredValues.remove(val);
          if (useIgnoredColor) {
            Color c = ignoredColors.get(val);
            assignedColors.put(val, c);
          }
        } else {
          String val = getSortedValues().get(rowIndex);
          ignoredValues.add(val);
          if (useIgnoredColor) {
            Color c = assignedColors.get(val);
            ignoredColors.put(val, c);
          }
        }
      } else {
        assignedColors.put(getSortedValues().get(rowIndex), (Color) aValue);
        manualColors.put(getSortedValues().get(rowIndex), (Color) aValue);
      }
      update(activeNetworkSet);
      fireTableListeners();
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
      listeners.remove(l);
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
      listeners.add(l);
    }

    /**
     * Sends a whole-table TableModelEvent to each registered listener, a new event per listener.
     */
    private void fireTableListeners() {
      for (Iterator<TableModelListener> it = listeners.iterator(); it.hasNext();) {
        TableModelListener listener = it.next();
        listener.tableChanged(new TableModelEvent(this));
      }
    }
  }

  @Override
  public JComponent getComponent() {
    return mainPanel;
  }

  /**
   * Returns a copy; ignored values are removed from it when they are shown without a color.
   */
  @Override
  public Map<String, Color> getValue() {
    HashMap<String, Color> colors = new HashMap<>(assignedColors);
    if (!useIgnoredColor) {
      colors.keySet().removeAll(ignoredValues);
    }
    return colors;
  }

  /**
   * Sets the palette source and forgets manual colors before applying the map.
   */
  public boolean setValue(Map<String, Color> value, ColorBrewer colorBrewer) {
    this.colorBrewer = colorBrewer;
    manualColors.clear();
    return setValue(value);
  }

  /**
   * Rebuilds assignedColors only for keys in sortedValues, so keys of value that are not current
   * rows are dropped. With useDefaultColor set, the key equal to defaultValue's text is marked
   * ignored and gets ignoredColor; this needs defaultValue to be non-null. Already ignored keys
   * get ignoredColor when useIgnoredColor is set. Any other key without a non-null color in value
   * becomes ignored. For example, rows [a, b] with value {a: red} give a red and mark b ignored.
   */
  @Override
  public boolean setValue(Map<String, Color> value) {
    assignedColors.clear();
    for (String key : sortedValues) {
      if (useDefaultColor && key.compareTo(defaultValue.toString()) == 0) {
        ignoredValues.add(key);
        assignedColors.put(key, ignoredColor);
      } else if (ignoredValues.contains(key)) {
        if (useIgnoredColor) {
          assignedColors.put(key, ignoredColor);
        }

      } else {
        if (value.containsKey(key) && value.get(key) != null) {
          Color color = value.get(key);
          assignedColors.put(key, color);
        } else {
          ignoredValues.add(key);
        }
      }
    }
    model.fireTableListeners();
    return true;
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, Color>> getDeSerializer() {
    return new MappingDeSerializer<>(new ColorDeSerializer());
  }

  /**
   * Returns the live list that backs the table rows.
   */
  public ArrayList<String> getSortedValues() {
    return sortedValues;
  }

  /**
   * With useIgnoredColor set, the new color reaches ignored rows through the final setValue pass
   * of update once every value has a color.
   */
  public void setIgnoredColor(Color c) {
    this.ignoredColor = c;
    update(activeNetworkSet);
  }

  public Color getIgnoredColor() {
    return this.ignoredColor;
  }

  public boolean isUseIgnoredColor() {
    return useIgnoredColor;
  }

  /**
   * isFirst makes the next update reassign every color.
   */
  public void setUseIgnoredColor(boolean useIgnoredColor) {
    this.useIgnoredColor = useIgnoredColor;
    isFirst = true;
    update(activeNetworkSet);
  }

  /**
   * Live set; changes to it show up directly in the table.
   */
  public Set<String> getIgnoredValues() {
    return ignoredValues;
  }

  public boolean isUseDefaultColor() {
    return useDefaultColor;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public void setUseDefaultColor(boolean useDefaultColor) {
    this.useDefaultColor = useDefaultColor;
    // Stops after the first removal, since continuing to iterate a HashSet after removing from it
    // inside a for-each would throw ConcurrentModificationException. With useDefaultColor true,
    // the setValue run by update marks the default value ignored again. A non-empty ignoredValues
    // needs defaultValue to be non-null here.
    for (String key : ignoredValues) {
      if (key.compareTo(defaultValue.toString()) == 0) {
        ignoredValues.remove(key);
        break;
      }
    }
    isFirst = true;
    update(activeNetworkSet);
  }

}
