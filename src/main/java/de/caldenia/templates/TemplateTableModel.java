/*
 * Abstract Swing table model with five columns per template: visible, local and global flags, the
 * template itself and its description, all read from and written to the NetworkTemplateSettings
 * the subclass creates. One selected row is tracked in index, kept in step with the attached
 * JTable's selection through valueChanged. Edits, inserts, deletes and reorders change the
 * settings first and then fire table events; fireTableChanged also fires the subclass's template
 * change event.
 */
package de.caldenia.templates;

import de.caldenia.base.Mediator;
import de.caldenia.gui.window.LegendPanel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import org.calderio.graphml.P.NodeRealizer;

public abstract class TemplateTableModel<T> extends AbstractTableModel implements
    ListSelectionListener {

  private static final long serialVersionUID = -616036246896484842L;
  protected Action applyAction;
  protected Action deleteAction;
  protected NetworkTemplateSettings<T> templateSettings;
  /**
   * -1 means no selection; setSelectedIndex writes it directly only while no table is attached,
   * otherwise the selection listener sets it.
   */
  protected int index = -1;
  protected JTable table;

  /**
   * Only the delete action is created here; applyAction is not set by this constructor.
   */
  TemplateTableModel() {
    deleteAction = new TemplateDeleteAction();
    templateSettings = initNetworkTemplateSettings();
  }

  protected abstract NetworkTemplateSettings<T> initNetworkTemplateSettings();


  public int getColumnCount() {
    return 5;
  }

  public int getRowCount() {
    return templateSettings.getTemplates().size();
  }

  /**
   * Columns 0, 1, 2 and 4 are editable; column 3, the template itself, is not.
   */
  public boolean isCellEditable(int row, int column) {
    if (column > 2 && column != 4) {
      return false;
    } else {
      return true;
    }
  }

  public Object getValueAt(int row, int column) {
    // Rows past the end yield null instead of an index exception.
    if (row > templateSettings.getTemplates().size() - 1) {
      return null;
    }
    T t = templateSettings.getTemplates().get(row);
    if (column == 0) {
      return templateSettings.getTemplateVisible(t);
    } else if (column == 1) {
      return templateSettings.getTemplateLocal(t);
    } else if (column == 2) {
      return templateSettings.getTemplateGlobal(t);
    } else if (column == 3) {
      return t;
    } else if (column == 4) {
      return templateSettings.getTemplateDescription(t);
    }
    return null;
  }

  public void setValueAt(Object aValue, int row, int column) {
    T t = templateSettings.getTemplates().get(row);
    if (column == 0) {
      templateSettings.setTemplateVisible(t, (Boolean) aValue);
    } else if (column == 1) {
      // Local and global never both end up false: clearing one while the other is false sets the
      // other first, e.g. local true, global false, unchecking local gives local false, global
      // true.
      if (!(Boolean) aValue && !templateSettings.getTemplateGlobal(t)) {
        // must be global then
        templateSettings.setTemplateGlobal(t, true);
      }
      templateSettings.setTemplateLocal(t, (Boolean) aValue);
    } else if (column == 2) {
      if (!(Boolean) aValue && !templateSettings.getTemplateLocal(t)) {
        // must be local then
        templateSettings.setTemplateLocal(t, true);
      }
      templateSettings.setTemplateGlobal(t, (Boolean) aValue);
    } else if (column == 4) {
      templateSettings.setTemplateDescription(t, (String) aValue);
    }
    // The current legend, if any, recomputes its height after every edit.
    this.fireTableCellUpdated(row, column);
    LegendPanel pan =
        Mediator.getInstance().getWindow().getViewPaneHandler().getCurrentLegend();
    if (pan != null) {
      pan.setLegendPanelHeight();
    }
  }

  /**
   * Every table event, including the inserts, deletes and updates fired in this class, also fires
   * the template change event.
   */
  public void fireTableChanged(TableModelEvent e) {
    super.fireTableChanged(e);
    fireTemplateChangeEvent();
  }

  protected abstract void fireTemplateChangeEvent();

  public void setTable(JTable table) {
    // The listener moves from the old table to the new one, and the new table first selects the
    // stored index.
    if (hasTable()) {
      this.table.getSelectionModel().removeListSelectionListener(this);
    }
    this.table = table;
    if (hasTable()) {
      table.getSelectionModel().setSelectionInterval(index, index);
      table.getSelectionModel().addListSelectionListener(this);
    }
  }

  public boolean hasTable() {
    return table != null;
  }

  public Action getTemplateApplyAction() {
    return applyAction;
  }

  public Class<?> getColumnClass(int columnIndex) {
    if (columnIndex < 3)
      return Boolean.class;
    else if (columnIndex == 3)
      return NodeRealizer.class;
    else if (columnIndex == 4)
      return String.class;
    return String.class;
  }

  public Action getTemplateDeleteAction() {
    return deleteAction;
  }

  public void addTemplateGlobal(T seal, String description) {
    // Inserts and selects only when the settings accept the template; its row is looked up after
    // adding, since the settings decide its position.
    if (templateSettings.addTemplateGlobal(seal, description)) {
      int index2 = getElements().indexOf(seal);
      this.fireTableRowsInserted(index2, index2);
      setSelectedIndex(index2);
    }
  }

  public void addTemplateLocal(T seal, String description) {
    if (templateSettings.addTemplate(seal, description)) {
      int index2 = getElements().indexOf(seal);
      this.fireTableRowsInserted(index2, index2);
      setSelectedIndex(index2);
    }
  }

  /**
   * With a table, index is updated by the selection listener registered in setTable before the
   * scroll reads it; without one, the value waits for setTable to select it.
   */
  public void setSelectedIndex(int index) {
    if (hasTable()) {
      table.getSelectionModel().setSelectionInterval(index, index);
      table.scrollRectToVisible(table.getCellRect(this.index, 0, false));
    } else {
      this.index = index;
    }
    fireTemplateChangeEvent();
  }

  public abstract T getDefaultTemplate();

  public abstract TableCellRenderer getTableCellRenderer(int column);

  protected abstract T getStandardRealizer();

  protected abstract boolean compare(Object a, T b);

  public NetworkTemplateSettings<T> getNetworkTemplateSettings() {
    return templateSettings;
  }

  public class TemplateDeleteAction extends AbstractAction {

    private static final long serialVersionUID = -8499700602327839247L;

    public void actionPerformed(ActionEvent e) {
      // Needs a selection and an attached table, since the template to delete is read from the
      // table's column 3.
      if (index != -1) {
        if (getRowCount() == 1) {
          // keep at least one template in the table
          addTemplateGlobal(getDefaultTemplate(), "");
          // After the default is added, the template in row 0 is the one deleted.
          index = 0;
        }

        int index2 = index;
        Object seal = table.getValueAt(index, 3);
        templateSettings.deleteTemplate((T) seal);

        fireTableRowsDeleted(index2, index2);
        LegendPanel pan =
            Mediator.getInstance().getWindow().getViewPaneHandler().getCurrentLegend();
        if (pan != null) {
          pan.setLegendPanelHeight();
        }
        if (getRowCount() == 1) {
          index = 0;
        }

      }
    }
  }

  public T getSelectedElement() {
    if (index == -1)
      return null;
    return (T) getValueAt(index, 3);
  }

  protected List<T> getElements() {
    return templateSettings.getTemplates();
  }

  public void adoptJTableSelection() {
    if (hasTable() && isSelected()) {
      index = table.getSelectedRow();
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    // An empty selection is replaced by selecting the last row, and index takes that row.
    if (isSelected()) {
      adoptJTableSelection();
    } else {
      table.getSelectionModel().setSelectionInterval(table.getRowCount() - 1,
          table.getRowCount() - 1);
      index = table.getSelectedRow();
    }
  }

  public boolean isSelected() {
    for (int i = 0; i < table.getRowCount(); i++) {
      if (table.isRowSelected(i)) {
        return true;
      }
    }
    return false;
  }

  public void changeTemplatePosition(int goingFromPosition, int goingToPosition) {
    // Out-of-range positions are ignored. Remove then reinsert, e.g. from 0 to 2 in A, B, C gives
    // B, C, A, and rows 0 through 2 are reported updated.
    if (goingToPosition < templateSettings.getTemplates().size()
        && goingFromPosition < templateSettings.getTemplates().size()
        && goingFromPosition >= 0 && goingToPosition >= 0) {
      T t = templateSettings.getTemplates().get(goingFromPosition);
      templateSettings.getTemplates().remove(goingFromPosition);
      templateSettings.getTemplates().add(goingToPosition, t);
      this.fireTableRowsUpdated(Math.min(goingFromPosition, goingToPosition),
          Math.max(goingFromPosition, goingToPosition));
    }
  }



}
