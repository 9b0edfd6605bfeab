/*
 * Shows a two-column table that maps each distinct value of a chosen attribute to a property, such
 * as a colour, shape or template, supplied by a subclass. update reads the distinct values from
 * the network set, turns them into sorted strings, and then updateMapping assigns properties
 * round-robin while keeping earlier choices. The table model reads and writes the shared
 * sortedValues, assignedProperties and ignoredValues directly. Unchecked rows go into
 * ignoredValues and are dropped from getValue. Subclasses build the editor, renderer, model and
 * table in their constructor, then call setTableSettings, which adds the scroll pane and creates
 * the warning area.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.mapping.gui.tab.PropertyTableEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * This class combines the gui and the logic to select a property for every attribute value.
 * Property is subclassed to match NetworkTemplate and NodeShape
 * 
 */
public abstract class AttributePropertyControl<Property> extends NetworkSetAwareCaldeniaOptionItem<Map<String, Property>> {

  /**
   * Picks the property column's class and header in the table model.
   */
  public enum AttributeProperty {
    COLOR, NODE_SHAPE, EDGE_SHAPE, NODE_TEMPLATE, EDGE_TEMPLATE
  }

  // gui element
  protected JPanel mainPanel;
  /**
   * Can hold properties for ignored values too. getValue filters those out, so unchecking a row
   * does not lose its property.
   */
  protected final Map<String, Property> assignedProperties = new HashMap<String, Property>();
  /**
   * Values whose checkbox is unticked. Their property column is not editable and shows
   * "(ignored)".
   */
  protected final Set<String> ignoredValues = new HashSet<String>();
  /**
   * The row order of the table. Row i always shows sortedValues.get(i).
   */
  protected final ArrayList<String> sortedValues = new ArrayList<String>();
  /**
   * Shared by the table model, which stores its listeners here and notifies them of each change.
   */
  protected final List<TableModelListener> listeners = new ArrayList<TableModelListener>();
  protected AttributePropertyTableModel model;
  protected static final Logger logger = Logger.getLogger(AttributePropertyControl.class);
  protected AttributeFactory<?> attribute;
  protected JTextArea text;
  protected PropertyTableEditor<Property> propertyTableEditor;
  protected PropertyTableEditor<Property> propertyTableRenderer;
  protected JTable table;

  /**
   * Default constructor
   */
  public AttributePropertyControl() {
    mainPanel = new JPanel(new BorderLayout());
  }

  @Override
  public JComponent getComponent() {
    return mainPanel;
  }

  /**
   * Creates a {@link Map} of assigned Property for every value
   * 
   * 
   * @see Map
   */
  @Override
  public Map<String, Property> getValue() {
    // Works on a copy, so removing ignored keys or changes made by the caller never touch
    // assignedProperties.
    final Map<String, Property> ret = new HashMap<String, Property>(assignedProperties);
    ret.keySet().removeAll(ignoredValues);
    return ret;
  }

  /**
   * Only keys in sortedValues are considered. A value that is missing from the map or mapped to
   * null becomes ignored, and map keys not in sortedValues are dropped. With rows {a, b} and map
   * {a=p, c=q}, a gets p, b is ignored and c is lost. The map must not be null.
   */
  @Override
  public boolean setValue(Map<String, Property> value) {
    ignoredValues.clear();
    assignedProperties.clear();
    for (String v : sortedValues) {
      if (value.containsKey(v) && value.get(v) != null) {
        assignedProperties.put(v, value.get(v));
        continue;
      }
      ignoredValues.add(v);
    }
    model.fireTableListeners();
    return true;
  }

  @Override
  public abstract CaldeniaOptionItemDeSerializer<Map<String, Property>> getDeSerializer();

  @Override
  protected void update(NetworkSet networkSet) {
    logger.debug("update network set");
    // Without an attribute the old row values are kept and only remapped.
    if (attribute != null) {
      final Set<Object> distinctValues = getDistinctAttributeValues(networkSet);
      // remove null
      distinctValues.remove(null);
      sortedValues.clear();
      for (Object p : distinctValues) {
        // Doubles use the configured number format so row labels match the app's number display.
        // Other values use the attribute helper's string form.
        if (p instanceof Double) {
          sortedValues.add(ConfigurationManager.numberFormat.format(p));
          continue;
        }
        sortedValues.add(Helper4Attributes.convertToString(p));
      }
      Collections.sort(sortedValues, new AttributeColorControl.SemiNumericSort());
      // Drops ignored entries for values that no longer occur.
      ignoredValues.retainAll(sortedValues);
    }
    updateMapping();
  }

