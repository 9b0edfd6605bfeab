package de.caldenia.gui.tabs.option;

import de.caldenia.gui.tabs.option.xml.EdgeShapeDeSerializer;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.LineStroke;
import de.caldenia.visualization.mapping.gui.tab.EdgeShapeTableEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.calderio.graphml.P.aY;

/**
 * Maps attribute values to edge line styles.
 */
public class AttributeEdgeShapeControl extends AttributePropertyControl<aY> {

  public AttributeEdgeShapeControl() {
    super();

    propertyTableEditor = new EdgeShapeTableEditor();
    propertyTableRenderer = new EdgeShapeTableEditor();
    model = new AttributePropertyTableModel(AttributeProperty.EDGE_SHAPE);
    table = new JTable(model);
    table.setDefaultRenderer(aY.class, new AttributePropertyTableRenderer());
    table.setDefaultEditor(aY.class, propertyTableEditor);
    // Taller rows give the line style previews room.
    table.setRowHeight(40);

    setTableSettings();
  }

  @Override
  protected List<aY> getDistinctProperties() {
    // Every available line style is offered, in the order LineStroke returns them.
    aY[] availableLineTypes = LineStroke.getAvailableStyles();
    ArrayList<aY> availableLineTypesList = new ArrayList<aY>();
    for (aY lt : availableLineTypes) {
      availableLineTypesList.add(lt);
    }
    return availableLineTypesList;
  }

  @Override
  protected String getStringForWarning() {
    return "line styles";
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, aY>> getDeSerializer() {
    return new MappingDeSerializer<>(new EdgeShapeDeSerializer());
  }
}
