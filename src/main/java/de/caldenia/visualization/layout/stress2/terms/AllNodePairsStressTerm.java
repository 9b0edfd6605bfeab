/*
 * Gives every node in a group a term for each other member of that group. Nodes flagged as new are
 * skipped on either side of a pair, so old nodes are laid out against all old nodes of their
 * group, each partner tracked through its live position object.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.attributes.AttributeInterface;

import java.awt.geom.Point2D;
import java.util.Arrays;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Implementation of a variant of the stress term which takes into account all
 * node pairs in one connected component of the graph.
 * 
 */
public final class AllNodePairsStressTerm
    extends AbstractStressTerm {

  public AllNodePairsStressTerm(final Point2D.Double[] nodePointArr, final Node[] nodeArr, final double[][] desiredDistances, final double[][] weights, final NodeList[] adjacentNodeGroupArr,
      final AttributeInterface<Node> newNodesList) {
    super(nodePointArr, nodeArr, desiredDistances, weights, adjacentNodeGroupArr, newNodesList);
  }

  @Override
  protected void createAdditionalTerms(final NodeList[] adjacentNodeGroupArr) {
    int nodeID, otherNodeID, counter;
    for (final NodeList curNg : adjacentNodeGroupArr)
      for (NodeCursor nc = curNg.nodes(); nc.ok(); nc.next()) {
        final Node curNode = nc.node();
        // The row is sized for every other member and later trimmed to the ones actually added. A
        // new node gets an empty row, so it neither votes nor adds stress. If a node lies in
        // several groups, the last group's row replaces earlier ones.
        termArr[nodeID = curNode.index()] = new TermObject[super.isNewNode(curNode) ? 0 : curNg.size() - 1];
        if (super.isNewNode(curNode))
          continue;
        counter = 0;
        for (NodeCursor oNc = curNg.nodes(); oNc.ok(); oNc.next()) {
          final Node otherNode = oNc.node();
          if (nodeID != (otherNodeID = otherNode.index()) && !super.isNewNode(otherNode))
            (termArr[nodeID])[counter++] = new TermObject(nodePointArr[otherNodeID], otherNodeID, false);
        }
        // In a group of four with one new node, each old node keeps two partners.
        termArr[nodeID] = Arrays.copyOf(termArr[nodeID], counter);
      }
  }

}
