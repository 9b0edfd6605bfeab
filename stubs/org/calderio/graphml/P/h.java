// Stand-in for the missing graph library: arrow head of an edge (shape pointing along +x with its
// tip at the origin, clipping length), with predefined and registered custom arrows, written from
// its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.LinkedHashMap;
import java.util.Map;

public class h {

  public static final byte NONE_TYPE = 0;
  public static final byte STANDARD_TYPE = 1;
  public static final byte DELTA_TYPE = 2;
  public static final byte WHITE_DELTA_TYPE = 3;
  public static final byte DIAMOND_TYPE = 4;
  public static final byte SHORT_TYPE = 5;
  public static final byte CIRCLE_TYPE = 6;
  public static final byte CUSTOM_TYPE = 9;

  private static final Map<String, h> CUSTOM = new LinkedHashMap<>();

  /** No arrow. */
  public static final h a = new h(NONE_TYPE, "none", null, 0, 0, null);
  public static final h STANDARD = new h(STANDARD_TYPE, "standard", path(new double[] {0, 0, -10, -4, -8, 0, -10, 4}), 8, 10, null);
  public static final h DELTA = new h(DELTA_TYPE, "delta", path(new double[] {0, 0, -10, -4, -10, 4}), 10, 10, null);
  public static final h WHITE_DELTA = new h(WHITE_DELTA_TYPE, "white_delta", path(new double[] {0, 0, -10, -4, -10, 4}), 10, 10, Color.WHITE);
  public static final h DIAMOND = new h(DIAMOND_TYPE, "diamond", path(new double[] {0, 0, -6, -4, -12, 0, -6, 4}), 12, 12, null);
  public static final h SHORT = new h(SHORT_TYPE, "short", path(new double[] {0, 0, -6, -4, -4, 0, -6, 4}), 4, 6, null);
  public static final h CIRCLE = new h(CIRCLE_TYPE, "circle", new Ellipse2D.Double(-8, -4, 8, 8), 8, 8, null);

  /** Readable names. */
  public static final h NONE = a;
  public static final h WHITE_DIAMOND = new h((byte) 7, "white_diamond", path(new double[] {0, 0, -6, -4, -12, 0, -6, 4}), 12, 12, Color.WHITE);
  public static final h PLAIN = new h((byte) 8, "plain", path(new double[] {0, 0, -10, -4, -10, 4}), 0, 10, null);
  public static final h TRANSPARENT_CIRCLE = new h((byte) 10, "transparent_circle", new Ellipse2D.Double(-8, -4, 8, 8), 8, 8, Color.WHITE);

  public static final h CONCAVE = new h((byte) 11, "concave", path(new double[] {0, 0, -10, -5, -7, 0, -10, 5}), 7, 10, null);
  public static final h CONVEX = new h((byte) 12, "convex", new java.awt.geom.Arc2D.Double(-10, -5, 10, 10, 90, 180, java.awt.geom.Arc2D.CHORD), 10, 10, null);
  public static final h DASH = new h((byte) 13, "dash", new java.awt.geom.Rectangle2D.Double(-6, -5, 1.5, 10), 0, 6, null);
  public static final h SKEWED_DASH = new h((byte) 14, "skewed_dash", path(new double[] {-8, -5, -6.5, -5, -4, 5, -5.5, 5}), 0, 8, null);
  public static final h T_SHAPE = new h((byte) 15, "t_shape", new java.awt.geom.Rectangle2D.Double(-1.5, -5, 1.5, 10), 0, 2, null);
  public static final h CROWS_FOOT_ONE = new h((byte) 16, "crows_foot_one", new java.awt.geom.Rectangle2D.Double(-8, -5, 1.5, 10), 0, 8, null);
  public static final h CROWS_FOOT_MANY = new h((byte) 17, "crows_foot_many", crowsFoot(), 0, 10, null);
  public static final h CROWS_FOOT_OPTIONAL = new h((byte) 18, "crows_foot_optional", new Ellipse2D.Double(-14, -3, 6, 6), 0, 14, Color.WHITE);
  public static final h CROWS_FOOT_ONE_OPTIONAL = new h((byte) 19, "crows_foot_one_optional", CROWS_FOOT_ONE.shape, 0, 14, null);
  public static final h CROWS_FOOT_MANY_OPTIONAL = new h((byte) 20, "crows_foot_many_optional", crowsFoot(), 0, 14, null);
  public static final h CROWS_FOOT_ONE_MANDATORY = new h((byte) 21, "crows_foot_one_mandatory", new java.awt.geom.Rectangle2D.Double(-10, -5, 4, 10), 0, 10, null);
  public static final h CROWS_FOOT_MANY_MANDATORY = new h((byte) 22, "crows_foot_many_mandatory", crowsFoot(), 0, 12, null);

