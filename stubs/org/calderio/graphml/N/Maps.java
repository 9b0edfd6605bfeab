// Stand-in for the missing graph library: factories for node and edge maps that live outside a
// graph, written from its callers. The array-backed maps keep the value of a node at the node's
// index.
package org.calderio.graphml.N;

import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public final class Maps {
  private Maps() {
  }

  /** A node map keeping values by node. */
  public static NodeMap createNodeMap() {
    return new Graph.ItemMap();
  }

  /** An edge map keeping values by edge. */
  public static EdgeMap createEdgeMap() {
    return new Graph.ItemMap();
  }

  /** A node map over the given array, read and written at the index of the node. */
  public static NodeMap createIndexNodeMap(final int[] values) {
    return new IndexMap() {
      public Object get(Object key) {
        return Integer.valueOf(values[index(key)]);
      }

      public void set(Object key, Object value) {
        values[index(key)] = ((Number) value).intValue();
      }

      public int getInt(Object key) {
        return values[index(key)];
      }

      public void setInt(Object key, int value) {
        values[index(key)] = value;
      }

      public double getDouble(Object key) {
        return values[index(key)];
      }

      public void setDouble(Object key, double value) {
        values[index(key)] = (int) value;
      }
    };
  }

  public static NodeMap createIndexNodeMap(final Object[] values) {
    return new IndexMap() {
      public Object get(Object key) {
        return values[index(key)];
      }

      public void set(Object key, Object value) {
        values[index(key)] = value;
      }

      public int getInt(Object key) {
        return ((Number) values[index(key)]).intValue();
      }

      public void setInt(Object key, int value) {
        values[index(key)] = Integer.valueOf(value);
      }

      public double getDouble(Object key) {
        return ((Number) values[index(key)]).doubleValue();
      }

      public void setDouble(Object key, double value) {
        values[index(key)] = Double.valueOf(value);
      }

      public boolean getBool(Object key) {
        return ((Boolean) values[index(key)]).booleanValue();
      }

      public void setBool(Object key, boolean value) {
        values[index(key)] = Boolean.valueOf(value);
      }
    };
  }

  /** Base of the array-backed maps; a value type the array can't hold is refused. */
  abstract static class IndexMap implements NodeMap {
    int index(Object key) {
      return ((Node) key).index();
    }

    public Object get(Object key) {
      throw new UnsupportedOperationException();
    }

    public void set(Object key, Object value) {
      throw new UnsupportedOperationException();
    }

    public int getInt(Object key) {
      throw new UnsupportedOperationException();
    }

    public void setInt(Object key, int value) {
      throw new UnsupportedOperationException();
    }

    public double getDouble(Object key) {
      throw new UnsupportedOperationException();
    }

    public void setDouble(Object key, double value) {
      throw new UnsupportedOperationException();
    }

    public boolean getBool(Object key) {
      throw new UnsupportedOperationException();
    }

    public void setBool(Object key, boolean value) {
      throw new UnsupportedOperationException();
    }
  }
}
