package de.caldenia.visualization.layout.genealogy;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.transformation.simplify.DeleteBends;

import java.util.LinkedList;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.X;

/**
 * Layout entry point that removes bends and then runs the inherited mainrun, optionally on
 * reversed edges.
 */
public class GenMultiStageLayouter extends Coordinates implements X {

  public GenMultiStageLayouter() {
    super();
  }

  private void doLayout() {

    // Existing bends are deleted first so they do not carry over into the new layout.
    DeleteBends transformer = new DeleteBends(false);
    transformer.setNetwork(net);
    transformer.doTransformation();

    // Every edge is flipped before mainrun and flipped back afterwards. The layout sees the
    // reversed direction, while the network ends with its original directions.
    if (reverseEdges) {
      for (d e : net.getGraph2D().getEdgeArray()) {
        net.reverseDirection(e);
      }
    }
    mainrun();

    if (reverseEdges) {
      for (d e : net.getGraph2D().getEdgeArray()) {
        net.reverseDirection(e);
      }
    }
  }

  @SuppressWarnings("unused")
  private void compactChildrenToGroupNode() {

    V graph = net.getGraph2D();

    HierarchyNetwork net = (HierarchyNetwork) this.net;

    r groupNodes = new r();

    for (p n : graph.getNodeArray()) {

      r children = new r();

      for (e cursor = n.l(); cursor.ok(); cursor.next()) {
        d e = cursor.edge();

        p other = e.a(n);
        if (other.a() == 1) {
          children.add(other);
        }
      }
      if (children.size() > 1) {
        p aggregate = net.createGroupNode((p) null);

        net.groupSubgraph(children, aggregate);
        groupNodes.add(aggregate);
      }
    }
    for (p n : (Iterable<p>) groupNodes) {
      net.closeGroupNode(n);
    }
  }

  /**
   * Only with a group and at least two children: adds one bend per child edge at the children's
   * mean x, halfway in y between the group and the first child. The list is always cleared, and
   * the method always returns null.
   */
  private p finishGroup(LinkedList<p> children, p group) {
    if (group != null && children.size() > 1) {
      V graph = net.getGraph2D();
      double meanxpost = 0;
      for (p child : children) {
        meanxpost += graph.getCenterX(child);
      }
      meanxpost = meanxpost / children.size();
      double secondHalf = (graph.getCenterY(group) - graph.getCenterY(children.get(0))) / 2;
      double position = graph.getCenterY(children.get(0)) + secondHalf;
      for (p child : children) {
        d e = group.c(child);
        graph.getRealizer(e).appendBend(meanxpost, position);
      }
    }
    children.clear();
    return null;
  }

  public void setReverseEdges(boolean reverse) {
    reverseEdges = reverse;
  }

  @Override
  public boolean canLayout(Q graph) {
    // Every graph is accepted.
    return true;
  }

  @Override
  public void doLayout(Q graph) {
    // The argument is not used; the layout works on net.
    doLayout();
  }
}
