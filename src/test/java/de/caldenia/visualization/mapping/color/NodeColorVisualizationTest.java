/*
 * Checks that NodeColorVisualization maps a numeric node attribute linearly onto a two-colour
 * gradient. The minimum 1.0 must get white, the maximum 3.0 black, and 2.0 the grey halfway
 * between.
 */
package de.caldenia.visualization.mapping.color;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.awt.Color;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class NodeColorVisualizationTest {

  @SuppressWarnings("unchecked")
  @Test
  public void mapsANumericAttributeOntoAGradient() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node low = graph.createNode();
    Node middle = graph.createNode();
    Node high = graph.createNode();
    AttributeInterface<Node> weight = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("weight", AttributeStructure.AttributeType.Decimal);
    weight.set(low, 1.0);
    weight.set(middle, 2.0);
    weight.set(high, 3.0);

    NodeColorVisualization coloring = new NodeColorVisualization();
    // White is the colour of the low end and black of the high end, as the assertions show.
    coloring.setBicolor(Color.WHITE, Color.BLACK);
    coloring.setUniformSpacing(false);
    coloring.setNetwork(network);
    coloring.setWeight(weight);
    coloring.doLayout();

    assertEquals(Color.WHITE, graph.getRealizer(low).getFillColor());
    // 2.0 lies halfway from 1.0 to 3.0, so each channel is 255 * 0.5 = 127.5, expected as 128.
    assertEquals(new Color(128, 128, 128), graph.getRealizer(middle).getFillColor());
    assertEquals(Color.BLACK, graph.getRealizer(high).getFillColor());
  }
}
