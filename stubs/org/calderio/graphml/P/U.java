// Stand-in for the missing graph library: node realizer configured by name (configuration, style
// properties, user data), painted as a rectangle, written from its callers.
package org.calderio.graphml.P;

import java.util.LinkedHashMap;
import java.util.Map;

public class U extends ct {
  private String configuration;
  private Object userData;
  private final Map<String, Object> styleProperties = new LinkedHashMap<>();

  public U() {
  }

  public U(bO o) {
    super(o);
    if (o instanceof U) {
      configuration = ((U) o).configuration;
      userData = ((U) o).userData;
      styleProperties.putAll(((U) o).styleProperties);
    }
  }

  public bO createCopy(bO r) {
    return new U(r);
  }

  public String getConfiguration() { return configuration; }
  public void setConfiguration(String c) { configuration = c; }
  public Object getUserData() { return userData; }
  public void setUserData(Object o) { userData = o; }
  public void setStyleProperty(String key, Object value) { styleProperties.put(key, value); }
  public java.util.Set<Map.Entry<String, Object>> getStyleProperties() { return styleProperties.entrySet(); }
}
