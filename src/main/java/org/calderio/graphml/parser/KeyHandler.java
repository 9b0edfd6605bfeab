/*
 * Contract for handlers that are offered each key declaration and are then fed matching data
 * elements or asked to apply a default.
 */
package org.calderio.graphml.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public interface KeyHandler {

  public boolean acceptKey(NamedNodeMap attributes, int keyFor);

  public void applyDefault(NodeParseContext context);

  public void parseData(NodeParseContext context, boolean isDefaultValue, Node keyData);

}
