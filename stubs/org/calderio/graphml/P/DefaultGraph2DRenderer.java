// Stand-in for the missing graph library: default renderer of a Graph2D: paints edges and nodes
// (edges first or last), optionally in layers given by getLayer, written from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class DefaultGraph2DRenderer implements Graph2DRenderer {
  private boolean drawEdgesFirst = true;
  private boolean layeredPainting;

  public boolean getDrawEdgesFirst() {
    return drawEdgesFirst;
  }

  public void setDrawEdgesFirst(boolean b) {
    drawEdgesFirst = b;
  }

  public void setLayeredPainting(boolean b) {
    layeredPainting = b;
  }

  /** Layer of a node when painting in layers (lower layers first). */
  protected int getLayer(Graph2D graph, Node node) {
    return 1;
  }

  /** Layer of an edge when painting in layers. */
  protected int getLayer(Graph2D graph, Edge edge) {
    return drawEdgesFirst ? 0 : 2;
  }

  public void paint(Graphics2D g, Graph2D graph) {
    paint(g, graph, false);
  }

  public void paintSloppy(Graphics2D g, Graph2D graph) {
    paint(g, graph, true);
  }

  private void paint(Graphics2D g, Graph2D graph, boolean sloppy) {
    if (layeredPainting) {
      TreeMap<Integer, List<Object>> layers = new TreeMap<>();
      for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
        layers.computeIfAbsent(getLayer(graph, c.edge()), k -> new ArrayList<>()).add(c.edge());
      }
      for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        layers.computeIfAbsent(getLayer(graph, c.node()), k -> new ArrayList<>()).add(c.node());
      }
      for (List<Object> layer : layers.values()) {
        for (Object o : layer) {
          if (o instanceof Node) {
            paintNode(g, graph.getRealizer((Node) o), sloppy);
          } else {
            paintEdge(g, graph.getRealizer((Edge) o), sloppy);
          }
        }
      }
      return;
    }
    if (drawEdgesFirst) {
      paintEdges(g, graph, sloppy);
      paintNodes(g, graph, sloppy);
    } else {
      paintNodes(g, graph, sloppy);
      paintEdges(g, graph, sloppy);
    }
  }

  private void paintEdges(Graphics2D g, Graph2D graph, boolean sloppy) {
    for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
      paintEdge(g, graph.getRealizer(c.edge()), sloppy);
    }
  }

  private void paintNodes(Graphics2D g, Graph2D graph, boolean sloppy) {
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      paintNode(g, graph.getRealizer(c.node()), sloppy);
    }
  }

  protected void paintNode(Graphics2D g, NodeRealizer r, boolean sloppy) {
    if (r != null && r.isVisible()) {
      if (sloppy) {
        r.paintSloppy(g);
      } else {
        r.paint(g);
      }
    }
  }

  protected void paintEdge(Graphics2D g, EdgeRealizer r, boolean sloppy) {
    if (r != null && r.isVisible()) {
      if (sloppy) {
        r.paintSloppy(g);
      } else {
        r.paint(g);
      }
    }
  }
}
