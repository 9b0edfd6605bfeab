package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;

/**
 * Implementation of a variant of the stress term which treats each node
 * separately, trying to keep it on a reference point.
 * 
 */
public class NodeToReferencePositionStressTerm
    extends AbstractStressTerm {

  public NodeToReferencePositionStressTerm(Point2D.Double[] nodePointArr, Point2D.Double[] refPointArr, p[] nodeArr, double[][] desiredDistances, double[][] weights, r[] adjacentNodeGroupArr,
      AttributeInterface<p> newNodesList) {
    // refPointArr goes to the superclass constructor so it is set before createAdditionalTerms
    // reads it.
    super(nodePointArr, refPointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, newNodesList);

  }

  @Override
  protected void createAdditionalTerms(final r[] adjacentNodeGroupArr) {
    int nodeID;
    for (final r curNg : adjacentNodeGroupArr)
      for (q nc = curNg.a(); nc.ok(); nc.next()) {
        final p curNode = nc.node();
        termArr[nodeID = curNode.d()] = new TermObject[super.isNewNode(curNode) ? 0 : 1];
        // The reference point is copied. Weight and desired distance are read from the diagonal
        // entries [nodeID][nodeID].
        if (super.isNewNode(curNode))
          continue;
        (termArr[nodeID])[0] = new TermObject(refPointArr[nodeID], nodeID, true);
      }
  }
}
