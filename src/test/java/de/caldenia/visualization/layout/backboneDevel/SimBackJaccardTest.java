/*
 * Runs SimBackJaccard over a weighted triangle and checks which edges survive. The run is
 * restricted, with a maximum ranking of 1 and a threshold of 0. Afterwards the graph must keep two
 * edges, and the weight-1 edge must be gone.
 */
package de.caldenia.visualization.layout.backboneDevel;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class SimBackJaccardTest {

  /** triangle with weights 5, 5, 1: the weak link ranks 2nd at both ends, past max ranking 1 */
  @Test
  public void linkPastMaxRankingIsRemoved() {
    Network net = new DefaultNetwork();
    Node[] v = { net.getGraph2D().createNode(), net.getGraph2D().createNode(), net.getGraph2D().createNode() };
    AttributeInterface<Edge> weight = net.getEdgeAttributeManager().createAttribute("weight",
        AttributeStructure.AttributeType.Decimal);
    weight.set(net.createEdge(v[0], v[1], false), 5.0);
    weight.set(net.createEdge(v[1], v[2], false), 5.0);
    Edge weak = net.createEdge(v[0], v[2], false);
    weight.set(weak, 1.0);

    // The seven constructor flags are passed as they stand; the test depends only on the setters
    // that follow.
    SimBackJaccard simBack = new SimBackJaccard(true, true, true, false, false, false, false);
    simBack.setEdgeWeight(weight);
    simBack.setRestricted(true);
    simBack.setMaxRanking(1);
    simBack.setThreshold(0.0);
    simBack.doLayout(net);

    // The two weight-5 edges survive because each ranks first at its outer end. At v0 the edge to
    // v1 beats the weak one, 5 against 1, and at v2 the edge to v1 does the same.
    assertEquals(2, net.getGraph2D().edgeCount());
    assertEquals(false, net.getGraph2D().contains(weak));
  }
}
