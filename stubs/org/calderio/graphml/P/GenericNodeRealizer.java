// Stand-in for the missing graph library: node realizer configured by name (configuration, style
// properties, user data), painted as a rectangle, written from its callers.
package org.calderio.graphml.P;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericNodeRealizer extends ShapeNodeRealizer {
  private String configuration;
  private Object userData;
  private final Map<String, Object> styleProperties = new LinkedHashMap<>();

  public GenericNodeRealizer() {
  }

  public GenericNodeRealizer(NodeRealizer o) {
    super(o);
    if (o instanceof GenericNodeRealizer) {
      configuration = ((GenericNodeRealizer) o).configuration;
      userData = ((GenericNodeRealizer) o).userData;
      styleProperties.putAll(((GenericNodeRealizer) o).styleProperties);
    }
  }

  public NodeRealizer createCopy(NodeRealizer r) {
    return new GenericNodeRealizer(r);
  }

  public String getConfiguration() { return configuration; }
  public void setConfiguration(String c) { configuration = c; }
  public Object getUserData() { return userData; }
  public void setUserData(Object o) { userData = o; }
  public void setStyleProperty(String key, Object value) { styleProperties.put(key, value); }
  public java.util.Set<Map.Entry<String, Object>> getStyleProperties() { return styleProperties.entrySet(); }
}
