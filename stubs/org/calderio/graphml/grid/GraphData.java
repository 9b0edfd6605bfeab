// Stand-in for the missing graph library: graph-wide data that row layout node data (grid.NodeData) refers to, written
// from its callers (which only pass it on).
package org.calderio.graphml.grid;

public class GraphData {
}
