package de.teltadex.algo.util;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * A node cursor which traverses the nodes of a given node cursor.
 * 
 *  The nodes are transformed with the node mapping
 */
public class MappedNodeCursor implements NodeCursor {
  
  /**
   * Movement and size come from preimages alone; only the returned elements pass through mapping.
   */
  private NodeCursor preimages;
  private NodeMap mapping;
  
  /**
   * Creates a new MappedNodeCursor. Its elements are the images of the
   * elements of <i>nodeCursor</i> under <i>nodeMap</i>.
   * @param nodeCursor the provider of the elements.
   * @param nodeMap the mapping applied to the elements.
   */
  public MappedNodeCursor(NodeCursor nodeCursor, NodeMap nodeMap) {
    preimages = nodeCursor;
    mapping = nodeMap;
  }
  
  /**
   * Returns the node at the current position of this cursor.
   * @return the node at the current position of this cursor.
   */
  @Override
  public Node node() {
    // Throws ClassCastException if the mapped value is not a p.
    return (Node)mapping.get(preimages.node());
  }

  @Override
  public void cyclicNext() {
    preimages.cyclicNext();
  }

  @Override
  public void cyclicPrev() {
    preimages.cyclicPrev();
  }

  @Override
  public boolean ok() {
    return preimages.ok();
  }

  @Override
  public void next() {
    preimages.next();
  }

  @Override
  public void prev() {
    preimages.prev();
  }

  @Override
  public void toFirst() {
    preimages.toFirst();
  }

  @Override
  public void toLast() {
    preimages.toLast();
  }

  /**
   * Note that the position is determined by the node cursor used to traverse this mapper.
   */
  @Override
  public Object current() {
    return mapping.get(preimages.current());
  }
  
  /**
   * Returns the number of nodes that could be traversed by
   * this cursor. This is always equal to the size of the underlying 
   * node cursor.
   */
  @Override
  public int size() {
    // If several nodes share one image, that image is visited more than once. size therefore
    // counts positions, not distinct nodes.
    return preimages.size();
  }
  
  

}
