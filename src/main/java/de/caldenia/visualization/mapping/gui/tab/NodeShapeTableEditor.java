/*
 * Edits a node-shape table cell with a combo box of all node shapes drawn as icons, showing the
 * cell's current shape and ending the edit as soon as the selection changes.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.visualization.mapping.NodeRealizerIconRenderer;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.plaf.metal.MetalComboBoxUI;
import org.calderio.graphml.P.ShapeNodeRealizer;

public class NodeShapeTableEditor extends PropertyTableEditor {

  public NodeShapeTableEditor(int iconHeight) {
    box = new JComboBox(NodeShapes.getNodeShapeList().toArray());
    box.setUI(new MetalComboBoxUI());
    // No template settings are given, because the icons show plain shapes rather than templates.
    NodeRealizerIconRenderer nodeRealizerIconRenderer = new NodeRealizerIconRenderer(AttributePropertyControl.AttributeProperty.NODE_SHAPE, null, iconHeight);
    box.setRenderer(nodeRealizerIconRenderer);
    box.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent arg0) {
        NodeShapeTableEditor.this.stopCellEditing();
      }

    });

  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    ShapeNodeRealizer nsv = (ShapeNodeRealizer) value;
    // Maps the shape type byte to its position in the shape list that filled the box; a type
    // missing from the map yields null, and unboxing it throws NullPointerException.
    int selIndex = NodeShapes.getByteToIndexMap().get(nsv.getShapeType());
    box.setSelectedIndex(selIndex);
    return box;
  }

}
