/*
 * Checks that DynamicAggregateStressLayout, run on a list holding one network, gives non-NaN
 * coordinates even when one edge has length 0. Nodes carry a text id attribute and edges an
 * EdgeLength decimal attribute; the first edge is set to 0 and the second to 200.
 */
package de.caldenia.visualization.layout.stressmajorization;

import static org.junit.Assert.assertFalse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.util.Collections;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class DynamicAggregateStressLayoutTest {

  @Test
  public void zeroEdgeLengthGivesFiniteCoordinates() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    AttributeInterface<Node> id = network.getNodeAttributeManager().createAttribute("id", AttributeType.Text);
    Node[] nodes = new Node[3];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      id.set(nodes[i], "n" + i);
    }
    AttributeInterface<Edge> length = network.getEdgeAttributeManager().createAttribute("EdgeLength", AttributeType.Decimal);
    // Length 0 asks nodes 0 and 1 to share one point, the edge case that the assertions below
    // cover.
    length.setDouble(network.createEdge(nodes[0], nodes[1], false), 0);
    length.setDouble(network.createEdge(nodes[1], nodes[2], false), 200);

    DynamicAggregateStressLayout layout = new DynamicAggregateStressLayout();
    layout.setNetworkList(Collections.singletonList(network));
    layout.doLayout();

    for (Node node : nodes) {
      assertFalse(Double.isNaN(graph.getCenterX(node)) || Double.isNaN(graph.getCenterY(node)));
    }
  }
}
