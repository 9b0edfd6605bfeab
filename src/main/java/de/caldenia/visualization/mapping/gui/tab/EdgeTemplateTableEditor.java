/*
 * A table cell editor that lets the user pick an edge realizer template from a combo box rendered
 * with template previews. The box is filled from the template settings at construction, editing
 * stops on any item change, and templateChangeEvent refills the box when the template list
 * changes.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.templates.EdgeRealizerCellRenderer;
import de.caldenia.templates.NetworkTemplateSettings;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import org.calderio.graphml.P.EdgeRealizer;

public class EdgeTemplateTableEditor extends PropertyTableEditor<EdgeRealizer> {


  public EdgeTemplateTableEditor(NetworkTemplateSettings<EdgeRealizer> templates) {
    super();
    // The box gets its own Vector built from the template list, so later changes reach it only
    // through templateChangeEvent.
    box = new JComboBox(new Vector(templates.getTemplates()));
    EdgeRealizerCellRenderer renderer = new EdgeRealizerCellRenderer(AttributePropertyControl.AttributeProperty.EDGE_TEMPLATE, templates);
    box.setRenderer(renderer);
    box.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        stopCellEditing();

      }

    });
  }

  @Override
  public Component getTableCellEditorComponent(JTable table,
      Object value,
      boolean isSelected,
      int row, int column) {

    box.setSelectedItem(value);
    return box;
  }

  @Override
  public void templateChangeEvent(List<EdgeRealizer> templates) {
    // The box is cleared and refilled in list order; an empty list leaves it with no items.
    box.removeAllItems();
    for (int i = 0; i < templates.size(); i++) {
      box.addItem(templates.get(i));
    }
    box.repaint();
  }

}
