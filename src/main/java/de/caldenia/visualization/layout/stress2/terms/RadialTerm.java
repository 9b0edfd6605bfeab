/*
 * Pulls every node, new ones included, toward a ring around the origin. The ring's radius is
 * desiredDistances[i][i] and its pull is weighted by weights[i][i].
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Implementation of a variant of the stress term which relates each node to
 * the origin (0, 0).
 * 
 */
public final class RadialTerm
    extends AbstractStressTerm {

  /**
   * One instance is shared by all terms, and TermObject keeps this reference as it is.
   */
  private final static Point2D.Double ROOT = new Point2D.Double(0, 0);

  public RadialTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr,
      final AttributeInterface<Node> newNodesList) {
    super(nodePointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, newNodesList);
  }

  @Override
  protected void createAdditionalTerms(final NodeList[] adjacentNodeGroupArr) {
    int nodeID;
    for (final NodeList curNg : adjacentNodeGroupArr)
      for (NodeCursor nc = curNg.nodes(); nc.ok(); nc.next()) {
        nodeID = nc.node().index();
        termArr[nodeID] = new TermObject[1];
        (termArr[nodeID])[0] = new TermObject(ROOT, nodeID, false);
      }
  }
}
