/*
 * Replaces an edge's realizer with a copy of the template that TemplateVisualization chose for it.
 * Label text and both arrows are carried over from the old realizer and the selection is restored
 * afterwards; every other property comes from the template.
 */
package de.caldenia.visualization.mapping.template;

import de.caldenia.visualization.mapping.EdgeVisualization;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;

/**
 * Template mapping for edges. An edge keeps its label text, its selection and its arrows, which show
 * its direction and confirmation.
 */
public class EdgeTemplateVisualization extends TemplateVisualization<Edge, EdgeRealizer> implements EdgeVisualization {

  public EdgeTemplateVisualization() {
    super("Property.edgeTemplate");
  }

  @Override
  public String getName() {
    return "Edge Template";
  }

  @Override
  protected void applyTemplate(Edge edge, EdgeRealizer template) {
    Graph2D graph = network.getGraph2D();
    EdgeRealizer old = graph.getRealizer(edge);
    // The edge receives the copy, never the template itself, so one template can serve many edges.
    EdgeRealizer realizer = template.createCopy();
    realizer.setLabelText(old.getLabelText());
    realizer.setSourceArrow(old.getSourceArrow());
    realizer.setTargetArrow(old.getTargetArrow());
    // Everything needed from the old realizer is read before this call replaces it.
    graph.setRealizer(edge, realizer);
    // a new realizer is unselected; the item stays selected as it was
    graph.setSelected(edge, old.isSelected());
  }
}
