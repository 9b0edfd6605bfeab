package de.caldenia.visualization.geometry;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class GraphScalerTest {

  @Test
  public void bestFitFactorComparesTheVisibleAreaWithTheGraphsBoundingBox() {
    V graph = new V();
    graph.createNode(0, 0);
    p b = graph.createNode(100, 50);
    graph.setSize(b, 50, 50);
    as view = new as(graph);
    view.setSize(400, 300);
    view.a(2.0);

    // nodes 30x30 at (0,0) and 50x50 at (100,50): box 140x90; zoom 2 shows 200x150;
    // min(200 / 140, (150 - 50) / (90 + 100)) = 100 / 190
    assertEquals(100 / 190.0, GraphScaler.getBestFitScaleFactor(view), 1e-9);
  }
}
