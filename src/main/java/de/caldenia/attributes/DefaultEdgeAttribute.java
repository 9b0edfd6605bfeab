/*
 * Edge-scoped attribute whose values live in an EdgeMap created through its manager, and which
 * releases that map with disposeEdgeMap.
 */
package de.caldenia.attributes;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;

class DefaultEdgeAttribute extends NodeEdgeAttribute<Edge, EdgeMap> implements
    AttributeInterface<Edge> {

  DefaultEdgeAttribute(EdgeAttributeManager am, String name, AttributeType type, Object defaultValue) {
    super(am, createEdgeMap(am), name, type, defaultValue, AttributeScope.EDGE);
  }

  @Override
  protected void disposeMap(EdgeMap map) {
    this.disposeEdgeMap(map);
  }

 
}
