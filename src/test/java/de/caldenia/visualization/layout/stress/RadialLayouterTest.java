package de.caldenia.visualization.layout.stress;

import static org.junit.Assert.assertFalse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class RadialLayouterTest {

  @SuppressWarnings("unchecked")
  @Test
  public void placesNodesOfAGraphWithoutLinks() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p[] nodes = { graph.createNode(), graph.createNode(), graph.createNode() };
    AttributeInterface<p> centrality = (AttributeInterface<p>) network.getNodeAttributeManager()
        .createAttribute("centrality", AttributeStructure.AttributeType.Decimal);
    for (int i = 0; i < nodes.length; i++) {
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

    for (p node : nodes) {
      assertFalse(Double.isNaN(graph.getCenterX(node)) || Double.isNaN(graph.getCenterY(node)));
    }
  }
}
