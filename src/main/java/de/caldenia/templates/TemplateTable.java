package de.caldenia.templates;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TemplateTable<Realizer> extends JTable {

  private static final long serialVersionUID = -121759153644993454L;

  public TemplateTable(TemplateTableModel<Realizer> model) {
    super(model);
    setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  }

  /**
   * Lets the last column absorb width changes of the table.
   */
  @Override
  public void doLayout() {
    JTableHeader header = getTableHeader();
    boolean columnAdjusted = false;

    // When the user is not dragging a header edge, marking the last column as resizing makes the
    // layout give it the whole width difference.
    if (header.getResizingColumn() == null && getAutoResizeMode() == JTable.AUTO_RESIZE_ALL_COLUMNS) {
      int diff = getWidth() - getColumnModel().getTotalColumnWidth();
      // a table not laid out yet (width 0, e.g. the hidden legend tables) keeps its column widths
      if (diff == 0 || getWidth() == 0) {
        return;
      }
      TableColumnModel colmod = getColumnModel();
      header.setResizingColumn(colmod.getColumn(colmod.getColumnCount() - 1));
      columnAdjusted = true;
    }
    super.doLayout();

    // Cleared again so later user drags are not treated as resizing the last column.
    if (columnAdjusted) {
      header.setResizingColumn(null);
    }
  }


}