  private static Shape crowsFoot() {
    GeneralPath p = new GeneralPath();
    p.moveTo(-10, 0);
    p.lineTo(0, -5);
    p.lineTo(0, -4);
    p.lineTo(-8, 0);
    p.lineTo(0, 4);
    p.lineTo(0, 5);
    p.closePath();
    return p;
  }

  private final byte type;
  private final String name;
  private final Shape shape;
  private final double clipLength;
  private final double arrowLength;
  private final Color fill;
  private M drawable;

  protected h(byte type, String name, Shape shape, double clipLength, double arrowLength, Color fill) {
    this.type = type;
    this.name = name;
    this.shape = shape;
    this.clipLength = clipLength;
    this.arrowLength = arrowLength;
    this.fill = fill;
  }

  private static Shape path(double[] c) {
    GeneralPath p = new GeneralPath();
    p.moveTo(c[0], c[1]);
    for (int i = 2; i < c.length; i += 2) {
      p.lineTo(c[i], c[i + 1]);
    }
    p.closePath();
    return p;
  }

  /** The predefined arrow of the given type. */
  public static h a(byte type) {
    switch (type) {
      case STANDARD_TYPE: return STANDARD;
      case DELTA_TYPE: return DELTA;
      case WHITE_DELTA_TYPE: return WHITE_DELTA;
      case DIAMOND_TYPE: return DIAMOND;
      case SHORT_TYPE: return SHORT;
      case CIRCLE_TYPE: return CIRCLE;
      default: return a;
    }
  }

  /** The custom or predefined arrow with the given name, or null. */
  public static synchronized h a(String name) {
    if (name == null) {
      return null;
    }
    h c = CUSTOM.get(name);
    if (c != null) {
      return c;
    }
    for (h p : new h[] {a, STANDARD, DELTA, WHITE_DELTA, DIAMOND, SHORT, CIRCLE, WHITE_DIAMOND, PLAIN, TRANSPARENT_CIRCLE,
        CONCAVE, CONVEX, DASH, SKEWED_DASH, T_SHAPE, CROWS_FOOT_ONE, CROWS_FOOT_MANY, CROWS_FOOT_OPTIONAL,
        CROWS_FOOT_ONE_OPTIONAL, CROWS_FOOT_MANY_OPTIONAL, CROWS_FOOT_ONE_MANDATORY, CROWS_FOOT_MANY_MANDATORY}) {
      if (p.name.equalsIgnoreCase(name)) {
        return p;
      }
    }
    return null;
  }

  public static h getArrow(String name) {
    return a(name);
  }

  /** The arrow with the given name; the arrow without head for unknown names. */
  public static h parse(String name) {
    h r = a(name);
    return r == null ? a : r;
  }

  /** Registers a custom arrow painted by the drawable. */
  public static synchronized h a(String name, M drawable, double clipLength, double arrowLength) {
    h c = new h(CUSTOM_TYPE, name, drawable instanceof cr ? ((cr) drawable).shape : null, clipLength, arrowLength, null);
    c.drawable = drawable;
    CUSTOM.put(name, c);
    return c;
  }

  /** Shape of the arrow head, tip at the origin, pointing along +x. */
  public Shape c() {
    return shape;
  }

  /** Length by which the edge line is shortened at the arrow. */
  public double d() {
    return clipLength;
  }

  /** Length of the arrow head. */
  public double e() {
    return arrowLength;
  }

  public byte getType() {
    return type;
  }

  public String getCustomName() {
    return type == CUSTOM_TYPE ? name : null;
  }

  public String getName() {
    return name;
  }

  /** Paints the arrow with its tip at (x, y), pointing in direction (dx, dy). */
  public void paint(Graphics2D g, double x, double y, double dx, double dy, double scale) {
    if (this == a || (shape == null && drawable == null)) {
      return;
    }
    AffineTransform old = g.getTransform();
    Color oc = g.getColor();
    g.translate(x, y);
    g.rotate(Math.atan2(dy, dx));
    if (scale != 1) {
      g.scale(scale, scale);
    }
    if (drawable != null) {
      drawable.paint(g);
    } else {
      g.fill(shape);
      if (fill != null) {
        g.setColor(fill);
        g.fill(AffineTransform.getScaleInstance(0.6, 0.6).createTransformedShape(shape));
      }
    }
    g.setColor(oc);
    g.setTransform(old);
  }

  public String toString() {
    return name;
  }
}