  /**
   * Assigns properties round-robin: with 5 values and 3 properties the values get p0, p1, p2, p0,
   * p1. With no properties (e.g. no templates defined yet) no value gets one. A value whose current
   * property is still available keeps it.
   */
  protected void updateMapping() {
    // With 5 values and 3 properties, index runs 0,1,2,0,1.
    final List<Property> properties = getDistinctProperties();
    // note: we define a standard mapping policy here:
    // if there are to many distinct values the same properties are used several times
    final Map<String, Property> mapping = new HashMap<String, Property>();
    int index = 0;
    // Iterating an empty list when there are no properties avoids properties.get(0) on an empty
    // list.
    for (String pair : properties.isEmpty() ? Collections.<String> emptyList() : sortedValues) {
      mapping.put(pair, properties.get(index++));
      // if there are more values than properties start from beginning
      if (index > properties.size() - 1)
        index = 0;
    }
    // The warning shows whenever values outnumber properties, including any values with zero
    // properties. Otherwise the warning area is taken out of the panel.
    if (sortedValues.size() > properties.size()) {

      addWarningText(getStringForWarning());

    } else {
      mainPanel.remove(text);

    }
    // Replaces all assignments; values the user unchecked (they keep a property) stay ignored.
    for (Map.Entry<String, Property> e : mapping.entrySet()) {
      final Property old = assignedProperties.get(e.getKey());
      if (old != null && properties.contains(old))
        e.setValue(old);
    }
    // Captured before setValue clears the state: ignored values that had a property. Values that
    // were ignored only for lacking a property are not kept, so they come back checked once they
    // get one.
    final Set<String> ignored = new HashSet<String>(ignoredValues);
    ignored.retainAll(assignedProperties.keySet());
    setValue(mapping);
    ignoredValues.addAll(ignored);
    model.fireTableListeners();
  }

  protected abstract String getStringForWarning();

  protected abstract List<Property> getDistinctProperties();

  protected class AttributePropertyTableModel implements TableModel {

    /**
     * Decides the class and header of column 1.
     */
    final AttributeProperty prop;

    public AttributePropertyTableModel(AttributeProperty prop) {
      super();
      this.prop = prop;
    }

    @Override
    public void addTableModelListener(TableModelListener listener) {
      listeners.add(listener);
    }

    protected void fireTableListeners() {
      for (TableModelListener listener : listeners) {
        // An event built from just the source tells the table that all rows may have changed.
        listener.tableChanged(new TableModelEvent(this));
      }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      // Column 0 is the checkbox, which is true when the value is not ignored. setTableSettings
      // registers the Boolean renderer and editor for it.
      if (columnIndex == 0) {
        return Boolean.class;
      }
      switch (this.prop) {
        case COLOR:
          return Color.class;
        case NODE_SHAPE:
          return ShapeNodeRealizer.class;
        case EDGE_SHAPE:
          return LineType.class;
        case NODE_TEMPLATE:
          return ShapeNodeRealizer.class;
        case EDGE_TEMPLATE:
          return EdgeRealizer.class;
        default:
          throw new IllegalArgumentException();
      }
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
      if (columnIndex == 0)
        return "value";
      switch (this.prop) {
        case COLOR:
          return "color";
        case NODE_SHAPE:
        case EDGE_SHAPE:
          return "shape";
        case NODE_TEMPLATE:
        case EDGE_TEMPLATE:
          return "template";
        default:
          throw new IllegalArgumentException();
      }
    }

    @Override
    public int getRowCount() {
      return sortedValues.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0)
        return !ignoredValues.contains(sortedValues.get(rowIndex));
      return assignedProperties.get(sortedValues.get(rowIndex));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // The property cell is locked while its row is ignored, but the checkbox is always editable.
      if (columnIndex == 1)
        return !ignoredValues.contains(sortedValues.get(rowIndex));
      return true;
    };

