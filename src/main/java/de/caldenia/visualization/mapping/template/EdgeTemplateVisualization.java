package de.caldenia.visualization.mapping.template;

import de.caldenia.visualization.mapping.EdgeVisualization;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;

/**
 * Template mapping for edges. An edge keeps its label text, its selection and its arrows, which show
 * its direction and confirmation.
 */
public class EdgeTemplateVisualization extends TemplateVisualization<d, O> implements EdgeVisualization {

  public EdgeTemplateVisualization() {
    super("Property.edgeTemplate");
  }

  @Override
  public String getName() {
    return "Edge Template";
  }

  @Override
  protected void applyTemplate(d edge, O template) {
    V graph = network.getGraph2D();
    O old = graph.getRealizer(edge);
    O realizer = template.createCopy();
    realizer.setLabelText(old.getLabelText());
    realizer.setSourceArrow(old.getSourceArrow());
    realizer.setTargetArrow(old.getTargetArrow());
    graph.setRealizer(edge, realizer);
    // a new realizer is unselected; the item stays selected as it was
    graph.setSelected(edge, old.isSelected());
  }
}
