/*
 * Writes a graph as "directed", followed by a "node" section for each node and then an "edge"
 * section for each edge. The content of each section comes from the configured node and edge
 * encoders.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.P.Graph2D;

public class GraphEncoder implements Encoder {
  private Encoder nodeEncoder;
  private Encoder edgeEncoder;

  public GraphEncoder() {
    this(null, null);
  }

  public GraphEncoder(Encoder nodeEncoder, Encoder edgeEncoder) {
    this.nodeEncoder = nodeEncoder;
    this.edgeEncoder = edgeEncoder;
  }

  public void encode(Object item, GmlWriter out) throws IOException {
    Graph2D g = (Graph2D) item;      
    out.addAttribute("label", "");
    out.addAttribute("directed", 1);
    int id=0;
    // A null node encoder skips every node section, and a null edge encoder skips every edge
    // section.
    if (nodeEncoder != null) {
      for (NodeCursor c = g.nodes(); c.ok(); c.next()) {
        id++;
        Node n = c.node();
        out.beginSection("node");
        nodeEncoder.encode(n, out);
        out.endSection();
      }
    }
    // Edges are written after all nodes, so a reader already has each edge's end nodes when it
    // reaches the edges.
    if (edgeEncoder != null) {
      for (EdgeCursor c = g.edges(); c.ok(); c.next()) {
        Edge e = c.edge();
        out.beginSection("edge");
        edgeEncoder.encode(e, out);
        out.endSection();
      }
    }
  }

  public Encoder getEdgeEncoder() {
    return edgeEncoder;
  }

  public void setEdgeEncoder(Encoder encoder) {
    edgeEncoder = encoder;
  }

  public Encoder getNodeEncoder() {
    return nodeEncoder;
  }

  public void setNodeEncoder(Encoder encoder) {
    nodeEncoder = encoder;
  }

}
