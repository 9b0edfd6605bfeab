/*
 * Extends graph parsing to folder nodes. NestedGraphParser fills the two maps while the nodes are
 * parsed. end() then uses the gid map to group nodes once the whole graph is known.
 */
package org.calderio.graphml.codec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

/**
 * GraphParser that is capable of handling inner graphs in folder nodes.
 */

public class FolderGraphParser extends GraphParser {
    
    /**
     * Folder node id → parser of that folder's inner graph, used by EdgeParser2 to walk node
     * paths.
     */
    protected Map folderNodeId2Parser = new HashMap();
    /**
     * gid → NodeList of the parsed nodes that carried that gid.
     */
    protected Map gid2ChildMap = new HashMap();

    public FolderGraphParser(Graph2D graph) {
        super(graph);
    }

    public void end() {
        HierarchyManager hlp = HierarchyManager.getHierarchyManager(graph);
        if (hlp != null) {
            // Grouping waits until end(), so the node for each gid can be found in id2Node however
            // late its own section appeared.
            for (Iterator it = gid2ChildMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                Node node = (Node) id2Node.get(e.getKey());
                NodeList groupNode = (NodeList) e.getValue();
                if 
                (groupNode != null) {
                    hlp.groupNodes(groupNode, node);
                }                    

            }
        }        
    }
    
}
