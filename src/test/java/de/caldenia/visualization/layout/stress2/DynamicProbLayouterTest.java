/*
 * Checks that DynamicProbLayouter, given two path networks where the second has one more node,
 * gives every node of the second network a non-NaN x coordinate. Nodes are matched across networks
 * by a text id attribute; the ids n0 to n2 occur in both, so only n3 is new. Each network carries
 * its graph distances in a dyad attribute, and the layouter reads that attribute by name.
 */
package de.caldenia.visualization.layout.stress2;

import static org.junit.Assert.assertFalse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

import java.util.Arrays;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class DynamicProbLayouterTest {

  /**
   * Builds a path of size nodes with ids n0 to n(size-1). It also builds a size x size matrix
   * whose entry i,j is |i - j|, the hop distance on the path; for example, size 3 gives the rows 0
   * 1 2, 1 0 1 and 2 1 0.
   */
  private static Network path(SimpleMediator mediator, int size) {
    Network net = mediator.createNetwork();
    AttributeInterface<Node> id = net.getNodeAttributeManager().createAttribute("id", AttributeType.Text);
    double[][] dist = new double[size][size];
    Node prev = null;
    for (int i = 0; i < size; i++) {
      Node node = net.getGraph2D().createNode();
      id.set(node, "n" + i);
      if (prev != null) {
        net.createEdge(prev, node, false);
      }
      prev = node;
      for (int j = 0; j < size; j++) {
        dist[i][j] = Math.abs(i - j);
      }
    }
    ((DyadAttribute) net.getDyadAttributeManager().createAttribute("dist", AttributeType.Decimal)).set(dist);
    return net;
  }

  @Test
  public void nodeNewInTheLaterNetworkIsLaidOut() {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    Network first = path(mediator, 3);
    Network second = path(mediator, 4);

    DynamicProbLayouter layouter = new DynamicProbLayouter();
    layouter.setEdgeLength(200);
    layouter.setNumberOfIterations(20);
    layouter.setStability(0.5);
    layouter.setWeightType(TermManager.WEIGHT_TYPE.MEAN);
    layouter.setDist_Attr("dist");
    layouter.setAttrName("id");
    layouter.setNetworkCollection(Arrays.asList(first, second));
    layouter.doLayout();

    for (Node node : second.getGraph2D().getNodeArray()) {
      assertFalse(Double.isNaN(second.getGraph2D().getCenterX(node)));
    }
  }
}
