// Stand-in for the missing graph library: anything that hands out node layouts, written from its callers.
package org.calderio.graphml.label;

public interface NodeLayoutGraph {
  NodeLayout getNodeLayout(Object node);
}
