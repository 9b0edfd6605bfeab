/*
 * Places three 30 by 30 nodes on the x axis at 0, 150 and 300 with a labelled link from the first
 * to the last, so the middle node lies where a centred label would go. It then runs the labeling
 * module twice with different option choices and checks which position of the label model it
 * picks.
 */
package de.caldenia.external;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2D;

public class ModifiedLabelingModuleTest {

  @Test
  public void edgeLabelAvoidsTheNodeOnTheEdgeCenter() {
    Graph2D graph = new Graph2D();
    Node a = node(graph, 0);
    Node b = node(graph, 300);
    node(graph, 150); // lies on the middle of the edge a -> b
    Edge edge = graph.createEdge(a, b);
    graph.setLabelText(edge, "label");

    ModifiedLabelingModule module = new ModifiedLabelingModule();
    OptionHandler options = module.getOptionHandler();
    ((ChoiceOptionItem) options.getItem("Edge label model")).setSelectedIndex(3); // three positions: center, head, tail
    module.start(graph);
    EdgeLabel label = graph.getRealizer(edge).getLabel(0);
    assertEquals(EdgeLabel.THREE_CENTER, label.getModel());
    assertEquals(EdgeLabel.HEAD, label.getPosition());

    ((ChoiceOptionItem) options.getItem("Optimization")).setSelectedIndex(1); // none: the model's first position
    // The label read before is checked again, so start changes the position of the existing label
    // rather than adding a new one.
    module.start(graph);
    assertEquals(EdgeLabel.CENTER, label.getPosition());
  }

  private static Node node(Graph2D graph, double x) {
    Node v = graph.createNode();
    graph.setSize(v, 30, 30);
    graph.setCenter(v, x, 0);
    return v;
  }
}
