/*
 * Keeps an id for each edge on top of AbstractIDAttribute, backed by an edge map that the owning
 * manager creates. getPosition builds a cache of each edge's position in id order only when it is
 * needed. That cache is dropped after each edge creation, reinsertion or removal event has been
 * handled, so the next lookup rebuilds it from the current sorted order.
 */
package de.caldenia.attributes;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.GraphEvent;

/**
 * Special attribute that manages a stable id for edges.
 * 
 * 
 */
class EdgeIDAttribute extends AbstractIDAttribute<Edge, EdgeMap> {

  /**
   * Constructor, called from {@link EdgeAttributeManager}.
   * 
   * @param edgeAttributeManager
   *          the attribute manager that owns this attribute
   */
  EdgeIDAttribute(EdgeAttributeManager edgeAttributeManager) {
    super(edgeAttributeManager, createEdgeMap(edgeAttributeManager),
        AttributeStructure.AttributeScope.EDGE);
  }

  private EdgeMap positions;

  /**
   * A zero-length template for toArray, so that the result is typed Edge[].
   */
  private final static Edge[] EDGE_ARRAY = new Edge[0];

  @Override
  public Edge[] getSortedArray() {
    return getSortedItems().toArray(EDGE_ARRAY);
  }

  @Override
  public void onGraphEvent(GraphEvent e) {
    // Other event types are ignored and leave the cached positions as they are.
    switch (e.getType()) {
      case GraphEvent.EDGE_REINSERTION:
      case GraphEvent.EDGE_CREATION:
      case GraphEvent.POST_EDGE_REMOVAL:
        handleGraphEvent(e);
        disposeEdgeMap(positions);
        positions = null;
    }
  }

  @Override
  @Deprecated
  public int getPosition(Edge key) {
    if (positions == null) {
      // Runs on the first call after the cache was dropped, filling the map with positions taken
      // from getSortedArray.
      positions = createEdgeMap((EdgeAttributeManager) manager);
      getPositionMap(getSortedArray(), positions);
    }
    // An edge from another graph yields -1 and is never looked up in the map.
    if (key.getGraph() != network.getGraph2D()) {
      return -1;
    }
    return positions.getInt(key);
  }


  @Override
  protected void disposeMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

}
