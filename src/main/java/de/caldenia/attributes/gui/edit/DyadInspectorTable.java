package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AbstractCaldeniaOptionItemDummy;
import de.caldenia.gui.tabs.option.TableOptionItem;
import de.caldenia.selection.gui.DisplayableAttributeValue;
import de.caldenia.selection.gui.DisplayableAttributeValueCellRenderer;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.calderio.graphml.h.Node;

public class DyadInspectorTable extends AbstractCaldeniaOptionItemDummy {

  private final DyadInspectorTableModel model;

  private final Table table;

  private final JScrollPane tableScroll;

  private AttributeFactory<DyadAttribute> attribute;

  private boolean allowEdit;

  private AttributeFactory<AttributeInterface<Node>> id;

  private boolean respectSelection;

  public DyadInspectorTable() {
    // Auto-resize is off and both scrollbars are always shown, so a wide matrix scrolls sideways
    // instead of squeezing its columns; DisplayableAttributeValue cells get their own renderer.
    model = new DyadInspectorTableModel();
    table = new Table(model);
    table.setPreferredScrollableViewportSize(TableOptionItem.MINIMUM_TABLE_SIZE);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setRowSelectionAllowed(false);
    table.setDefaultRenderer(DisplayableAttributeValue.class, new DisplayableAttributeValueCellRenderer());
    tableScroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
  }

  public void setActiveNetworkSet(NetworkSet activeNetworkSet) {
    super.setActiveNetworkSet(activeNetworkSet);
    update();
  }

  /**
   * Stores both factories and rebuilds at once. The factories are resolved against the actual
   * network only inside update.
   */
  public void setAttribute(AttributeFactory<DyadAttribute> dyadAttribute, AttributeFactory<AttributeInterface<Node>> id) {
    attribute = dyadAttribute;
    this.id = id;
    update();
  }

  @Override
  public void attributeValuesChanged(NetworkSet networkSet, Network network, AttributeStructure.AttributeScope scope,
      String attributeName) {
    if (scope == AttributeStructure.AttributeScope.DYAD)
      update();
  }

  @Override
  public void selectionChanged(NetworkSet networkSet, Network network, AttributeStructure.AttributeScope scope) {
    if (scope == AttributeStructure.AttributeScope.NODE)
      update();
  }

  private void update() {
    // The table is emptied when there is no active set, when the set does not hold exactly one
    // network, or when no attribute is chosen. With two networks, for example, it shows nothing.
    if (activeNetworkSet == null || activeNetworkSet.getNetworkCount() != 1 || attribute == null)
      model.setAttribute(null, null, respectSelection);
    else {
      Network network = activeNetworkSet.getNetwork(0);
      DyadAttribute matrixAttribute = attribute.getAttribute(network);
      AttributeInterface nodeAttribute = id.getAttribute(network);
      model.setAttribute(matrixAttribute, nodeAttribute, respectSelection);
    }
  }

  public JComponent getComponent() {
    return tableScroll;
  }

  /**
   * Only stores the flag; Table.isCellEditable reads it on every check, so no rebuild is needed.
   */
  public void setAllowEdit(boolean allowEdit) {
    this.allowEdit = allowEdit;

  }

  private class Table extends JTable {
    /**
     * One editor serves every cell, and the row height is taken from it so the editor fits inside
     * a row.
     */
    private final ShowAndEditEditor editor = new ShowAndEditEditor(null);

    public Table(AbstractTableModel model) {
      super(model);
      setRowHeight(editor.getHeight());
    }

    public boolean isCellEditable(int row, int column) {
      // Both the user's edit setting and the model's write check must allow the edit.
      if (!allowEdit)
        return false;
      return getModel().isCellEditable(row, column);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
      // The same editor is returned for every cell; it picks its widget from the type of each
      // cell's value.
      return editor;
    }
  }

  public void setEnableSetDefaultCheckbox(boolean b) {
    table.editor.setEnableSetDefaultCheckbox(b);
  }

  /**
   * Only stores the flag; it takes effect on the next update, which is why the card calls this
   * before setAttribute.
   */
  public void setRespectSelection(boolean respectSelection) {
    this.respectSelection = respectSelection;
  }

}
