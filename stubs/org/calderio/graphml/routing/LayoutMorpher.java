// Stand-in for the missing graph library: moves the nodes of a Graph2D from their old to their new centres,
// either at once or step by step over a time span (Swing timer), written from its callers.
package org.calderio.graphml.routing;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Timer;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

public class LayoutMorpher {

  /** Time between two animation steps in milliseconds. */
  static final int FRAME_MILLIS = 40;

  private long duration = 300;
  private boolean animated = true;
  private boolean smooth = true;

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  public void setSmooth(boolean smooth) {
    this.smooth = smooth;
  }

  /** Position of the way at time fraction t in [0, 1]; smooth morphing eases in and out. */
  double progress(double t) {
    return smooth ? t * t * (3 - 2 * t) : t;
  }

  /**
   * Moves every node of {@code to} from its current centre to the given one and repaints the views
   * after each step; without animation (or with zero duration) the nodes jump there at once.
   */
  public void morph(final Graph2D graph, final Map<Node, Point> to) {
    final Map<Node, Point> from = new LinkedHashMap<Node, Point>();
    for (Node n : to.keySet()) {
      from.put(n, graph.getCenter(n));
    }
    if (!animated || duration <= 0) {
      place(graph, from, to, 1.0);
      return;
    }
    final long start = System.currentTimeMillis();
    final Timer timer = new Timer(FRAME_MILLIS, null);
    timer.addActionListener(event -> {
      double t = Math.min(1.0, (System.currentTimeMillis() - start) / (double) duration);
      place(graph, from, to, progress(t));
      if (t >= 1.0) {
        timer.stop();
      }
    });
    timer.start();
  }

  private void place(Graph2D graph, Map<Node, Point> from, Map<Node, Point> to, double f) {
    for (Map.Entry<Node, Point> entry : to.entrySet()) {
      Point a = from.get(entry.getKey());
      Point b = entry.getValue();
      graph.setCenter(entry.getKey(), a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f);
    }
    graph.updateViews();
  }
}
