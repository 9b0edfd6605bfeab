/*
 * Node-scoped attribute whose values live in a NodeMap created through its manager, and which
 * releases that map with disposeNodeMap.
 */
package de.caldenia.attributes;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

class DefaultNodeAttribute extends NodeEdgeAttribute<Node, NodeMap> implements
    AttributeInterface<Node> {

  DefaultNodeAttribute(NodeAttributeManager am, String name, AttributeType type, Object defaultValue) {
    super(am, createNodeMap(am), name, type, defaultValue, AttributeScope.NODE);
  }

  @Override
  protected void disposeMap(NodeMap map) {
    disposeNodeMap(map);
  }

}
