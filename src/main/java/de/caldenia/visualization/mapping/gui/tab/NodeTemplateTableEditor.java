/*
 * Edits a node-template table cell with a combo box of the templates from the given settings,
 * drawn as icons, and ends the edit whenever the selection changes. The list starts as the
 * templates known at construction and is rebuilt through templateChangeEvent when the templates
 * change.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.templates.NetworkTemplateSettings;
import de.caldenia.visualization.mapping.NodeRealizerIconRenderer;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalComboBoxUI;
import org.calderio.graphml.P.NodeRealizer;

public class NodeTemplateTableEditor<Realizer> extends PropertyTableEditor {

  public NodeTemplateTableEditor(NetworkTemplateSettings<NodeRealizer> tSettings, int iconHeight) {

    box = new JComboBox(tSettings.getTemplates().toArray());
    box.setUI(new MetalComboBoxUI());
    NodeRealizerIconRenderer nRIconRenderer = new NodeRealizerIconRenderer(AttributePropertyControl.AttributeProperty.NODE_TEMPLATE, tSettings, iconHeight);
    box.setRenderer(nRIconRenderer);
    box.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent arg0) {
        NodeTemplateTableEditor.this.stopCellEditing();
      }
    });
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

    // Selects by the template object itself rather than by index, unlike the shape editor.
    box.setSelectedItem(value);

    return box;
  }

  @Override
  public void templateChangeEvent(@SuppressWarnings("unchecked") List templates) {
    // Clears the old entries first so the box holds exactly the new list, in its order.
    box.removeAllItems();
    for (int i = 0; i < templates.size(); i++) {
      box.addItem(templates.get(i));
    }
    box.repaint();
  }

}
