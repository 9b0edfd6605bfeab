/*
 * Gives each node one term per incident edge, pointing at the live position of the edge's other
 * end. Edges leading to new nodes are left out, and new nodes get empty rows, so only old-to-old
 * edges vote or add stress.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;
import java.util.Arrays;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Implementation of a variant of the stress term which only takes into account
 * node pairs which are connected by an edge.
 * 
 */
public final class EdgeStressTerm
    extends AbstractStressTerm {

  public EdgeStressTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr,
      final AttributeInterface<Node> newNodesList) {
    super(nodePointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, newNodesList);
  }

  @Override
  protected void createAdditionalTerms(final NodeList[] adjacentNodeGroupArr) {
    int nodeID;
    for (final NodeList curNg : adjacentNodeGroupArr)
      for (NodeCursor nc = curNg.nodes(); nc.ok(); nc.next()) {
        final Node curNode = nc.node();
        // The row is sized by degree, so neighbours outside the group also count. A pair joined by
        // two edges gets two entries and weighs twice.
        termArr[nodeID = curNode.index()] = new TermObject[super.isNewNode(curNode) ? 0 : curNode.degree()];
        if (super.isNewNode(curNode))
          continue;
        int counter = 0, otherNodeID;
        for (EdgeCursor ec = curNode.edges(); ec.ok(); ec.next()) {
          final Node otherNode = ec.edge().opposite(curNode);
          if (!super.isNewNode(otherNode))
            (termArr[nodeID])[counter++] = new TermObject(nodePointArr[otherNodeID = otherNode.index()], otherNodeID, false);
        }
        // Trimmed only when some neighbours were new. For example, degree 3 with one new neighbour
        // leaves 2 entries.
        if (counter < termArr[nodeID].length)
          termArr[nodeID] = Arrays.copyOf(termArr[nodeID], counter);
      }
  }
}
