/*
 * Creates a node map on the given graph when constructed and disposes it on close(). This makes it
 * suitable for try-with-resources, and the map from get() must not be used after close().
 */
package de.caldenia.util;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

public class NodeMapScopeGuard implements AutoCloseable {

  private final NodeMap map;
  private final Graph graph;
  
  public NodeMapScopeGuard(Graph graph) {
    this.graph = graph;
    this.map = graph.createNodeMap();
  }
  
  public NodeMap get() {
    return this.map;
  }
  
  @Override
  public void close() {
    this.graph.disposeNodeMap(this.map);
  }

}
