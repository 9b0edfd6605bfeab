/*
 * Maps each distinct attribute value to a node shape from the NodeShapes list, using the table and
 * round-robin mapping of AttributePropertyControl.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.NodeShapeDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.visualization.mapping.gui.tab.NodeShapeTableEditor;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import org.calderio.graphml.P.ShapeNodeRealizer;

public class AttributeNodeShapeControl extends AttributePropertyControl<ShapeNodeRealizer> {

  int rowHeight = 45;
  
  public AttributeNodeShapeControl(Mediator mediator) {
    super();

    // Separate instances handle editing and painting. Both are sized to rowHeight, so a shape
    // fills the 45-pixel rows set below.
    propertyTableEditor = new NodeShapeTableEditor(rowHeight);
    propertyTableRenderer = new NodeShapeTableEditor(rowHeight);
    model = new AttributePropertyTableModel(AttributeProperty.NODE_SHAPE);
    table = new JTable(model);
    table.setDefaultRenderer(ShapeNodeRealizer.class, new AttributePropertyTableRenderer());
    table.setDefaultEditor(ShapeNodeRealizer.class, propertyTableEditor);
    table.setRowHeight(rowHeight);
    // Called last because it needs the table built above.
    setTableSettings();
  }

  @Override
  protected String getStringForWarning() {
    return "node shapes";
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, ShapeNodeRealizer>> getDeSerializer() {
    // Wraps a single-shape deserializer so the whole value-to-shape map can be read and written.
    return new MappingDeSerializer<ShapeNodeRealizer>(new NodeShapeDeSerializer());
  }

  @Override
  protected List<ShapeNodeRealizer> getDistinctProperties() {
    return NodeShapes.getNodeShapeList();
  }


}
