/*
 * Ties each old node to a copy of its own position taken at construction, so later moves are
 * pulled back toward where the node started. The diagonal entries weights[i][i] and
 * desiredDistances[i][i] set the strength and allowed offset; new nodes get an empty row.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Implementation of a variant of the stress term which treats each node
 * separately, trying to keep it on its initial position.
 * 
 */
public final class NodeToItsInitialPositionStressTerm
    extends AbstractStressTerm {

  public NodeToItsInitialPositionStressTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr,
      final AttributeInterface<Node> newNodesList) {
    super(nodePointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, newNodesList);
  }

  @Override
  protected void createAdditionalTerms(final NodeList[] adjacentNodeGroupArr) {
    int nodeID;
    for (final NodeList curNg : adjacentNodeGroupArr)
      for (NodeCursor nc = curNg.nodes(); nc.ok(); nc.next()) {
        final Node curNode = nc.node();
        termArr[nodeID = curNode.index()] = new TermObject[super.isNewNode(curNode) ? 0 : 1];
        if (super.isNewNode(curNode))
          continue;
        (termArr[nodeID])[0] = new TermObject(nodePointArr[nodeID], nodeID, true);
      }
  }
}
