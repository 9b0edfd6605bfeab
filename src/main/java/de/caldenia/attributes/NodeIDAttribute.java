package de.caldenia.attributes;

import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

class NodeIDAttribute extends AbstractIDAttribute<Node, NodeMap> {
  private NodeMap positions;

  NodeIDAttribute(final NodeAttributeManager theManager) {
    super(theManager, createNodeMap(theManager), AttributeScope.NODE);
  }

  /**
   * Shared empty array that only fixes the element type for toArray.
   */
  private static final Node[] NODE_ARRAY = new Node[0];

  @Override
  public Node[] getSortedArray() {
    return getSortedItems().toArray(NODE_ARRAY);
  }

  @Override
  public void onGraphEvent(final GraphEvent graphEvent) {
    // On these event codes the cached positions are dropped, so the next getPosition rebuilds them
    // from the new sorted order.
    if (graphEvent.getType() == GraphEvent.NODE_CREATION
      || graphEvent.getType() == GraphEvent.NODE_REINSERTION || graphEvent.getType() == GraphEvent.POST_NODE_REMOVAL) {
      handleGraphEvent(graphEvent);
      disposeNodeMap(positions);
      positions = null;
    }
  }

  /**
   * Returns the position of the specified node in the array of nodes sorted
   * by their IDs. The positions are cached in a node map, which is computed on
   * the first call and discarded when certain graph events occur.
   * 
   * @return the position, or -1 if the node does not belong to the graph of
   *         this network
   * @deprecated
   */
  @Deprecated
  public int getPosition(final Node node) {
    // The position map is built lazily on the first call.
    if (positions == null) {
      positions = createNodeMap((NodeAttributeManager) manager);
      getPositionMap(getSortedArray(), positions);
    }
    // A node whose getGraph() is not this network's graph gets -1 instead of a position.
    if (node.getGraph() != network.getGraph2D()) {
      return -1;
    } else {
      return positions.getInt(node);
    }
  }

  @Override
  protected void disposeMap(NodeMap theMap) {
    disposeNodeMap(theMap);
  }

}
