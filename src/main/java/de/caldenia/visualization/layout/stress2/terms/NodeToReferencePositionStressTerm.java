/*
 * Ties each old node to a copy of its entry in refPointArr, using the diagonal entries
 * weights[i][i] and desiredDistances[i][i] for strength and allowed offset. New nodes get an empty
 * row and are not pulled.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Implementation of a variant of the stress term which treats each node
 * separately, trying to keep it on a reference point.
 * 
 */
public class NodeToReferencePositionStressTerm
    extends AbstractStressTerm {

  public NodeToReferencePositionStressTerm(Point2D.Double[] nodePointArr, Point2D.Double[] refPointArr, Node[] nodeArr, double[][] desiredDistances, double[][] weights, NodeList[] adjacentNodeGroupArr,
      AttributeInterface<Node> newNodesList) {
    super(nodePointArr, refPointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, newNodesList);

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
        (termArr[nodeID])[0] = new TermObject(refPointArr[nodeID], nodeID, true);
      }
  }
}
