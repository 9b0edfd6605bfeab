/*
 * Replaces a node's realizer with a copy of the template that TemplateVisualization chose for it,
 * keeping the old label text, center and selection; every other property comes from the template.
 */
package de.caldenia.visualization.mapping.template;

import de.caldenia.visualization.mapping.NodeVisualization;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * Template mapping for nodes. A node keeps its label text, its position and its selection.
 */
public class NodeTemplateVisualization extends TemplateVisualization<Node, NodeRealizer> implements NodeVisualization {

  public NodeTemplateVisualization() {
    super("Property.nodeTemplate");
  }

  @Override
  public String getName() {
    return "Node Template";
  }

  @Override
  protected void applyTemplate(Node node, NodeRealizer template) {
    Graph2D graph = network.getGraph2D();
    NodeRealizer old = graph.getRealizer(node);
    NodeRealizer realizer = template.createCopy();
    realizer.setLabelText(old.getLabelText());
    // Only the center is carried over, so the node takes the template's size around its old
    // center: a 30 by 30 template and old center (200, 80) give a 30 by 30 node centered at (200,
    // 80).
    realizer.setCenterX(old.getCenterX());
    realizer.setCenterY(old.getCenterY());
    // All old values are read before the realizer is replaced.
    graph.setRealizer(node, realizer);
    // a new realizer is unselected; the item stays selected as it was
    graph.setSelected(node, old.isSelected());
  }
}
