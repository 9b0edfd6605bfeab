package de.caldenia.analysis;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;

import java.util.Collection;
import java.util.LinkedList;

import org.calderio.graphml.O.DoubleNodePriorityQueue;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * An implementation of Dijkstra's single source shortest path algorithm that
 * fills the {@link AnalysisAlgorithm#nodeResult} map with the distances to a
 * given start node or group of start nodes
 * 
 * 
 */
public class NodeDistanceAlgorithm extends AnalysisAlgorithm {

  protected Collection<Node> startNodes;
  protected AttributeInterface<Edge> edgeLength;

  @Override
  protected void doMainAnalysis() {

    this.nodeResult = this.network.getGraph2D().createNodeMap();

    // Hides edges with no length, a NaN length, or a length outside the open range (0, MAX_VALUE),
    // so only strictly positive lengths are used.
    ScopedGraphHider sgh = Helper4Algorithms.getUndefinedValueElementHider(edgeLength, 0, Double.MAX_VALUE, true);
    this.addHider(sgh);

    // if there are no start nodes we return a result of 0's
    if (this.startNodes == null || this.startNodes.size() == 0) {
      for (Node n : this.network.getNodeAttributeManager().getAllItems()) {
        this.nodeResult.setDouble(n, 0.);
      }
      return;
    }

    // we are going to use a node priority queue for the algorithm
    DoubleNodePriorityQueue ndq = new DoubleNodePriorityQueue(this.network.getGraph2D());
    // fill it with all nodes
    for (NodeCursor cursor = this.network.getGraph2D().nodes(); cursor.ok(); cursor
        .next()) {
      ndq.add(cursor.node(), Double.POSITIVE_INFINITY);
    }
    // set the start node's distances to 0
    for (Node n : this.startNodes) {
      // Every start node begins at 0, so each node gets its distance to the nearest start.
      ndq.decreasePriority(n, 0);
    }
    // this is the algorithm
    while (!ndq.isEmpty()) {
      double dist = ndq.getMinPriority();
      Node min = ndq.removeMin();
      // Nodes that no start node can reach come out with positive infinity.
      this.nodeResult.setDouble(min, dist);
      for (EdgeCursor cursor = this.network.outEdges(min); cursor.ok(); cursor
          .next()) {
        Node succ = cursor.edge().opposite(min);

        double newDist = dist + this.edgeLength.getDouble(cursor.edge());
        // A node counts as settled once it has an entry in nodeResult; settled nodes are never
        // updated again.
        if (this.nodeResult.get(succ) == null
            && newDist < ndq.getPriority(succ)) {
          ndq.decreasePriority(succ, newDist);
        }
      }
    }
  }

  /**
   * Setter for the edge length attribute
   * 
   * @param edgeLength
   */
  public void setEdgeLength(AttributeInterface<Edge> edgeLength) {
    this.edgeLength = edgeLength;
  }

  /**
   * Setter for the start nodes
   * 
   * @param startNodes
   */
  public void setStartNodes(Collection<Node> startNodes) {
    this.startNodes = startNodes;
  }

  /**
   * Setter for the start nodes
   * 
   * @param startNodes
   */
  public void setStartNodes(NodeCursor startNodes) {
    // The cursor is rewound and copied, so later changes to it do not affect the start nodes.
    this.startNodes = new LinkedList<Node>();
    for (startNodes.toFirst(); startNodes.ok(); startNodes.next()) {
      this.startNodes.add(startNodes.node());
    }
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Decimal;
  }
}
