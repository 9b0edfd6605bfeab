// Stand-in for the missing graph library: a mark on a node of a grid layout (marked nodes are kept out of the
// core layout), written from its callers.
package org.calderio.graphml.grid;

public class NodeMark {

  private final boolean marked;

  public NodeMark(boolean marked) {
    this.marked = marked;
  }

  public boolean isMarked() {
    return marked;
  }
}
