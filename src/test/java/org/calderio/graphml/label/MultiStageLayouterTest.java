package org.calderio.graphml.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.junit.Test;

public class MultiStageLayouterTest {

  /** Core that puts every node at the origin. */
  static class AllAtOrigin extends MultiStageLayouter {
    protected boolean canLayoutCore(Q graph) {
      return true;
    }

    protected void doLayoutCore(Q graph) {
      for (q nc = graph.nodes(); nc.ok(); nc.next()) {
        graph.setCenter(nc.node(), 0, 0);
      }
    }
  }

  @Test
  public void zeroSizedNodesAreRefused() {
    v graph = new v();
    p n = graph.createNode();
    graph.setSize(n, 0, 10);
    AllAtOrigin layouter = new AllAtOrigin();
    assertFalse(layouter.canLayout(graph));
    try {
      layouter.doLayout(graph);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void componentsArePlacedApartAndSelfLoopsGetBends() {
    v graph = new v();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    graph.createEdge(a, b);
    d loop = graph.createEdge(c, c);

    new AllAtOrigin().doLayout(graph);

    // a and b form one component, c another: the core put all at the origin, the component
    // stage moved the two components apart
    Rectangle2D ab = new Rectangle2D.Double(graph.getX(a), graph.getY(a), graph.getWidth(a), graph.getHeight(a));
    Rectangle2D cBox = new Rectangle2D.Double(graph.getX(c), graph.getY(c), graph.getWidth(c), graph.getHeight(c));
    assertFalse(ab.intersects(cBox));
    assertEquals(graph.getCenterX(a), graph.getCenterX(b), 1e-9);
    assertTrue(graph.getEdgeLayout(loop).pointCount() > 0);
  }

  @Test
  public void componentLayouterHandsTheCoreTheCallersGraphOneComponentAtATime() {
    final v graph = new v();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    graph.createEdge(a, b);
    final StringBuilder calls = new StringBuilder();
    j components = new j();
    components.setCoreLayouter(new X() {
      public boolean canLayout(Q g) {
        return true;
      }

      public void doLayout(Q g) {
        calls.append(g == graph).append(' ').append(g.N()).append(';');
      }
    });
    components.doLayout(graph);
    assertEquals("true 2;true 1;", calls.toString());
    // hidden nodes came back in their former order
    assertEquals(java.util.Arrays.asList(a, b, c), java.util.Arrays.asList(graph.getNodeArray()));
    assertEquals(1, graph.E());
  }

  @Test
  public void stageChainRunsItsStagesOutsideIn() {
    final StringBuilder order = new StringBuilder();
    StageChain chain = new StageChain();
    chain.addStage(new Recorder("1", order));
    chain.addStage(new Recorder("2", order));
    chain.setCoreLayouter(new X() {
      public boolean canLayout(Q graph) {
        return true;
      }

      public void doLayout(Q graph) {
        order.append("core ");
      }
    });
    chain.doLayout(new v());
    assertEquals("1< 2< core 2> 1> ", order.toString());
  }

  static class Recorder extends AbstractStage {
    final String name;
    final StringBuilder order;

    Recorder(String name, StringBuilder order) {
      this.name = name;
      this.order = order;
    }

    public boolean canLayout(Q graph) {
      return true;
    }

    public void doLayout(Q graph) {
      order.append(name).append("< ");
      doLayoutCore(graph);
      order.append(name).append("> ");
    }
  }
}
