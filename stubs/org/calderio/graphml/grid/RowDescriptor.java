// Stand-in for the missing graph library: descriptor of a row (grid.NodeRow), written from its callers (which only pass
// it on).
package org.calderio.graphml.grid;

public class RowDescriptor {
}
