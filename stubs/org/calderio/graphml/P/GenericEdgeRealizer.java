// Stand-in for the missing graph library: configurable edge realizer; a named configuration
// registered with the factory supplies its path calculator, bend handler, painter and handle
// painter, written from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

public class GenericEdgeRealizer extends EdgeRealizer {

  /** Calculates the path of the edge. */
  public interface PathCalculator {
    byte calculatePath(EdgeRealizer er, BendList bends, GeneralPath path, Point2D sourceClip, Point2D targetClip);
  }

  /** Creates, inserts, moves and removes the bends of the edge. */
  public interface BendHandler {
    void bendChanged(EdgeRealizer er, BendList bends, Bend b, double x, double y);

    Bend createBend(EdgeRealizer er, BendList bends, double x, double y, Bend ref, int dir);

    int getMinBendCount(EdgeRealizer er);

    Bend insertBend(EdgeRealizer er, BendList bends, double x, double y);

    void reInsertBend(EdgeRealizer er, BendList bends, Bend b, Bend ref, int dir);

    Bend removeBend(EdgeRealizer er, BendList bends, Bend b);
  }

  /** Paints the edge. */
  public interface Painter {
    void paint(EdgeRealizer er, Graphics2D g);

    void paintSloppy(EdgeRealizer er, Graphics2D g);
  }

  /** Paints the bend handles of a selected edge. */
  public interface HandlePainter {
    void paintHandles(EdgeRealizer er, Graphics2D g);
  }

  /** Registry of named configurations (maps from the interfaces above to implementations). */
  public static class Factory {
    private final Map<String, Map<Class<?>, Object>> configurations = new HashMap<>();

    /** A new map holding the default implementation of each interface. */
    public Map createDefaultConfiguration() {
      Map<Class<?>, Object> m = new HashMap<>();
      m.put(PathCalculator.class, new DefaultPathCalculator());
      m.put(BendHandler.class, new DefaultBendHandler());
      m.put(Painter.class, new GenericEdgePainter());
      m.put(HandlePainter.class, new BendHandlePainter((byte) 0));
      return m;
    }

    /** Registers a configuration under the given name. */
    public void addConfiguration(String name, Map m) {
      Map<Class<?>, Object> c = createDefaultConfiguration();
      c.putAll(m);
      configurations.put(name, c);
    }

    public Map getConfiguration(String name) {
      return configurations.get(name);
    }
  }

  private static final Factory FACTORY = new Factory();

  public static Factory getFactory() {
    return FACTORY;
  }

  private String configuration;
  private Object userData;
  private final Map<String, Object> styleProperties = new java.util.LinkedHashMap<>();
  private Map<Class<?>, Object> impl = FACTORY.createDefaultConfiguration();

  public GenericEdgeRealizer() {
  }

  public GenericEdgeRealizer(String configuration) {
    setConfiguration(configuration);
  }

  public GenericEdgeRealizer(EdgeRealizer o) {
    super(o);
    if (o instanceof GenericEdgeRealizer) {
      setConfiguration(((GenericEdgeRealizer) o).configuration);
      userData = ((GenericEdgeRealizer) o).userData;
      styleProperties.putAll(((GenericEdgeRealizer) o).styleProperties);
    }
  }

  public EdgeRealizer createCopy(EdgeRealizer r) {
    return new GenericEdgeRealizer(r);
  }

  public String getConfiguration() {
    return configuration;
  }

  public void setConfiguration(String name) {
    configuration = name;
    Map m = name == null ? null : FACTORY.getConfiguration(name);
    impl = m == null ? FACTORY.createDefaultConfiguration() : m;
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
    return ((PathCalculator) get(PathCalculator.class)).calculatePath(this, bends, path, sourceClip, targetClip);
  }

  public Bend createBend(double x, double y, Bend ref, int dir) {
    return ((BendHandler) get(BendHandler.class)).createBend(this, bends, x, y, ref, dir);
  }

  public Bend insertBend(double x, double y) {
    return ((BendHandler) get(BendHandler.class)).insertBend(this, bends, x, y);
  }

  public Bend removeBend(Bend bend) {
    return ((BendHandler) get(BendHandler.class)).removeBend(this, bends, bend);
  }

  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    ((Painter) get(Painter.class)).paint(this, g);
    if (selected) {
      ((HandlePainter) get(HandlePainter.class)).paintHandles(this, g);
    }
    for (EdgeLabel lab : labels) {
      lab.paint(g);
    }
  }

  public void paintSloppy(Graphics2D g) {
    if (visible) {
      ((Painter) get(Painter.class)).paintSloppy(this, g);
    }
  }
}
