/*
 * Maps each distinct attribute value to a node template drawn from the template manager's network
 * template settings.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.NodeTemplateDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.visualization.mapping.gui.tab.NodeTemplateTableEditor;

import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import org.calderio.graphml.P.NodeRealizer;

/**
 * This class combines the gui and the logic to select a node template for every attribute value
 * 
 * @see de.caldenia.gui.tabs.option.AttributePropertyControl
 */
public class AttributeNodeTemplateControl extends AttributePropertyControl<NodeRealizer> {


  /**
   * The template list last pushed to the editors, refreshed in templatesChanged.
   */
  private List<NodeRealizer> templates;

  private final Mediator mediator;

  int rowHeight = 45;

  public AttributeNodeTemplateControl(Mediator med) {
    super();
    // The editor and the renderer are separate instances built from the same template settings.
    propertyTableEditor = new NodeTemplateTableEditor(med.getTemplateManager().getNodeTemplateTableModel().getNetworkTemplateSettings(), rowHeight);
    propertyTableRenderer = new NodeTemplateTableEditor(med.getTemplateManager().getNodeTemplateTableModel().getNetworkTemplateSettings(), rowHeight);
    this.mediator = med;
    model = new AttributePropertyTableModel(AttributeProperty.NODE_TEMPLATE);
    table = new JTable(model);
    table.setDefaultRenderer(NodeRealizer.class, new AttributePropertyTableRenderer());
    table.setDefaultEditor(NodeRealizer.class, propertyTableEditor);
    table.setRowHeight(rowHeight);
    setTableSettings();
  }

  /**
   * Remapping runs first, so values whose template disappeared get a new round-robin one. The
   * fresh list then goes to both editors before the table is refreshed and repainted.
   */
  @Override
  public void templatesChanged() {
    updateMapping();
    templates = mediator.getTemplateManager().getNodeTemplateTableModel().getNetworkTemplateSettings().getTemplates();
    propertyTableEditor.templateChangeEvent(templates);
    propertyTableRenderer.templateChangeEvent(templates);
    model.fireTableListeners();
    table.repaint();
  }

  @Override
  protected String getStringForWarning() {
    return "node templates";
  }

  @Override
  protected List<NodeRealizer> getDistinctProperties() {
    // Read fresh on each call, so updateMapping always sees the current templates. An empty list
    // leaves every value without a template.
    return mediator.getTemplateManager().getNodeTemplateTableModel().getNetworkTemplateSettings().getTemplates();
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, NodeRealizer>> getDeSerializer() {
    // Wraps a single-template deserializer to handle the whole value-to-template map.
    return new MappingDeSerializer<NodeRealizer>(new NodeTemplateDeSerializer());
  }

}
