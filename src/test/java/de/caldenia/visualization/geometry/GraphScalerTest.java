/*
 * Checks getBestFitScaleFactor against a hand-computed value for a two-node graph shown in a
 * 400x300 view at zoom 2.
 */
package de.caldenia.visualization.geometry;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class GraphScalerTest {

  @Test
  public void bestFitFactorComparesTheVisibleAreaWithTheGraphsBoundingBox() {
    Graph2D graph = new Graph2D();
    graph.createNode(0, 0);
    Node b = graph.createNode(100, 50);
    // Only b is resized, and the first node keeps its default size.
    graph.setSize(b, 50, 50);
    Graph2DView view = new Graph2DView(graph);
    view.setSize(400, 300);
    view.setZoom(2.0);

    // nodes 30x30 at (0,0) and 50x50 at (100,50): box 140x90; zoom 2 shows 200x150;
    // min(200 / 140, (150 - 50) / (90 + 100)) = 100 / 190
    assertEquals(100 / 190.0, GraphScaler.getBestFitScaleFactor(view), 1e-9);
  }
}
