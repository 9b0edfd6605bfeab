/*
 * Works as a graph Layouter that accepts every graph and runs the inherited mainrun on net's graph
 * instead of the LayoutGraph passed in. DeleteBends is applied to net first. With reverseEdges
 * set, every edge is flipped with net.reverseDirection before mainrun, and every edge present
 * afterwards is flipped again.
 */
package de.caldenia.visualization.layout.genealogy;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.transformation.simplify.DeleteBends;

import java.util.LinkedList;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class GenMultiStageLayouter extends Coordinates implements Layouter {

  public GenMultiStageLayouter() {
    super();
  }

  private void doLayout() {

    DeleteBends transformer = new DeleteBends(false);
    transformer.setNetwork(net);
    transformer.doTransformation();

    if (reverseEdges) {
      for (Edge e : net.getGraph2D().getEdgeArray()) {
        net.reverseDirection(e);
      }
    }
    mainrun();

    // This loop fetches a fresh edge array, so it flips every edge present after mainrun.
    if (reverseEdges) {
      for (Edge e : net.getGraph2D().getEdgeArray()) {
        net.reverseDirection(e);
      }
    }
  }

  @SuppressWarnings("unused")
  private void compactChildrenToGroupNode() {

    Graph2D graph = net.getGraph2D();

    HierarchyNetwork net = (HierarchyNetwork) this.net;

    NodeList groupNodes = new NodeList();

    for (Node n : graph.getNodeArray()) {

      NodeList children = new NodeList();

      for (EdgeCursor cursor = n.outEdges(); cursor.ok(); cursor.next()) {
        Edge e = cursor.edge();

        Node other = e.opposite(n);
        if (other.degree() == 1) {
          children.add(other);
        }
      }
      if (children.size() > 1) {
        Node aggregate = net.createGroupNode((Node) null);

        net.groupSubgraph(children, aggregate);
        groupNodes.add(aggregate);
      }
    }
    for (Node n : (Iterable<Node>) groupNodes) {
      net.closeGroupNode(n);
    }
  }

  private Node finishGroup(LinkedList<Node> children, Node group) {
    if (group != null && children.size() > 1) {
      Graph2D graph = net.getGraph2D();
      double meanxpost = 0;
      for (Node child : children) {
        meanxpost += graph.getCenterX(child);
      }
      meanxpost = meanxpost / children.size();
      double secondHalf = (graph.getCenterY(group) - graph.getCenterY(children.get(0))) / 2;
      double position = graph.getCenterY(children.get(0)) + secondHalf;
      for (Node child : children) {
        Edge e = group.getEdgeTo(child);
        graph.getRealizer(e).appendBend(meanxpost, position);
      }
    }
    children.clear();
    return null;
  }

  /**
   * Read by both flip loops on the next doLayout call.
   */
  public void setReverseEdges(boolean reverse) {
    reverseEdges = reverse;
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    doLayout();
  }
}
