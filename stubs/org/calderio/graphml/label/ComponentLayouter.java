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

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

public class ComponentLayouter extends AbstractStage {

  /** Free space between two components. */
  static final double SPACING = 40.0;

  private byte style;

  /** Sets the arrangement style (kept; every style packs the components in rows). */
  public void setStyle(byte style) {
    this.style = style;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    List<List<Node>> components = components(graph);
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
  private void layoutEachAlone(LayoutGraph graph, List<List<Node>> components) {
    final Map<Object, Integer> order = new HashMap<Object, Integer>();
    int i = 0;
    for (Node n : graph.getNodeArray()) {
      order.put(n, i++);
    }
    i = 0;
    for (Edge x : graph.getEdgeArray()) {
      order.put(x, i++);
    }
    for (List<Node> component : components) {
      Set<Node> inside = new HashSet<Node>(component);
      List<Node> hiddenNodes = new ArrayList<Node>();
      Set<Edge> hiddenEdges = new LinkedHashSet<Edge>();
      for (Node n : graph.getNodeArray()) {
        if (!inside.contains(n)) {
          hiddenNodes.add(n);
          for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
            hiddenEdges.add(ec.edge());
          }
        }
      }
      for (Edge x : hiddenEdges) {
        graph.hide(x);
      }
      for (Node n : hiddenNodes) {
        graph.hide(n);
      }
      try {
        getCoreLayouter().doLayout(graph);
      } finally {
        for (Node n : hiddenNodes) {
          graph.unhide(n);
        }
        for (Edge x : hiddenEdges) {
          graph.unhide(x);
        }
      }
    }
    Comparator<Object> former = (a, b) -> Integer.compare(order.get(a), order.get(b));
    graph.sortNodes(former);
    graph.sortEdges(former);
  }

  /** The connected components of the graph (edge directions ignored), in node order. */
  static List<List<Node>> components(LayoutGraph graph) {
    List<List<Node>> result = new ArrayList<List<Node>>();
    Set<Node> seen = new HashSet<Node>();
    for (Node start : SubgraphCopy.allNodes(graph)) {
      if (!seen.add(start)) {
        continue;
      }
      List<Node> component = new ArrayList<Node>();
      component.add(start);
      for (int i = 0; i < component.size(); i++) {
        for (EdgeCursor ec = component.get(i).edges(); ec.ok(); ec.next()) {
          Node other = ec.edge().opposite(component.get(i));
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
  private void arrange(LayoutGraph graph, List<List<Node>> components) {
    if (components.size() < 2) {
      return;
    }
    List<Rectangle2D> boxes = new ArrayList<Rectangle2D>();
    double area = 0;
    for (List<Node> component : components) {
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
  static Rectangle2D bounds(LayoutGraph graph, List<Node> component) {
    Rectangle2D.Double box = null;
    for (Node n : component) {
      NodeLayout l = graph.getNodeLayout(n);
      Rectangle2D.Double r = new Rectangle2D.Double(l.getX(), l.getY(), l.getWidth(), l.getHeight());
      if (box == null) {
        box = r;
      } else {
        box.add(r);
      }
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        EdgeLayout el = graph.getEdgeLayout(ec.edge());
        for (int i = 0; i < el.pointCount(); i++) {
          box.add(el.getPoint(i).x, el.getPoint(i).y);
        }
      }
    }
    return box;
  }

  /** Moves the nodes of the component and the bends of their outgoing edges. */
  static void translate(LayoutGraph graph, List<Node> component, double dx, double dy) {
    for (Node n : component) {
      graph.moveBy(n, dx, dy);
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        EdgeLayout el = graph.getEdgeLayout(edge);
        for (int i = 0; i < el.pointCount(); i++) {
          Point pt = el.getPoint(i);
          el.setPoint(i, pt.x + dx, pt.y + dy);
        }
      }
    }
  }
}
