/*
 * Encodes one node. The delegate writes the node's normal content first, and hierarchy data is
 * added when the graph has a hierarchy manager. A folder node gets its inner graph written as a
 * nested "graph" section. A group node gets an "isGroup" flag. A node whose parent is not a folder
 * gets a "gid" holding the parent's index, which NestedGraphParser and FolderGraphParser use to
 * rebuild the grouping.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;

public class NodeEncoder implements Encoder {
  private HierarchyEncoder hierarchy;
  private Encoder delegate;
  private GraphEncoderFactory encoderFactory;

  public NodeEncoder(HierarchyEncoder hierarchy, GraphEncoderFactory factory) {
    this (null, hierarchy, factory);
  }
  
  public NodeEncoder(Encoder delegate, HierarchyEncoder hierarchy, GraphEncoderFactory factory) {
    this.hierarchy = hierarchy;
    this.encoderFactory = factory;
    this.delegate = delegate;
  }

  public void encode(Object item, GmlWriter out) throws IOException {
    // Delegate output comes first, so the hierarchy attributes and the nested graph follow the
    // node's own content.
    if (delegate != null) {
      delegate.encode(item, out);
    }    
    Node nh = (Node) item;
    Graph2D g = (Graph2D) nh.getGraph();
    HierarchyManager h = HierarchyManager.getHierarchyManager(g);
    if (h != null){
      if (h.isFolderNode(nh)) {
        // check for inner group node
        Graph2D g2 = (Graph2D) h.getInnerGraph(nh);
        out.beginSection("graph");
        
        // A new encoder tree is built for each inner graph, so each nested graph collects and
        // writes its own inter-edges.
        Encoder enc2 = encoderFactory.createGraphEncoder(null);
        enc2.encode(g2,out);
        
        out.endSection();
      } else if( h.isGroupNode(nh) ) {
        // mark folder nodes as groups when there
        // is no graph represented by the folder node
        out.addAttribute("isGroup",true);
      }

      // No gid is written when the parent is a folder, since the folder already holds the node
      // through its nested graph section.
      Node pNode = h.getParentNode(nh);
      if (pNode != null && !h.isFolderNode(pNode)) {
        out.addAttribute("gid", pNode.index());
      }
    }
  }
}
