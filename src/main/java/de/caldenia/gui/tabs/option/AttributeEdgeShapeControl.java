/*
 * Table control that maps attribute values to edge line styles. LineType cells are edited and
 * painted by separate EdgeShapeTableEditor instances, with 40-pixel rows to fit the line previews.
 * The choices are all styles from LineStroke.getAvailableStyles, in that order, and stored values
 * are read through a mapping deserializer around EdgeShapeDeSerializer.
 */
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
import org.calderio.graphml.P.LineType;

public class AttributeEdgeShapeControl extends AttributePropertyControl<LineType> {

  public AttributeEdgeShapeControl() {
    super();

    // The editor must exist before the table is built, because setDefaultEditor below registers
    // it.
    propertyTableEditor = new EdgeShapeTableEditor();
    propertyTableRenderer = new EdgeShapeTableEditor();
    model = new AttributePropertyTableModel(AttributeProperty.EDGE_SHAPE);
    table = new JTable(model);
    table.setDefaultRenderer(LineType.class, new AttributePropertyTableRenderer());
    table.setDefaultEditor(LineType.class, propertyTableEditor);
    table.setRowHeight(40);

    // Runs after table is assigned, so the settings apply to this table.
    setTableSettings();
  }

  @Override
  protected List<LineType> getDistinctProperties() {
    LineType[] availableLineTypes = LineStroke.getAvailableStyles();
    ArrayList<LineType> availableLineTypesList = new ArrayList<LineType>();
    for (LineType lt : availableLineTypes) {
      availableLineTypesList.add(lt);
    }
    return availableLineTypesList;
  }

  @Override
  protected String getStringForWarning() {
    return "line styles";
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, LineType>> getDeSerializer() {
    return new MappingDeSerializer<>(new EdgeShapeDeSerializer());
  }
}
