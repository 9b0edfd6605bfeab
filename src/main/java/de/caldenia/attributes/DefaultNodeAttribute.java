package de.caldenia.attributes;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

class DefaultNodeAttribute extends NodeEdgeAttribute<p, s> implements
    AttributeInterface<p> {

  DefaultNodeAttribute(NodeAttributeManager am, String name, AttributeType type, Object defaultValue) {
    // Values live in a node map created from the manager; disposeMap releases it through
    // disposeNodeMap.
    super(am, createNodeMap(am), name, type, defaultValue, AttributeScope.NODE);
  }

  @Override
  protected void disposeMap(s map) {
    disposeNodeMap(map);
  }

}
