package org.calderio.graphml.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public interface KeyHandler extends e {

  public boolean acceptKey(NamedNodeMap attributes, int keyFor);

  public void applyDefault(b context);

  /**
   * isDefaultValue is true for the key element, false for data elements.
   */
  public void parseData(b context, boolean isDefaultValue, Node keyData);

}
