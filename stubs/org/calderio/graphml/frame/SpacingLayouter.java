// Stand-in for the library's spacing edge layouter (outside code not in this tree), written from its callers: a
// stage that runs its core layouter and then draws the edges in its scope straight from centre to centre. Scope by
// mode: 0 all edges, 2 the edges marked (getBool) under scopeKey(), 4 the edges with an end node marked under
// dataKey().
package org.calderio.graphml.frame;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutTool;

public class SpacingLayouter extends AbstractStage {

  public static final Object SCOPE_KEY = "org.calderio.graphml.frame.SpacingLayouter.SCOPE_KEY";
  public static final Object DATA_KEY = "org.calderio.graphml.frame.SpacingLayouter.DATA_KEY";

  private double spacing = 10.0;
  private byte mode = 0;

  public double getSpacing() {
    return spacing;
  }

  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  /** Key of the edge scope provider (mode 2). */
  public Object scopeKey() {
    return SCOPE_KEY;
  }

  /** Key of the node mark provider (mode 4). */
  public Object dataKey() {
    return DATA_KEY;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    DataProvider scope = graph.getDataProvider(SCOPE_KEY);
    DataProvider marks = graph.getDataProvider(DATA_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      boolean inScope;
      if (mode == 2) {
        inScope = scope != null && scope.getBool(edge);
      } else if (mode == 4) {
        inScope = marks != null && (marks.getBool(edge.source()) || marks.getBool(edge.target()));
      } else {
        inScope = true;
      }
      if (inScope) {
        LayoutTool.resetPath(graph, edge);
      }
    }
  }
}
