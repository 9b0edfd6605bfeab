// Stand-in for the missing graph library: component layouter, written from its callers. It lays out each
// connected component on its own with the core layouter (if any; the core gets the graph itself with the other
// components hidden) and then places the components side by side in rows, the tallest first, so that they do not
// overlap. Also reached as label.ComponentLayouter.
package org.calderio.graphml.label;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.i.m;

public class j extends AbstractStage {

  /** Free space between two components. */
  static final double SPACING = 40.0;

  private byte style;

  /** Sets the arrangement style (kept; every style packs the components in rows). */
  public void a(byte style) {
    this.style = style;
  }

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    List<List<p>> components = components(graph);
    if (getCoreLayouter() != null) {
      if (components.size() <= 1) {
        getCoreLayouter().doLayout(graph);
      } else {
        layoutEachAlone(graph, components);
      }
    }
    arrange(graph, components);
  }

  /**
   * Runs the core layouter once per component on the graph itself, the other components hidden
   * meanwhile; afterwards nodes and edges are back in their former order.
   */
  private void layoutEachAlone(Q graph, List<List<p>> components) {
    final Map<Object, Integer> order = new HashMap<Object, Integer>();
    int i = 0;
    for (p n : graph.getNodeArray()) {
      order.put(n, i++);
    }
    i = 0;
    for (d x : graph.getEdgeArray()) {
      order.put(x, i++);
    }
    for (List<p> component : components) {
      Set<p> inside = new HashSet<p>(component);
      List<p> hiddenNodes = new ArrayList<p>();
      Set<d> hiddenEdges = new LinkedHashSet<d>();
      for (p n : graph.getNodeArray()) {
        if (!inside.contains(n)) {
          hiddenNodes.add(n);
          for (e ec = n.edges(); ec.ok(); ec.next()) {
            hiddenEdges.add(ec.edge());
          }
        }
      }
      for (d x : hiddenEdges) {
        graph.hide(x);
      }
      for (p n : hiddenNodes) {
        graph.hide(n);
      }
      try {
        getCoreLayouter().doLayout(graph);
      } finally {
        for (p n : hiddenNodes) {
          graph.unhide(n);
        }
        for (d x : hiddenEdges) {
          graph.unhide(x);
        }
      }
    }
    Comparator<Object> former = (a, b) -> Integer.compare(order.get(a), order.get(b));
    graph.sortNodes(former);
    graph.sortEdges(former);
  }

  /** The connected components of the graph (edge directions ignored), in node order. */
  static List<List<p>> components(Q graph) {
    List<List<p>> result = new ArrayList<List<p>>();
    Set<p> seen = new HashSet<p>();
    for (p start : SubgraphCopy.allNodes(graph)) {
      if (!seen.add(start)) {
        continue;
      }
      List<p> component = new ArrayList<p>();
      component.add(start);
      for (int i = 0; i < component.size(); i++) {
        for (e ec = component.get(i).edges(); ec.ok(); ec.next()) {
          p other = ec.edge().opposite(component.get(i));
          if (seen.add(other)) {
            component.add(other);
          }
        }
      }
      result.add(component);
    }
    return result;
  }

  /** Places the components in rows, tallest first; a row is closed when it gets wider than the square root of the total area. */
  private void arrange(Q graph, List<List<p>> components) {
    if (components.size() < 2) {
      return;
    }
    List<Rectangle2D> boxes = new ArrayList<Rectangle2D>();
    double area = 0;
    for (List<p> component : components) {
      Rectangle2D box = bounds(graph, component);
      boxes.add(box);
      area += (box.getWidth() + SPACING) * (box.getHeight() + SPACING);
    }
    Integer[] order = new Integer[components.size()];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    java.util.Arrays.sort(order, (a, b) -> Double.compare(boxes.get(b).getHeight(), boxes.get(a).getHeight()));
    double maxRowWidth = Math.sqrt(area);
    double x = 0, y = 0, rowHeight = 0;
    for (int index : order) {
      Rectangle2D box = boxes.get(index);
      if (x > 0 && x + box.getWidth() > maxRowWidth) {
        x = 0;
        y += rowHeight + SPACING;
        rowHeight = 0;
      }
      translate(graph, components.get(index), x - box.getX(), y - box.getY());
      x += box.getWidth() + SPACING;
      rowHeight = Math.max(rowHeight, box.getHeight());
    }
  }

  /** Box around the nodes of the component and the bends of their edges. */
  static Rectangle2D bounds(Q graph, List<p> component) {
    Rectangle2D.Double box = null;
    for (p n : component) {
      ac l = graph.getNodeLayout(n);
      Rectangle2D.Double r = new Rectangle2D.Double(l.getX(), l.getY(), l.getWidth(), l.getHeight());
      if (box == null) {
        box = r;
      } else {
        box.add(r);
      }
      for (e ec = n.outEdges(); ec.ok(); ec.next()) {
        EdgeLayout el = graph.getEdgeLayout(ec.edge());
        for (int i = 0; i < el.pointCount(); i++) {
          box.add(el.getPoint(i).x, el.getPoint(i).y);
        }
      }
    }
    return box;
  }

  /** Moves the nodes of the component and the bends of their outgoing edges. */
  static void translate(Q graph, List<p> component, double dx, double dy) {
    for (p n : component) {
      graph.moveBy(n, dx, dy);
      for (e ec = n.outEdges(); ec.ok(); ec.next()) {
        d edge = ec.edge();
        EdgeLayout el = graph.getEdgeLayout(edge);
        for (int i = 0; i < el.pointCount(); i++) {
          m pt = el.getPoint(i);
          el.setPoint(i, pt.x + dx, pt.y + dy);
        }
      }
    }
  }
}
