/*
 * Holds the arrays shared by every term kind, plus three vote accumulators. Subclasses fill the
 * accumulators in localizedMethod and callers read them through the getters. The arrays are kept
 * by reference, not copied.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;

import org.calderio.graphml.h.Node;

/**
 * Abstract implementation of a single term which is evaluated separately from
 * the other terms.
 */
public abstract class AbstractTerm {

  protected final Point2D.Double[] nodePointArr;

  protected final double[][] weights;

  protected final double[][] desiredDistances;

  protected final AttributeInterface<Node> newNodesList;

  protected final Node[] nodeArr;

  protected double newXPosition;

  protected double newYPosition;

  protected double totalWeight;

  public AbstractTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights,
      final AttributeInterface<Node> newNodesList) {
    this.nodePointArr = nodePointArr;
    this.desiredDistances = desiredDistances;
    this.weights = weights;
    this.nodeArr = nodeArr;
    this.newNodesList = newNodesList;
  }

  public abstract void localizedMethod(final int nodeID, final double localizedWeight, final boolean noXComponent, final boolean noYComponent);

  public abstract double calculateResiduals(final double weightSharing, final Node[] nodeArr);

  public final double getVotedX() {
    return newXPosition;
  }

  public final double getVotedY() {
    return newYPosition;
  }

  public final double getTotalWeight() {
    return totalWeight;
  }

  /**
   * AbstractStressTerm calls this at the start of localizedMethod so votes from an earlier node
   * don't carry over.
   */
  protected final void resetVotes() {
    newXPosition = 0;
    newYPosition = 0;
    totalWeight = 0;
  }

  protected final boolean isNewNode(final Node n) {
    // Without a new-node attribute, no node counts as new.
    return newNodesList != null && newNodesList.getBool(n);
  }
}
