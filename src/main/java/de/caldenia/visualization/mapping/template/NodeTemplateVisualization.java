package de.caldenia.visualization.mapping.template;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.h.p;

/**
 * Template mapping for nodes. A node keeps its label text, its position and its selection.
 */
public class NodeTemplateVisualization extends TemplateVisualization<p, bO> implements NodeVisualization {

  public NodeTemplateVisualization() {
    super("Property.nodeTemplate");
  }

  @Override
  public String getName() {
    return "Node Template";
  }

  @Override
  protected void applyTemplate(p node, bO template) {
    V graph = network.getGraph2D();
    bO old = graph.getRealizer(node);
    bO realizer = template.createCopy();
    realizer.setLabelText(old.getLabelText());
    realizer.setCenterX(old.getCenterX());
    realizer.setCenterY(old.getCenterY());
    graph.setRealizer(node, realizer);
    // a new realizer is unselected; the item stays selected as it was
    graph.setSelected(node, old.isSelected());
  }
}
