// Stand-in for the missing graph library: a plain layout graph that keeps its own node and edge layouts,
// written from its callers.
package org.calderio.graphml.label;

public class DefaultLayoutGraph extends LayoutGraph {
  public DefaultLayoutGraph() {
  }
}
