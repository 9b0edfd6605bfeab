/*
 * Measures and votes on all pairs inside each group with complementary weighting: both
 * localizedMethod and calculateResiduals use one minus the weight or factor they are given. No
 * new-node list is passed, so every group member takes part. The residuals count each pair only
 * once.
 */
package de.caldenia.visualization.layout.stress2.terms;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Implementation of a variant of the stress term which measures the distances
 * between the currently optimized nodes.
 * 
 */
public final class QualityStressTerm
    extends AbstractStressTerm {

  public QualityStressTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr) {
    super(nodePointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, null);
  }

  @Override
  public double calculateResiduals(final double factor, final Node[] affectedNodeArr) {
    double stressValue = 0;
    int nodeID;
    for (final Node n : affectedNodeArr)
      if ((nodeID = n.index()) < termArr.length && termArr[nodeID] != null && termArr[nodeID].length != 0)
        for (final TermObject tob : termArr[nodeID])
          if (tob.position > nodeID) {
            stressValue += calculateSingleStress(nodeID, tob.position);
          }
    // A factor of 0.3 scales the sum by 0.7.
    return stressValue * (1 - factor);
  }

  private final double calculateSingleStress(final int sourceID, final int targetID) {
    // Reads the partner from nodePointArr directly rather than from the term's stored point.
    final double distDiff = (nodePointArr[sourceID].distance(nodePointArr[targetID]) - desiredDistances[sourceID][targetID]);
    return weights[sourceID][targetID] * distDiff * distDiff;
  }

  @Override
  public void localizedMethod(final int nodeID, final double localizedWeight, final boolean noXComponent, final boolean noYComponent) {
    // A localized weight of 0.25 becomes 0.75 here.
    super.localizedMethod(nodeID, 1 - localizedWeight, noXComponent, noYComponent);
  }

  @Override
  protected void createAdditionalTerms(final NodeList[] adjacentNodeGroupArr) {
    for (final NodeList curNg : adjacentNodeGroupArr)
      for (NodeCursor nc = curNg.nodes(); nc.ok(); nc.next()) {
        final int nodeID = nc.node().index();
        int counter = 0, otherNodeID;
        termArr[nodeID] = new TermObject[curNg.size() - 1];
        for (NodeCursor oNc = curNg.nodes(); oNc.ok(); oNc.next())
          if (nodeID != (otherNodeID = oNc.node().index()))
            (termArr[nodeID])[counter++] = new TermObject(nodePointArr[otherNodeID], otherNodeID, false);
      }
  }
}
