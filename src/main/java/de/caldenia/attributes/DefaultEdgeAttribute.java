package de.caldenia.attributes;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;

class DefaultEdgeAttribute extends NodeEdgeAttribute<d, g> implements
    AttributeInterface<d> {

  DefaultEdgeAttribute(EdgeAttributeManager am, String name, AttributeType type, Object defaultValue) {
    // Values live in an edge map created from the manager; disposeMap releases it through
    // disposeEdgeMap.
    super(am, createEdgeMap(am), name, type, defaultValue, AttributeScope.EDGE);
  }

  @Override
  protected void disposeMap(g map) {
    this.disposeEdgeMap(map);
  }

 
}
