// Stand-in for the missing graph library: read access to values stored for graph items (data
// provider), written from its callers.
package org.calderio.graphml.h;

public interface DataProvider {
  Object get(Object key);

  int getInt(Object key);

  double getDouble(Object key);

  boolean getBool(Object key);
}
