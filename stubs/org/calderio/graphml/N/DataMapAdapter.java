// Stand-in for the missing graph library: base for data maps and providers that answer only some
// of the getters and setters; the others refuse. Written from its callers, which override what
// they answer.
package org.calderio.graphml.N;

import org.calderio.graphml.h.DataMap;

public class DataMapAdapter implements DataMap {
  public Object get(Object key) {
    throw new UnsupportedOperationException();
  }

  public int getInt(Object key) {
    throw new UnsupportedOperationException();
  }

  public double getDouble(Object key) {
    throw new UnsupportedOperationException();
  }

  public boolean getBool(Object key) {
    throw new UnsupportedOperationException();
  }

  public void set(Object key, Object value) {
    throw new UnsupportedOperationException();
  }

  public void setInt(Object key, int value) {
    throw new UnsupportedOperationException();
  }

  public void setDouble(Object key, double value) {
    throw new UnsupportedOperationException();
  }

  public void setBool(Object key, boolean value) {
    throw new UnsupportedOperationException();
  }
}