    @Override
    public void removeTableModelListener(TableModelListener l) {
      listeners.remove(l);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
        // Anything other than Boolean.TRUE, null included, marks the row ignored.
        if ((Boolean.TRUE).equals(aValue))
          ignoredValues.remove(sortedValues.get(rowIndex));
        else
          ignoredValues.add(sortedValues.get(rowIndex));
      } else
        assignedProperties.put(sortedValues.get(rowIndex), (Property) aValue);
      this.fireTableListeners();
    }

  }

  /**
   * Returns a copy of the ignored attribute values
   * 
   * 
   * @return A {@link Set} with the currently ignored attribute values
   */
  public Set<String> getCurrentIgnoredValuesMap() {
    return new HashSet<String>(ignoredValues);
  }

  protected Set<Object> getDistinctAttributeValues(NetworkSet nodes) {
    Set<Object> values = nodes.getDistinctAttributeValues(attribute, false);
    // null: a network of the set lacks the attribute (e.g. a network just created); no values then
    return values != null ? values : new HashSet<Object>();
  }

  /**
   * Returns the live list, not a copy, so callers see later updates and their changes reach the
   * table.
   */
  public ArrayList<String> getSortedValues() {
    return sortedValues;
  }

  /**
   * Refreshes the rows right away only when a network set is active. Otherwise the rows refresh on
   * the next update.
   */
  public void setAttribute(AttributeFactory<?> attribute) {
    this.attribute = attribute;
    if (activeNetworkSet != null) {
      update(activeNetworkSet);
    }
  }

  /**
   * Adding text again while it already sits in SOUTH only re-places it. revalidate makes the
   * layout show the area.
   */
  protected void addWarningText(String typeOfTemplate) {
    text.setEditable(false);
    text.setText("Warning: attribute contains more distinct values than available " + typeOfTemplate + "; " + typeOfTemplate
        + " will be mapped several times");
    text.setForeground(Color.RED);
    text.setOpaque(false);
    text.setPreferredSize(new Dimension(30, 60));
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setFont(new JLabel().getFont());
    mainPanel.add(text, BorderLayout.SOUTH);
    mainPanel.revalidate();
  }

  /**
   * This TableCellRenderer creates the mapping of categories to values for the selection
   */
  protected final class AttributeSelectionTableRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      // The label comes from sortedValues by row, not from the cell value that is passed in.
      final String val = getSortedValues().get(row);
      JCheckBox checkBox = new JCheckBox(val,
          !ignoredValues.contains(val));
      return checkBox;
    }

  }

  protected class AttributePropertyTableRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Painting delegates to propertyTableRenderer, a separate instance from the editor
      // registered on the table.
      if (ignoredValues.contains(getSortedValues().get(row))) {
        JLabel s = new JLabel("(ignored)");
        s.setForeground(Color.GRAY);
        return s;
      } else {
        return propertyTableRenderer.getTableCellEditorComponent(table, value, isSelected, row, column);
      }
    }

  }

  /**
   * No-op hook. The template control overrides it to remap when templates change.
   */
  public void templatesChanged() {

  }

  /**
   * Needs table to be set and must run before any update. It creates text, which updateMapping and
   * addWarningText use.
   */
  protected void setTableSettings() {
    table.setDefaultRenderer(Boolean.class, new AttributeSelectionTableRenderer());
    /*
     * the editor is responsible for drawing the checkboxes and is also responsible for the "enabled" setting. Additionally it shows a label on
     * the right side
     */
    table.setDefaultEditor(Boolean.class, new DefaultCellEditor(new JCheckBox()) {
      @Override
      public Component getTableCellEditorComponent(JTable table, Object value,
          boolean isSelected, int row, int column) {
        final JCheckBox editor = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // The editing checkbox carries the row's value as its label, so the label stays visible
        // while the box is toggled.
        editor.setText(sortedValues.get(row));
        return editor;
      }
    });

    final JScrollPane scrollPane = new JScrollPane(table);

    mainPanel.add(scrollPane);
    table.setPreferredScrollableViewportSize(TableOptionItem.MINIMUM_TABLE_SIZE);
    text = new JTextArea();
  }

}
