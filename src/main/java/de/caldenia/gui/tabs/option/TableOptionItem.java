package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * base class for {@link CaldeniaOptionItem}s that model a tabular relation
 * between a collection of data items in a {@link NetworkSet} and arbitrary
 * values defined by a nested editor.
 * 
 * @param <MapFrom> the data item type
 * @param <MapTo> the type of entries in the map
 * @param <EditorClass> the class of the option item
 */
public abstract class TableOptionItem<MapFrom, MapTo, EditorClass extends CaldeniaOptionItem<MapTo>>
    extends NetworkSetAwareCaldeniaOptionItem<Map<MapFrom, MapTo>> {

  /**
   * minimum size of the table element
   */
  public static final Dimension MINIMUM_TABLE_SIZE = new Dimension(200, 100);

  /**
   * the editor used for assigning map values
   */
  protected final EditorClass editor;
  /**
   * the column label for the map values
   */
  protected final String treatmentLabel;
  /**
   * the column label for the data items
   */
  protected final String itemLabel;

  /**
   * the table's AbstractTableModel
   */
  protected final TableModel model;
  /**
   * the table
   */
  protected final AttributeTable table;
  /**
   * the panel containing the table
   */
  protected final JPanel mainPanel;

  /**
   * whether we are currently in the process of committing the table editor
   */
  private boolean committing;

  /**
   * This is the fallback for rows, returned by getDefaultValue for every item unless a subclass
   * overrides it.
   */
  private final MapTo defaultValue;

  /**
   * constructs a new TableOptionItem
   * 
   * @param defaultValue the default map value
   * @param itemLabel the treatmentLabel for the data item type
   * @param treatmentLabel the treatmentLabel for the map value
   * @param editor the editor used for editing map values
   */
  public TableOptionItem(MapTo defaultValue, String itemLabel,
      String treatmentLabel, final EditorClass editor) {
    this.defaultValue = defaultValue;
    this.itemLabel = itemLabel;
    this.treatmentLabel = treatmentLabel;
    this.editor = editor;

    editor.addValueChangeListener(new ValueChangeListener() {

      @Override
      public void valueChanged(boolean continuous) {
        /*
         * Forward value change events, but prevent loops that would freeze the
         * gui. Note that stopping cell editing itself triggers this listener,
         * so we still need to check for this manually.
         */
        if (table.getCellEditor() != null && !committing) {
          // Editor changes are forwarded only while a table cell is being edited and no commit is
          // running.
          fireListenersValueChanged(continuous);
        }

      }
    });

    // The listener above reads the table, which is assigned only here.
    model = new TableModel();
    table = new AttributeTable(model);
    // Rows take the editor's preferred height so the shared editor fits inside a cell.
    table.setRowHeight(editor.getComponent().getPreferredSize().height);

    mainPanel = new JPanel(new GridBagLayout());

    JScrollPane scrollPane = new JScrollPane(table);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;

    mainPanel.add(scrollPane, gridBagConstraints);
    table.setPreferredScrollableViewportSize(MINIMUM_TABLE_SIZE);
  }

  /**
   * A single editor serves every row, so it must be configured for the row's item before it is
   * handed out. Rows past the end pass null to configureEditor.
   */
  private TableCellEditor getCellEditor(int row) {
    configureEditor(model.getItemAt(row));
    return editor.getCellEditor();
  }

  /**
   * should return the collection of all data items relevant for the current
   * active {@link NetworkSet}
   */
  protected abstract List<MapFrom> getAllItems(NetworkSet activeNetworkSet);

  /**
   * reads the currently set values from the table and returns them as a map
   */
  @Override
  public Map<MapFrom, MapTo> getValue() {
    // Commits any edit in progress so the returned map includes it.
    commitEditor();
    return model.getConfig();
  }

  @Override
  public boolean setValue(Map<MapFrom, MapTo> value) {
    // Commits first so a pending edit cannot overwrite the new values afterwards.
    commitEditor();
    return model.setConfig(value);
  }

  @Override
  public boolean hasValue(boolean validate) {
    if (!validate)
      return true;
    commitEditor();
    // Validation loads each value into the shared editor, which keeps the last value checked. An
    // empty map is valid.
    Map<MapFrom, MapTo> m = getValue();
    for (MapFrom a : m.keySet()) {
      configureEditor(a);
      editor.setValue(m.get(a));
      if (!editor.hasValue(validate))
        return false;
    }
    return true;
  }

  @Override
  protected void update(NetworkSet ns) {
    // Values survive a network set change for items that still exist. Removed items are dropped
    // and new items get their default.
    Map<MapFrom, MapTo> config = model.getConfig();
    model.update(ns);
    model.setConfig(config);
  }

  protected void commitEditor() {
    /*
     * cell editors can need a little sledgehammer, so we give it to them.
     */
    if (committing) {
      // prevent severe hammering
      return;
    }

    // Stopping the edit calls setValueAt and the editor listener, which may re-enter here. The
    // flag ends that recursion, and finally clears it even if stopCellEditing throws.
    try {
      committing = true;
      TableCellEditor cellEditor = table.getCellEditor();
      if (cellEditor != null) {
        cellEditor.stopCellEditing();
      }
    } finally {
      committing = false;
    }
  }

  /**
   * update the value the editor may show to the given data item before the
   * editor is shown
   */
  protected void configureEditor(MapFrom attribute) {
  }

  @Override
  public void setActiveNetworkSet(NetworkSet networkSet) {
    super.setActiveNetworkSet(networkSet);
    editor.setActiveNetworkSet(networkSet);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    table.setEnabled(enabled);
  }

  @Override
  public JComponent getComponent() {
    return mainPanel;
  }

  /**
   * returns the CaldeniaOptionItemDeSerialize that we use for serialization of
   * the map values. the default implementation returns the deserializer for the
   * nested editor item
   */
  protected CaldeniaOptionItemDeSerializer<MapTo> getElementDeSerializer() {
    return editor.getDeSerializer();
  }

  /**
   * returns the string representation of the given item as shown in table
   */
  protected String convertToString(MapFrom item) {
    return item.toString();
  }

  /**
   * should return the default map value for the given data item
   */
  protected MapTo getDefaultValue(MapFrom item) {
    return defaultValue;
  }

  /**
   * caldenia TableModel, handling the list of attributes and associated values
   */
  private final class TableModel extends AbstractTableModel {
    /**
     * list of attributes that we show/edit
     */
    private final ArrayList<MapFrom> attributes = new ArrayList<MapFrom>();
    /**
     * list of options per attribute
     */
    private final ArrayList<MapTo> options = new ArrayList<MapTo>();

    /**
     * attributes and options are parallel lists, and every row index refers to both.
     */
    public void update(NetworkSet networkSet) {
      attributes.clear();
      options.clear();
      for (MapFrom item : getAllItems(networkSet)) {
        attributes.add(item);
        options.add(getDefaultValue(item));
      }
      fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
      return attributes.size();
    }

    @Override
    public int getColumnCount() {
      // Column 0 shows the item and column 1 holds its value. Only column 1 is editable.
      return 2;
    }

    @Override
    public String getColumnName(int column) {
      switch (column) {
      case 0:
        return itemLabel;
      case 1:
        return treatmentLabel;
      default:
        return null;
      }
    }

    @Override
    public boolean isCellEditable(int arg0, int column) {
      return column == 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
      switch (column) {
      case 0:
        return convertToString(getItemAt(row));
      case 1:
        // Rows beyond the values, and any other column, fall through to null.
        if (options.size() > row) {
          return options.get(row);
        }
      }
      return null;
    }

    protected MapFrom getItemAt(int row) {
      if (attributes.size() > row) {
        return attributes.get(row);
      } else {
        return null;
      }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // The cast is unchecked, so the cell editor must deliver MapTo values. Every stored cell
      // notifies listeners.
      setValue(rowIndex, columnIndex, (MapTo) aValue);
      fireListenersValueChanged(false);
    }

    private void setValue(int row, int column, MapTo value) {
      MapTo v = value;
      // A null value is replaced by the row item's default.
      if (v == null) {
        v = getDefaultValue(getItemAt(row));
      }
      // Only column 1 is stored, but the update event fires for any column.
      if (column == 1) {
        options.set(row, v);
      }
      fireTableCellUpdated(row, column);
    }

    public boolean setConfig(Map<MapFrom, MapTo> config) {
      boolean success = true;
      for (int i = 0; i < attributes.size(); i++) {
        MapFrom a = attributes.get(i);
        MapTo o = config.get(a);
        configureEditor(a);
        // A row takes a value only if the config contains its item and the editor accepts it. The
        // value stored is the one the editor reports back. Other rows keep their current value and
        // make the result false.
        if (config.containsKey(a) && editor.setValue(o)) {
          setValueAt(editor.getValue(), i, 1);
        } else {
          success = false;
        }
      }
      fireListenersValueChanged(false);

      return success;
    }

    public Map<MapFrom, MapTo> getConfig() {
      // Each call builds a new map, and equal items collapse onto the last row.
      Map<MapFrom, MapTo> result = new HashMap<MapFrom, MapTo>();
      for (int i = 0; i < getRowCount(); i++) {
        result.put(attributes.get(i), options.get(i));
      }
      return result;
    }
  }

  /**
   * JTable with a custom getCellEditor method that configures the nested
   * editor for the edited row
   */
  private final class AttributeTable extends JTable {
    private AttributeTable(TableModel model) {
      super(model);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
      // Every column is served by the shared editor, configured for the row.
      return TableOptionItem.this.getCellEditor(row);
    }
  }
}
