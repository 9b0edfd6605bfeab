/*
 * Checks that RadialLayouter gives every node non-NaN coordinates when the graph has three nodes
 * and no edges. Centrality values 0, 1 and 2 are passed as the layouter's attribute. Components
 * are laid out together and background drawing is off.
 */
package de.caldenia.visualization.layout.stress;

import static org.junit.Assert.assertFalse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class RadialLayouterTest {

  @SuppressWarnings("unchecked")
  @Test
  public void placesNodesOfAGraphWithoutLinks() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] nodes = { graph.createNode(), graph.createNode(), graph.createNode() };
    AttributeInterface<Node> centrality = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("centrality", AttributeStructure.AttributeType.Decimal);
    for (int i = 0; i < nodes.length; i++) {
      // Distinct values 0, 1 and 2 give each of the three nodes its own centrality.
      centrality.set(nodes[i], (double) i);
    }

    RadialLayouter layouter = new RadialLayouter();
    layouter.setNetwork(network);
    layouter.setAttr(centrality);
    layouter.setEdgeLength(50);
    layouter.setNumOfIter(10);
    layouter.setLayoutComponentsSeparately(false);
    layouter.drawBackground(false);
    layouter.doLayout(graph);

    for (Node node : nodes) {
      assertFalse(Double.isNaN(graph.getCenterX(node)) || Double.isNaN(graph.getCenterY(node)));
    }
  }
}
