// Stand-in for the missing graph library: configurable edge realizer; a named configuration
// registered with the factory supplies its path calculator, bend handler, painter and handle
// painter, written from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

public class T extends O {

  /** Calculates the path of the edge. */
  public interface l {
    byte calculatePath(O er, v bends, GeneralPath path, Point2D sourceClip, Point2D targetClip);
  }

  /** Creates, inserts, moves and removes the bends of the edge. */
  public interface b {
    void bendChanged(O er, v bends, t b, double x, double y);

    t createBend(O er, v bends, double x, double y, t ref, int dir);

    int getMinBendCount(O er);

    t insertBend(O er, v bends, double x, double y);

    void reInsertBend(O er, v bends, t b, t ref, int dir);

    t removeBend(O er, v bends, t b);
  }

  /** Paints the edge. */
  public interface k {
    void paint(O er, Graphics2D g);

    void paintSloppy(O er, Graphics2D g);
  }

  /** Paints the bend handles of a selected edge. */
  public interface p {
    void paintHandles(O er, Graphics2D g);
  }

  /** Registry of named configurations (maps from the interfaces above to implementations). */
  public static class f {
    private final Map<String, Map<Class<?>, Object>> configurations = new HashMap<>();

    /** A new map holding the default implementation of each interface. */
    public Map a() {
      Map<Class<?>, Object> m = new HashMap<>();
      m.put(l.class, new cc());
      m.put(b.class, new cv());
      m.put(k.class, new S());
      m.put(p.class, new cw((byte) 0));
      return m;
    }

    /** Registers a configuration under the given name. */
    public void a(String name, Map m) {
      Map<Class<?>, Object> c = a();
      c.putAll(m);
      configurations.put(name, c);
    }

    public Map a(String name) {
      return configurations.get(name);
    }
  }

  private static final f FACTORY = new f();

  public static f getFactory() {
    return FACTORY;
  }

  private String configuration;
  private Object userData;
  private final Map<String, Object> styleProperties = new java.util.LinkedHashMap<>();
  private Map<Class<?>, Object> impl = FACTORY.a();

  public T() {
  }

  public T(String configuration) {
    setConfiguration(configuration);
  }

  public T(O o) {
    super(o);
    if (o instanceof T) {
      setConfiguration(((T) o).configuration);
      userData = ((T) o).userData;
      styleProperties.putAll(((T) o).styleProperties);
    }
  }

  public O createCopy(O r) {
    return new T(r);
  }

  public String getConfiguration() {
    return configuration;
  }

  public void setConfiguration(String name) {
    configuration = name;
    Map m = name == null ? null : FACTORY.a(name);
    impl = m == null ? FACTORY.a() : m;
    setDirty();
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object o) {
    userData = o;
  }

  public void setStyleProperty(String key, Object value) {
    styleProperties.put(key, value);
  }

  public java.util.Set<Map.Entry<String, Object>> getStyleProperties() {
    return styleProperties.entrySet();
  }

  private Object get(Class<?> c) {
    return impl.get(c);
  }

  protected byte calculatePath(Point2D sourceClip, Point2D targetClip) {
    return ((l) get(l.class)).calculatePath(this, bends, path, sourceClip, targetClip);
  }

  public t createBend(double x, double y, t ref, int dir) {
    return ((b) get(b.class)).createBend(this, bends, x, y, ref, dir);
  }

  public t insertBend(double x, double y) {
    return ((b) get(b.class)).insertBend(this, bends, x, y);
  }

  public t removeBend(t bend) {
    return ((b) get(b.class)).removeBend(this, bends, bend);
  }

  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    ((k) get(k.class)).paint(this, g);
    if (selected) {
      ((p) get(p.class)).paintHandles(this, g);
    }
    for (N lab : labels) {
      lab.paint(g);
    }
  }

  public void paintSloppy(Graphics2D g) {
    if (visible) {
      ((k) get(k.class)).paintSloppy(this, g);
    }
  }
}
