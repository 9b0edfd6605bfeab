package de.caldenia.external;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.M.N;
import org.calderio.graphml.M.x;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class ModifiedLabelingModuleTest {

  @Test
  public void edgeLabelAvoidsTheNodeOnTheEdgeCenter() {
    V graph = new V();
    p a = node(graph, 0);
    p b = node(graph, 300);
    node(graph, 150); // lies on the middle of the edge a -> b
    d edge = graph.createEdge(a, b);
    graph.setLabelText(edge, "label");

    ModifiedLabelingModule module = new ModifiedLabelingModule();
    N options = module.getOptionHandler();
    ((x) options.i("Edge label model")).a(3); // three positions: center, head, tail
    module.start(graph);
    org.calderio.graphml.P.N label = graph.getRealizer(edge).getLabel(0);
    assertEquals(org.calderio.graphml.P.N.THREE_CENTER, label.getModel());
    assertEquals(org.calderio.graphml.P.N.HEAD, label.getPosition());

    ((x) options.i("Optimization")).a(1); // none: the model's first position
    module.start(graph);
    assertEquals(org.calderio.graphml.P.N.CENTER, label.getPosition());
  }

  private static p node(V graph, double x) {
    p v = graph.createNode();
    graph.setSize(v, 30, 30);
    graph.setCenter(v, x, 0);
    return v;
  }
}
