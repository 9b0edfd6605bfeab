package de.caldenia.util;

import org.calderio.graphml.h.h;
import org.calderio.graphml.h.s;

/**
 * Creates a node map on construction and disposes it in close. Use it in try-with-resources, and
 * do not touch get() after close.
 */
public class NodeMapScopeGuard implements AutoCloseable {

  private final s map;
  private final h graph;
  
  public NodeMapScopeGuard(h graph) {
    this.graph = graph;
    this.map = graph.createNodeMap();
  }
  
  public s get() {
    return this.map;
  }
  
  @Override
  public void close() {
    this.graph.disposeNodeMap(this.map);
  }

}
