package de.caldenia.attributes;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.calderio.graphml.h.Node;

/**
 * helper class iterating over all dyads (ordered pairs of nodes, including
 * pairs of a node with itself) of the given nodes; the iterator itself serves
 * as the current dyad
 *
 */
class DyadIterator implements Dyad, Iterator<Dyad> {

  private final Node[] nodes;
  private int source;
  private int target;

  /**
   * constructs the iterator for the nodes
   * 
   * @param nodes
   *        the nodes
   */
  public DyadIterator(Node[] nodes) {
    this.nodes = nodes;
    source = 0;
    // Starting at -1 makes the first next() yield the dyad (0, 0).
    target = -1;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Iterator#hasNext()
   */
  @Override
  public boolean hasNext() {
    // With 2 nodes this gives four dyads, ending at (1, 1); with no nodes it is false at once.
    return source + 1 < nodes.length || target + 1 < nodes.length;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.util.Iterator#next()
   */
  @Override
  public Dyad next() {
    target++;
    if (target >= nodes.length) {
      target=0;
      source++;
    }
    if (source >= nodes.length) {
      throw new NoSuchElementException();
    }
    // The iterator itself is returned, so read source and target before the next call.
    return this;
  }

  @Override
  public Node getSource() {
    return nodes[source];
  }

  @Override
  public Node getTarget() {
    return nodes[target];
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
