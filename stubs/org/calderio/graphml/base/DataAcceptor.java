// Stand-in for the missing graph library: write access to values stored for graph items, written
// from its callers (data maps are acceptors, see h.DataMap).
package org.calderio.graphml.base;

public interface DataAcceptor {
  void set(Object key, Object value);

  void setInt(Object key, int value);

  void setDouble(Object key, double value);

  void setBool(Object key, boolean value);
}
