/*
 * Builds a list of partner points for each node and turns it into position votes and stress values
 * for a stress-based layout. A subclass's createAdditionalTerms fills termArr during construction.
 * localizedMethod then pulls one node toward the points that would put it at the desired distance
 * from each partner. calculateResiduals sums the weighted squared distance errors. Both methods
 * index weights and desiredDistances by the node's index and the partner's position.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

/**
 * Abstract implementation of a stress term.
 */
public abstract class AbstractStressTerm
    extends AbstractTerm {

  /**
   * One row per node slot, indexed by index(). Rows for nodes in no group stay null, and
   * localizedMethod and calculateResiduals skip them.
   */
  protected final TermObject[][] termArr;

  /**
   * Only the reference-point constructor sets this. It must be assigned before
   * createAdditionalTerms runs, because subclasses may read it there.
   */
  protected Point2D.Double[] refPointArr = null;

  public AbstractStressTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr,
      final AttributeInterface<Node> newNodesList) {
    super(nodePointArr, nodeArr, desiredDistances, weights, newNodesList);
    // Allocated before createAdditionalTerms, which writes rows into it.
    termArr = new TermObject[super.nodeArr.length][];
    createAdditionalTerms(adjacentNodeGroupArr);
  }
  
  public AbstractStressTerm(final Point2D.Double[] nodePointArr, final Point2D.Double[] refPointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr,
      final AttributeInterface<Node> newNodesList) {
    super(nodePointArr, nodeArr, desiredDistances, weights, newNodesList);
    termArr = new TermObject[super.nodeArr.length][];
    // Stored before createAdditionalTerms so that a subclass building terms from reference points
    // finds the array set.
    this.refPointArr = refPointArr;
    createAdditionalTerms(adjacentNodeGroupArr);
  }

  protected abstract void createAdditionalTerms(NodeList[] adjacentNodeGroupArr);

  @Override
  public void localizedMethod(final int nodeID, final double localizedWeight, final boolean noXComponent, final boolean noYComponent) {
    // Votes are cleared first, so a node with no terms leaves zero votes and zero total weight.
    super.resetVotes();
    if (nodeID >= termArr.length || termArr[nodeID] == null || termArr[nodeID].length == 0)
      return;
    final Point2D.Double curNode = nodePointArr[nodeID];
    for (final TermObject tob : termArr[nodeID]) {
      final Point2D.Double curPoint = tob.point;
      final double distance = curNode.distance(curPoint);
      final double sharedWeight = localizedWeight * weights[nodeID][tob.position];
      final double desiredDistance = desiredDistances[nodeID][tob.position];
      double x = 0;
      if (!noXComponent) {
        x = curPoint.getX();
        if (distance != 0)
          x += desiredDistance * (curNode.getX() - x) / distance;
        newXPosition += sharedWeight * x;
      }
      double y = 0;
      if (!noYComponent) {
        y = curPoint.getY();
        if (distance != 0) {
          y += desiredDistance * (curNode.getY() - y) / distance;
        }
        newYPosition += sharedWeight * y;
      }
      // Added even when both components are skipped.
      totalWeight += sharedWeight;
    }
  }

  @Override
  public double calculateResiduals(final double factor, final Node[] affectedNodeArr) {
    double stressValue = 0;
    int nodeID;
    for (final Node n : affectedNodeArr)
      if ((nodeID = n.index()) < termArr.length && termArr[nodeID] != null && termArr[nodeID].length != 0)
        for (final TermObject tob : termArr[nodeID])
          stressValue += calculateSingelStress(nodeID, tob);
    // Pairs are summed from each affected endpoint that has a row, so a pair whose two nodes are
    // both affected and hold each other as terms counts twice.
    return factor * stressValue;
  }

  private double calculateSingelStress(final int sourceID, final TermObject tob) {
    // Each term adds w·(d − desired)². With w 2, d 5 and desired 3 that is 2·4 = 8.
    return weights[sourceID][tob.position] * Math.pow(nodePointArr[sourceID].distance(tob.point) - desiredDistances[sourceID][tob.position], 2);
  }

  protected final class TermObject {

    private final Point2D.Double point;

    protected final int position;

    /**
     * With newPoint the point is copied and frozen at construction. Otherwise the same object is
     * held, so later changes to it are seen by the term.
     */
    protected TermObject(final Point2D.Double point, final int position, final boolean newPoint) {
      if (newPoint)
        this.point = new Point2D.Double(point.getX(), point.getY());
      else
        this.point = point;
      this.position = position;
    }
  }
}
