// Stand-in for the missing graph library: read and write access to values stored for graph
// items (data map), written from its callers.
package org.calderio.graphml.h;

public interface DataMap extends DataProvider, org.calderio.graphml.base.DataAcceptor {
  void set(Object key, Object value);

  void setInt(Object key, int value);

  void setDouble(Object key, double value);

  void setBool(Object key, boolean value);
}
