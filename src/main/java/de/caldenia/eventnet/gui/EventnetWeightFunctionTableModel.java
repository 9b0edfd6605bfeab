/*
 * Table model holding, for each event type row and link attribute column, the chosen weight
 * function identifier, all starting at the manager's default. Column 0 shows the type names and is
 * read-only; table column c maps to attribute c - 1 in the identifier matrix.
 */
package de.caldenia.eventnet.gui;

import de.caldenia.eventnet.EventnetConfigurationManager;

import javax.swing.table.AbstractTableModel;

/**
 * The weight-function table of the Eventnet dialog: a row per event type, a column per link
 * attribute (after the column of the type names); a cell holds the identifier of the function by
 * which events of the row's type change the column's attribute.
 */
public class EventnetWeightFunctionTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;

  private final String[] m_attributeNames;
  private final String[] m_eventTypeNames;
  /**
   * Indexed by type row, then attribute; the arrays given to the constructor are kept as they are,
   * not copied, so their names show directly in the table.
   */
  private final String[][] m_functionIDs;

  public EventnetWeightFunctionTableModel(String[] attributeNames, String[] eventTypeNames) {
    m_attributeNames = attributeNames;
    m_eventTypeNames = eventTypeNames;
    m_functionIDs = new String[eventTypeNames.length][attributeNames.length];
    for (String[] row : m_functionIDs) {
      java.util.Arrays.fill(row, EventnetConfigurationManager.DEFAULT_WEIGHT_FUNCTION);
    }
  }

  @Override
  public int getRowCount() {
    return m_eventTypeNames.length;
  }

  @Override
  public int getColumnCount() {
    return m_attributeNames.length + 1;
  }

  @Override
  public String getColumnName(int column) {
    return column == 0 ? "event type" : m_attributeNames[column - 1];
  }

  /**
   * @return the event type of the row
   */
  public String getRowName(int row) {
    return m_eventTypeNames[row];
  }

  @Override
  public Object getValueAt(int row, int column) {
    return column == 0 ? m_eventTypeNames[row] : m_functionIDs[row][column - 1];
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return column > 0;
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    // Nulls and the type column are ignored; the value is stored as text and views are told of the
    // one changed cell.
    if (column > 0 && value != null) {
      m_functionIDs[row][column - 1] = value.toString();
      fireTableCellUpdated(row, column);
    }
  }
}
