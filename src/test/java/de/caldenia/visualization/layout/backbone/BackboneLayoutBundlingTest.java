/*
 * Builds five nodes and marks the links a-b, b-c and d-e as backbone through a binary edge
 * attribute, with a-c and c-d marked false. It then runs BackboneLayoutBundling on that attribute
 * with layout switched off and compares the bend counts of a-c and c-d.
 */
package de.caldenia.visualization.layout.backbone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.visualization.layout.backbone.BackboneLayout.BackboneType;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class BackboneLayoutBundlingTest {

  /** backbone a-b-c and d-e: link a-c is bundled along a-b-c, link c-d between the two parts stays straight */
  @Test
  public void linkBetweenBackbonePartsStaysStraight() {
    Network net = new SimpleMediator(new String[0]).createNetwork();
    AttributeInterface<Edge> backbone = net.getEdgeAttributeManager().createAttribute("backbone", AttributeType.Binary);
    Graph2D graph = net.getGraph2D();
    Node[] n = new Node[5];
    for (int i = 0; i < n.length; i++) {
      n[i] = graph.createNode();
      // Nodes sit 100 apart along x while y alternates between 0 and 30, so a, b and c are at
      // (0,0), (100,30) and (200,0) and a-b-c is not one straight line.
      graph.setCenter(n[i], 100 * i, 30 * (i % 2));
    }
    backbone.set(net.createEdge(n[0], n[1], false), true);
    backbone.set(net.createEdge(n[1], n[2], false), true);
    backbone.set(net.createEdge(n[3], n[4], false), true);
    Edge bundled = net.createEdge(n[0], n[2], false);
    backbone.set(bundled, false);
    Edge between = net.createEdge(n[2], n[3], false);
    backbone.set(between, false);

    BackboneLayoutBundling layout = new BackboneLayoutBundling();
    layout.setBackboneType(BackboneType.ATTRIBUTE_BINARY);
    layout.setEdgeWeight(backbone);
    layout.setDoLayout(false);
    layout.doLayout(net);

    assertTrue(graph.getRealizer(bundled).bendCount() > 0);
    assertEquals(0, graph.getRealizer(between).bendCount());
  }
}
