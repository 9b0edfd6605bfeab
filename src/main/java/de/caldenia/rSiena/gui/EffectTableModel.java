/*
 * Table model that shows effects kept sorted by their compareTo order, in seven columns: name,
 * parameter, standard error, p-value, t-statistic, and the fix and test flags. Estimates are
 * rendered as fixed-width text, and a fixed or tested marker replaces them once the matching flag
 * is set. Only the parameter and the two flags can be edited. Editing keeps to two rules: setting
 * test also sets fix, and clearing fix also clears test.
 */
package de.caldenia.rSiena.gui;

import de.caldenia.rSiena.Effect;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class EffectTableModel extends AbstractTableModel {

  /**
   * Column indexes 0 to 6, which match the count of 7 returned by getColumnCount.
   */
  private final int NAME = 0;
  private final int PARAMETER = 1;
  private final int ST_ERROR = 2;
  private final int P_VALUE = 3;
  private final int T_STATISTIC = 4;
  private final int FIX = 5;
  private final int TEST = 6;

  private final ArrayList<Effect> data = new ArrayList<Effect>();

  /**
   * A JTable gives Double columns numeric rendering and Boolean columns check boxes. Standard
   * error and p-value are String because getValueAt returns padded text for them.
   */
  @Override
  public Class getColumnClass(int column) {
    Class columnTypes = String.class;
    switch (column) {
    case NAME:
      columnTypes = String.class;
      break;
    case PARAMETER:
      columnTypes = Double.class;
      break;
    case ST_ERROR:
      columnTypes = String.class;
      break;
    case P_VALUE:
      columnTypes = String.class;
      break;
    case T_STATISTIC:
      columnTypes = Double.class;
      break;
    case FIX:
      columnTypes = Boolean.class;
      break;
    case TEST:
      columnTypes = Boolean.class;
      break;
    }
    return columnTypes;
  }

  @Override
  public String getColumnName(int column) {
    String columnName = "";
    switch (column) {
    case NAME:
      columnName = "effect name";
      break;
    case PARAMETER:
      columnName = "parameter value";
      break;
    case ST_ERROR:
      columnName = "standard error";
      break;
    case P_VALUE:
      columnName = "p-value";
      break;
    case T_STATISTIC:
      columnName = "t-statistic";
      break;
    case FIX:
      columnName = "fix";
      break;
    case TEST:
      columnName = "test";
      break;
    }
    return columnName;
  }

  @Override
  public int getColumnCount() {
    return 7;
  }

  @Override
  public int getRowCount() {
    return data.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Object lObject = null;
    switch (columnIndex) {
    case NAME:
      lObject = data.get(rowIndex).getVName();
      break;

    case PARAMETER:
      lObject = data.get(rowIndex).getValue();
      break;

    case ST_ERROR:
      if (data.get(rowIndex).isSetTest()) {
        lObject = "       (tested)";

      } else if (data.get(rowIndex).isSetFix()) {
        lObject = "       (fixed)";
      } else {
        Double standErr = data.get(rowIndex).getStandartError();
        if (standErr != null) {
          // Magnitudes below 0.001 go through BigDecimal to avoid the exponent form of
          // Double.toString. The text is padded with 7 leading spaces and trailing zeros, then cut
          // to 12 characters: 0.5 becomes 7 spaces plus 0.500.
          String plain = Math.abs(standErr) < 0.001 ? BigDecimal.valueOf(standErr).toPlainString()
              : standErr.toString();
          String std = ("       " + plain + "000000")
              .substring(0, 12);
          lObject = std;
        }
      }
      break;

    case P_VALUE:
      if (data.get(rowIndex).isSetTest()) {
        Double pVal = data.get(rowIndex).getPValue();
        if (pVal != null) {
          // For tested effects, values from 0 up to just below 0.001 show as < 0.001. Negative,
          // NaN and larger values are formatted like the standard error.
          if (pVal < 0.0 || !(pVal < 0.001)) {
            String pValue = ("       " + pVal.toString() + "000000")
                .substring(0, 12);
            lObject = pValue + " (tested)";
          } else {
            lObject = "   < 0.001 (tested)";
          }
        }
      } else if (data.get(rowIndex).isSetFix()) {
        lObject = "       (fixed)";
      } else {
        Double pVal = data.get(rowIndex).getPValue();
        if (pVal != null) {
          // For untested effects, only strictly positive values below 0.001 show as < 0.001, so
          // 0.0 is printed as a number here.
          if (!(pVal > 0.0) || !(pVal < 0.001)) {
            String pValue = ("       " + pVal.toString() + "000000").substring(
                0, 12);
            lObject = pValue;
          } else {
            lObject = "   < 0.001";
          }
        }

      }
      break;

    case T_STATISTIC:
      lObject = data.get(rowIndex).getTStat();
      break;

    case FIX:
      lObject = data.get(rowIndex).isSetFix();
      break;

    case TEST:
      lObject = data.get(rowIndex).isSetTest();
      break;
    }

    return lObject;
  }

/**
 * Adds the effect to the table model.
 *
 * @param e the effect to be added
 * @param massUpdate true for skipping the update of the TableView (for
 * mass updates)
 */
  public void addEffect(Effect e, boolean massUpdate){
    // A linear scan finds the insertion point. The new effect goes before the first effect it does
    // not exceed, so it lands ahead of equal ones; on an empty list, i stays 0 and the effect is
    // appended.
    int i = -1;
    //Find the first position whose effect is not smaller than the new one
    do {
      i++;
    } while (i < data.size() && e.compareTo(data.get(i)) > 0);
    if (i != data.size()) {
      data.add(i, e);
    } else {
      data.add(e);
    }
    // With massUpdate set, no listener is notified, so a view stays stale until a later change
    // event.
    if (!massUpdate) {
      this.fireTableDataChanged();
    }
  }

  public Effect getEffect(int index){
    return data.get(index);
  }

  public void removeEffect(int index){
    data.remove(index);
    this.fireTableDataChanged();

  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {

    if (columnIndex == PARAMETER  || columnIndex == FIX  || columnIndex == TEST){
      return true;
    }
    return false;
  }


  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    switch (columnIndex){
    case PARAMETER:
      data.get(rowIndex).setValue((Double) aValue);
      break;
    case FIX:
      // Clearing fix also clears test and refreshes the test column (6), while setting fix leaves
      // test alone. Standard error and p-value are refreshed afterwards because their text depends
      // on both flags.
      if ((Boolean)aValue){
        data.get(rowIndex).setFix((Boolean) aValue);
      }else{
        data.get(rowIndex).setTest((Boolean) aValue);
        data.get(rowIndex).setFix((Boolean) aValue);
        this.fireTableCellUpdated(rowIndex, 6);
      }
      this.fireTableCellUpdated(rowIndex, ST_ERROR);
      this.fireTableCellUpdated(rowIndex, P_VALUE);
      break;
    case TEST:
      // Setting test also sets fix and refreshes the fix column; clearing test keeps fix as it is.
      if ((Boolean)aValue){
        data.get(rowIndex).setTest((Boolean) aValue);
        data.get(rowIndex).setFix((Boolean) aValue);
        this.fireTableCellUpdated(rowIndex, FIX);
      }else{
        data.get(rowIndex).setTest((Boolean) aValue);
      }
      this.fireTableCellUpdated(rowIndex, ST_ERROR);
      this.fireTableCellUpdated(rowIndex, P_VALUE);
      break;
    }
    this.fireTableCellUpdated(rowIndex, columnIndex);
  }

  /**
   * Returns the backing list itself, so changes made through it skip the sorted insertion and the
   * table events.
   */
  public ArrayList<Effect> getAllEffects(){
    return data;
  }


}
