/*
 * Covers two rules of the layout framework. A MultiStageLayouter refuses a graph with a zero-sized
 * node, both in canLayout and by throwing IllegalArgumentException from doLayout. A StageChain
 * nests its stages so that the first one added wraps the second, which wraps the core layouter.
 * NoCore and Recorder are minimal subclasses that isolate these behaviours.
 */
package org.calderio.graphml.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class MultiStageLayouterTest {

  /** Core that does nothing. */
  static class NoCore extends MultiStageLayouter {
    protected boolean canLayoutCore(LayoutGraph graph) {
      return true;
    }

    protected void doLayoutCore(LayoutGraph graph) {
    }
  }

  @Test
  public void zeroSizedNodesAreRefused() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node n = graph.createNode();
    // Width 0 alone, with height 10, is enough for the node to be refused.
    graph.setSize(n, 0, 10);
    NoCore layouter = new NoCore();
    assertFalse(layouter.canLayout(graph));
    try {
      layouter.doLayout(graph);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void stageChainRunsItsStagesOutsideIn() {
    final StringBuilder order = new StringBuilder();
    StageChain chain = new StageChain();
    chain.addStage(new Recorder("1", order));
    chain.addStage(new Recorder("2", order));
    chain.setCoreLayouter(new Layouter() {
      public boolean canLayout(LayoutGraph graph) {
        return true;
      }

      public void doLayout(LayoutGraph graph) {
        order.append("core ");
      }
    });
    chain.doLayout(new DefaultLayoutGraph());
    // Each Recorder writes "<" before and ">" after passing control on, so stage 1 is entered
    // first and left last.
    assertEquals("1< 2< core 2> 1> ", order.toString());
  }

  static class Recorder extends AbstractStage {
    final String name;
    final StringBuilder order;

    Recorder(String name, StringBuilder order) {
      this.name = name;
      this.order = order;
    }

    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    public void doLayout(LayoutGraph graph) {
      order.append(name).append("< ");
      // Hands the graph to the next stage or the core, as the expected order shows.
      doLayoutCore(graph);
      order.append(name).append("> ");
    }
  }
}
