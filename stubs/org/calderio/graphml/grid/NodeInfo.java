// Stand-in for the missing graph library: node info held by row layout node data (grid.NodeData), written from its
// callers (which only pass it on).
package org.calderio.graphml.grid;

public class NodeInfo {
}
