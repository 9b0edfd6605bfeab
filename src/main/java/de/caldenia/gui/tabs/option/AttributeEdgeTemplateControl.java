/*
 * Table control that maps attribute values to edge templates managed by the mediator's template
 * manager. The editor and renderer are built from the network template settings only when a
 * mediator is given. getDistinctProperties and templatesChanged read the mediator on every call,
 * so both need it to be non-null. templatesChanged first updates the mapping, then gives the
 * editor and renderer the current template list, then refreshes the table.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.xml.EdgeTemplateDeSerializer;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.visualization.mapping.gui.tab.EdgeTemplateTableEditor;

import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import org.calderio.graphml.P.EdgeRealizer;

public class AttributeEdgeTemplateControl extends AttributePropertyControl<EdgeRealizer> {

  private List<EdgeRealizer> templates;
  private final Mediator mediator;

  public AttributeEdgeTemplateControl(Mediator mediator) {
    super();
    // With a null mediator, the editor and renderer are not created here.
    if (mediator != null) {
      propertyTableEditor = new EdgeTemplateTableEditor(mediator.getTemplateManager().getEdgeTemplateTableModel()
          .getNetworkTemplateSettings());
      propertyTableRenderer = new EdgeTemplateTableEditor(mediator.getTemplateManager().getEdgeTemplateTableModel()
          .getNetworkTemplateSettings());
    }

    this.mediator = mediator;

    model = new AttributePropertyTableModel(AttributeProperty.EDGE_TEMPLATE);
    table = new JTable(model);
    table.setDefaultRenderer(EdgeRealizer.class, new AttributePropertyTableRenderer());
    table.setDefaultEditor(EdgeRealizer.class, propertyTableEditor);
    table.setRowHeight(40);
    setTableSettings();
  }

  /**
   * The current template list is fetched again and passed to both editor instances before
   * listeners are notified, so repainted cells use the new templates.
   */
  @Override
  public void templatesChanged() {
    updateMapping();
    templates = mediator.getTemplateManager().getEdgeTemplateTableModel().getNetworkTemplateSettings().getTemplates();
    propertyTableEditor.templateChangeEvent(templates);
    propertyTableRenderer.templateChangeEvent(templates);
    model.fireTableListeners();
  }

  /**
   * Reads the template list from the mediator on every call, so it reflects templates added since
   * construction.
   */
  @Override
  protected List<EdgeRealizer> getDistinctProperties() {
    return mediator.getTemplateManager().getEdgeTemplateTableModel().getNetworkTemplateSettings().getTemplates();
  }

  @Override
  protected String getStringForWarning() {
    return "edge templates";
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, EdgeRealizer>> getDeSerializer() {
    return new MappingDeSerializer<>(new EdgeTemplateDeSerializer());
  }

}
