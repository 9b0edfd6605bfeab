/*
 * Rebuilds one inter-edge from a parsed "interedge" section. The attributes gathered at level 0
 * hold two node paths and a representative edge id. On end() the paths are resolved through the
 * chain of FolderGraphParsers, and the representative edge is looked up in the parser's id2Edge
 * map. Only if every lookup succeeds is the edge registered with the hierarchy manager and
 * returned by getItem().
 */
package org.calderio.graphml.codec;

import java.util.Map;

import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.util.Logger2;
import org.calderio.graphml.P.Graph2D;

public class EdgeParser2 extends BaseParser {

    private Graph2D graph;

    private Map idMap;

    private Edge edge;

    private FolderGraphParser parser;

    public EdgeParser2(Graph2D graph, Map idMap,
            FolderGraphParser parser) {

        this.graph = graph;
        this.idMap = idMap;
        this.parser = parser;
    }

    /**
     * The paths are cast to String, so they must come from attribute(String, String). A missing
     * representative gives -1, which the id2Edge lookup below does not find, so the method logs
     * and returns.
     */
    public void end() {
        String sourcePath = null;
        String targetPath = null;

        try {
            sourcePath = (String) attributes.get("sourcePath");
            targetPath = (String) attributes.get("targetPath");
            int rpid = getInt("representative", -1);

            if (sourcePath == null || targetPath == null) {
                System.out.println("Could not find source or target for "
                        + sourcePath + " and " + targetPath);
                return;
            }

            HierarchyManager hlp = HierarchyManager.getHierarchyManager(graph);
            if (hlp == null) {
                return;
            }

            // Each path must resolve to a node, or nothing is registered.
            Node source = findNode(sourcePath, parser);
            Node target = findNode(targetPath, parser);
            if (source == null || target == null) {
                Logger2.log(this,
                        2,
                        "Could not resolve " + sourcePath + " or " + targetPath);
                return;
            }

            // The key is an Integer, so the ids in id2Edge must have been stored as Integer values
            // to match.
            Edge representativeEdge = (Edge) parser.id2Edge.get(new Integer(
                            rpid));
            if (representativeEdge == null) {
                Logger2.log(this,
                        2,
                        "Did not find representative edge " + rpid);
                System.out.println("Did not find representative edge " + rpid);
                return;
            }

            hlp.registerInterEdge(representativeEdge, source, target);

            // edge is assigned only here, after all lookups have succeeded.
            edge = representativeEdge;

        } catch (NumberFormatException e) {
            // Thrown by new Integer(...) in findNode when a path segment is not a decimal number,
            // for example "a:3".
            Logger2.logException(e);
        }
    }

    /**
     * Resolves a colon-separated path one segment at a time. For "2:7:4", segment 2 selects the
     * inner parser registered for folder node 2, and the call then recurses with "7:4" on that
     * parser. The last segment, 4, is looked up in that parser's id2Node map. Returns null when a
     * folder's parser is missing.
     */
    protected Node findNode(String path, FolderGraphParser parser) {

        int index = path.indexOf(':');

        if (index < 0) {
            Integer id = new Integer(path);
            return (Node) parser.id2Node.get(id);
        }

        String parent = path.substring(0, index);
        String child = path.substring(index + 1);

        Integer parentId = new Integer(parent);
        // The registered parser must be a FolderGraphParser, or this cast fails.
        FolderGraphParser parserParent = (FolderGraphParser) parser.folderNodeId2Parser
                .get(parentId);

        if (parserParent == null) {
            Logger2.log(this,
                    2,
                    "Did not find parser for node " + parentId + " in "
                            + parser);
            return null;
        }

        return findNode(child, parserParent);
    }

    public Object getItem() {
        return edge;
    }

}
