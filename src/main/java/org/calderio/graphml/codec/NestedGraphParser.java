/*
 * Parses a node section that may stand for a folder or a group node. A nested "graph" section
 * turns the node into a folder node, and its inner graph is handed to a child parser. A "graphUrl"
 * instead loads the inner graph from that location. An "isGroup" flag makes a group node. Any
 * other node is left to NodeHandler. Nodes carrying a gid are queued in the parent
 * FolderGraphParser for grouping at its end().
 */
package org.calderio.graphml.codec;

import java.io.IOException;
import java.util.Map;

import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.geom.Insets;


import org.calderio.graphml.routing.CompositeNodeLayout;
import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.serialization.GMLHandler;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;

/**
 * folderNode is reset in begin(), so each node section starts without one.
 */
public class NestedGraphParser extends NodeHandler {
  protected ParserFactory parserFactory;
  protected Node folderNode;
  protected FolderGraphParser parent;

  public NestedGraphParser(Graph2D graph, Map id2Node, FolderGraphParser parent, ParserFactory parserFactory) {
    super(graph, id2Node);
    this.parserFactory = parserFactory;
    this.parent = parent;
  }

  public void begin() {
    super.begin();
    folderNode = null;
  }

  public void beginScope(String scope) {
    // The folder node and its inner graph parser are created only when "graph" opens directly
    // inside this node.
    if (level == 0 && "graph".equals(scope)) {
      HierarchyManager hlp = HierarchyManager.getHierarchyManager(graph);
      if (hlp != null) {
        folderNode = hlp.createFolderNode(graph);
        Graph2D graph2 = (Graph2D) hlp.getInnerGraph(folderNode);
        BaseParser p = (BaseParser) parserFactory.createGraphParser(graph2, parent);
        // The parser is registered under the node's "id", so that attribute must be parsed before
        // the nested graph section. Otherwise the key is null.
        parent.folderNodeId2Parser.put(attributes.get("id"), p);
        // This replaces any earlier "graph" child, so the scope dispatch hands this section to the
        // new parser.
        addChild(scope, p);
      }
    }
    super.beginScope(scope);
  }

  public void end() {

    String gmlUrl = (String) attributes.get("graphUrl");

    // graphUrl is used only when no nested graph section already created a folder node.
    if (gmlUrl != null && folderNode == null) {
      HierarchyManager hlp = HierarchyManager.getHierarchyManager(graph);
      if (hlp != null) {
        folderNode = graph.createNode();
        hlp.convertToFolderNode(folderNode);
        Graph2D subGraph = (Graph2D) hlp.getInnerGraph(folderNode);        
        try {
          GMLHandler GMLHandler = new GMLHandler();
          GMLHandler.read(subGraph, gmlUrl);

        } catch (IOException e) {
          System.err.println("Could not load inner graph " + e);
          // folderNode is reset, so the node then goes through the isGroup and plain-node branches
          // below.
          folderNode = null;
        }
      }
    }

    // If the file gave graphics, the folder node's realizer is rebuilt from them. Otherwise the
    // existing realizer is used, so handleLabels still has one to work on.
    if (folderNode != null) {
        HierarchyManager.getHierarchyManager(graph);
        if (nodeRealizer != null) {
            handleLabels();
            replaceRealizer(folderNode, nodeRealizer);
            applyNodeGraphics(graph.getRealizer(folderNode));
        } else {                

            // replace label and use current style
            nodeRealizer = graph.getRealizer(folderNode);
            handleLabels();
        }
        // Registered by id so that edges and gid grouping can find the node.
        id2Node.put(attributes.get("id"), folderNode);
    } else if (attributes.containsKey("isGroup") &&
            ("1".equals(attributes.get("isGroup")) || getBoolean("isGroup"))) {
        
        // transform into real conventional group node
        HierarchyManager hlp = HierarchyManager.getHierarchyManager(graph);
        if (hlp != null) {
            // "isGroup" counts when it is the string "1", "true", or a non-zero Number.
            Node gn = hlp.createGroupNode(hlp.getAnchorNode(graph));
            folderNode = gn;
            if (nodeRealizer != null) {
                handleLabels();
                replaceRealizer(folderNode, nodeRealizer);
                applyNodeGraphics(graph.getRealizer(folderNode));
            } else {
                nodeRealizer = graph.getRealizer(folderNode);
                handleLabels();
            }
            id2Node.put(attributes.get("id"), folderNode);
        } else {            
            // Without a hierarchy manager, the node is parsed as a plain node.
            super.end();
        }
    } else {
        super.end();
    }

    // Runs after every branch, so folder, group and plain nodes can all be grouped by gid.
    Object gid = attributes.get("gid");
    if (gid != null) {
        NodeList gidSet = (NodeList) parent.gid2ChildMap.get(gid);
        // The list for each gid is created the first time that gid is seen.
        if (gidSet == null) {
            gidSet = new NodeList();
            parent.gid2ChildMap.put(gid, gidSet);
        }
        gidSet.add(getItem());
    }
  }

    /**
     * For a CompositeNodeLayout, only its current layout gets the insets and label setting.
     */
    void applyNodeGraphics(NodeRealizer layout) {
        if (layout instanceof CompositeNodeLayout ) {
            layout = ((CompositeNodeLayout)layout).getCurrentLayout();
        }
        if (layout instanceof GroupNodeRealizer) {
            ((GroupNodeRealizer) layout)
                .setBorderInsets(new Insets(nodeGraphics
                        .getDouble("topBorderInset"), nodeGraphics
                        .getDouble("bottomBorderInset"), nodeGraphics
                        .getDouble("leftBorderInset"), nodeGraphics
                        .getDouble("rightBorderInset")));
        }
        if (layout instanceof org.calderio.graphml.nodes.LabelAwareNodeLayout) {
            org.calderio.graphml.nodes.LabelAwareNodeLayout ks = (org.calderio.graphml.nodes.LabelAwareNodeLayout) layout;
            boolean considerLabels = nodeGraphics.getBoolean("considerLabels");
            // The label setting is only switched on here, never off.
            if (considerLabels) {
              ks.setConsiderNodeLabelSize(considerLabels);
            }
        }
    }

    /**
     * Replaces the node's realizer with a copy built from defRealizer. For a CompositeNodeLayout,
     * every layout is replaced.
     */
    void replaceRealizer(Node n, NodeRealizer defRealizer) {
        if (graph.getRealizer(n) instanceof CompositeNodeLayout) {
            CompositeNodeLayout comp = (CompositeNodeLayout) graph.getRealizer(n);
            // The current layout is captured before the loop, because setLayout swaps the entries.
            // Its replacement then becomes the new current layout.
            NodeRealizer currentDef = comp.getCurrentLayout();
            for (int i = 0; i < comp.layoutCount(); i++) {
                NodeRealizer lv = comp.getLayout(i);
                comp.setLayout(i, lv.createCopy(defRealizer));
                if (lv == currentDef) {
                    comp.setCurrentLayout(comp.getLayout(i));
                }
            }
            return;
        }
        graph.setRealizer(n, graph.getRealizer(n).createCopy(defRealizer));        
    }

    /**
     * Returns the folder or group node when one was made, or otherwise NodeHandler's result.
     */
    public Object getItem() {
        if (folderNode != null) {
            return folderNode;
        }
        return super.getItem();
    }
    


}
