/*
 * Wraps a graph encoder to add hierarchy output. It writes a "hierarchic" flag when the graph has
 * a hierarchy manager, then runs the base encoder. It then writes every inter-edge that the edge
 * encoders added to its list during that run, each in an "interedge" section. buildPath gives the
 * colon-separated node paths that EdgeParser2 later resolves.
 */
package org.calderio.graphml.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * Writes hierarchy information for all nodes encoded with this 
 * delegate (passed to {@link #encode(Object, GmlWriter)}) up the hierarchy
 * until the wrapped encoder returns.
 */
public class HierarchyEncoder implements Encoder {
  private HierarchyEncoder parent;
  private Encoder baseEncoder;
  private Encoder interEdgeEncoder;
  /**
   * Filled by EdgeEncoder2 during baseEncoder.encode and read right after it, in the same encode
   * call.
   */
  private List interEdges;
  
  public HierarchyEncoder(HierarchyEncoder parent) {
    this(null, null, parent);
  }

  public HierarchyEncoder(Encoder baseEncoder, Encoder interEdgeEncoder, HierarchyEncoder parent) {
    this.parent = parent;
    this.baseEncoder = baseEncoder;
    this.interEdgeEncoder = interEdgeEncoder;
    interEdges = new ArrayList(20);
  }

  public void encode(Object next, GmlWriter out) throws IOException {
    // Cleared first, so each call writes only the inter-edges of the graph it encodes.
    interEdges.clear();
    Graph2D g = (Graph2D) next;
    HierarchyManager hlp = HierarchyManager.getHierarchyManager(g);
    if (hlp != null) {
      out.addAttribute("hierarchic", 1);
    }
    if (baseEncoder != null) {
      baseEncoder.encode(next, out);
    }
    // Inter-edges follow the nodes and edges, so on parsing every path's nodes and folder parsers
    // already exist.
    if (interEdgeEncoder != null) {
      for (Iterator it=interEdges.iterator(); it.hasNext(); ) {
        out.beginSection("interedge");
        InterEdge edge = (InterEdge) it.next();
        interEdgeEncoder.encode(edge, out);
        out.endSection();
      }      
    }
  }
  
  public void setInterEdgeEncoder(Encoder e) {
    interEdgeEncoder = e;
  }

  /**
   * @return Returns the interEdges.
   */
  public List getInterEdges() {
    return interEdges;
  }  
  
  /**
   * Prepends the anchor node index of each enclosing graph until root is reached. Example: node 4
   * in a graph anchored by node 2 of root gives "2:4". A node directly in root gives "4". root
   * must lie on the parent chain of n's graph for the loop to end there.
   */
  public String buildPath(Graph root, Node n, HierarchyManager hlp) {
    Graph e = n.getGraph();
    
    String nid = Integer.toString(n.index());
    while (e != root) {
      Node pNode = hlp.getAnchorNode(e);
      nid = Integer.toString(pNode.index())+":"+nid;
      e = hlp.getParentGraph(e);      
    }
    return nid;
  }

  /**
   * @return Returns the baseEncoder.
   */
  public Encoder getBaseEncoder() {
    return baseEncoder;
  }
  /**
   * @param baseEncoder The baseEncoder to set.
   */
  public void setBaseEncoder(Encoder baseEncoder) {
    this.baseEncoder = baseEncoder;
  }  
}
