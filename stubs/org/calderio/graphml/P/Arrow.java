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

public class Arrow {

  public static final byte NONE_TYPE = 0;
  public static final byte STANDARD_TYPE = 1;
  public static final byte DELTA_TYPE = 2;
  public static final byte WHITE_DELTA_TYPE = 3;
  public static final byte DIAMOND_TYPE = 4;
  public static final byte SHORT_TYPE = 5;
  public static final byte CIRCLE_TYPE = 6;
  public static final byte CUSTOM_TYPE = 9;

  private static final Map<String, Arrow> CUSTOM = new LinkedHashMap<>();

  /** No arrow. */
  public static final Arrow NONE = new Arrow(NONE_TYPE, "none", null, 0, 0, null);
  public static final Arrow STANDARD = new Arrow(STANDARD_TYPE, "standard", path(new double[] {0, 0, -10, -4, -8, 0, -10, 4}), 8, 10, null);
  public static final Arrow DELTA = new Arrow(DELTA_TYPE, "delta", path(new double[] {0, 0, -10, -4, -10, 4}), 10, 10, null);
  public static final Arrow WHITE_DELTA = new Arrow(WHITE_DELTA_TYPE, "white_delta", path(new double[] {0, 0, -10, -4, -10, 4}), 10, 10, Color.WHITE);
  public static final Arrow DIAMOND = new Arrow(DIAMOND_TYPE, "diamond", path(new double[] {0, 0, -6, -4, -12, 0, -6, 4}), 12, 12, null);
  public static final Arrow SHORT = new Arrow(SHORT_TYPE, "short", path(new double[] {0, 0, -6, -4, -4, 0, -6, 4}), 4, 6, null);
  public static final Arrow CIRCLE = new Arrow(CIRCLE_TYPE, "circle", new Ellipse2D.Double(-8, -4, 8, 8), 8, 8, null);

  public static final Arrow WHITE_DIAMOND = new Arrow((byte) 7, "white_diamond", path(new double[] {0, 0, -6, -4, -12, 0, -6, 4}), 12, 12, Color.WHITE);
  public static final Arrow PLAIN = new Arrow((byte) 8, "plain", path(new double[] {0, 0, -10, -4, -10, 4}), 0, 10, null);
  public static final Arrow TRANSPARENT_CIRCLE = new Arrow((byte) 10, "transparent_circle", new Ellipse2D.Double(-8, -4, 8, 8), 8, 8, Color.WHITE);

  public static final Arrow CONCAVE = new Arrow((byte) 11, "concave", path(new double[] {0, 0, -10, -5, -7, 0, -10, 5}), 7, 10, null);
  public static final Arrow CONVEX = new Arrow((byte) 12, "convex", new java.awt.geom.Arc2D.Double(-10, -5, 10, 10, 90, 180, java.awt.geom.Arc2D.CHORD), 10, 10, null);
  public static final Arrow DASH = new Arrow((byte) 13, "dash", new java.awt.geom.Rectangle2D.Double(-6, -5, 1.5, 10), 0, 6, null);
  public static final Arrow SKEWED_DASH = new Arrow((byte) 14, "skewed_dash", path(new double[] {-8, -5, -6.5, -5, -4, 5, -5.5, 5}), 0, 8, null);
  public static final Arrow T_SHAPE = new Arrow((byte) 15, "t_shape", new java.awt.geom.Rectangle2D.Double(-1.5, -5, 1.5, 10), 0, 2, null);
  public static final Arrow CROWS_FOOT_ONE = new Arrow((byte) 16, "crows_foot_one", new java.awt.geom.Rectangle2D.Double(-8, -5, 1.5, 10), 0, 8, null);
  public static final Arrow CROWS_FOOT_MANY = new Arrow((byte) 17, "crows_foot_many", crowsFoot(), 0, 10, null);
  public static final Arrow CROWS_FOOT_OPTIONAL = new Arrow((byte) 18, "crows_foot_optional", new Ellipse2D.Double(-14, -3, 6, 6), 0, 14, Color.WHITE);
  public static final Arrow CROWS_FOOT_ONE_OPTIONAL = new Arrow((byte) 19, "crows_foot_one_optional", CROWS_FOOT_ONE.shape, 0, 14, null);
  public static final Arrow CROWS_FOOT_MANY_OPTIONAL = new Arrow((byte) 20, "crows_foot_many_optional", crowsFoot(), 0, 14, null);
  public static final Arrow CROWS_FOOT_ONE_MANDATORY = new Arrow((byte) 21, "crows_foot_one_mandatory", new java.awt.geom.Rectangle2D.Double(-10, -5, 4, 10), 0, 10, null);
  public static final Arrow CROWS_FOOT_MANY_MANDATORY = new Arrow((byte) 22, "crows_foot_many_mandatory", crowsFoot(), 0, 12, null);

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
  private Drawable drawable;

  protected Arrow(byte type, String name, Shape shape, double clipLength, double arrowLength, Color fill) {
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
  public static Arrow getArrow(byte type) {
    switch (type) {
      case STANDARD_TYPE: return STANDARD;
      case DELTA_TYPE: return DELTA;
      case WHITE_DELTA_TYPE: return WHITE_DELTA;
      case DIAMOND_TYPE: return DIAMOND;
      case SHORT_TYPE: return SHORT;
      case CIRCLE_TYPE: return CIRCLE;
      default: return NONE;
    }
  }

  /** The custom or predefined arrow with the given name, or null. */
  public static synchronized Arrow getArrow(String name) {
    if (name == null) {
      return null;
    }
    Arrow c = CUSTOM.get(name);
    if (c != null) {
      return c;
    }
    for (Arrow p : new Arrow[] {NONE, STANDARD, DELTA, WHITE_DELTA, DIAMOND, SHORT, CIRCLE, WHITE_DIAMOND, PLAIN, TRANSPARENT_CIRCLE,
        CONCAVE, CONVEX, DASH, SKEWED_DASH, T_SHAPE, CROWS_FOOT_ONE, CROWS_FOOT_MANY, CROWS_FOOT_OPTIONAL,
        CROWS_FOOT_ONE_OPTIONAL, CROWS_FOOT_MANY_OPTIONAL, CROWS_FOOT_ONE_MANDATORY, CROWS_FOOT_MANY_MANDATORY}) {
      if (p.name.equalsIgnoreCase(name)) {
        return p;
      }
    }
    return null;
  }

  /** The arrow with the given name; the arrow without head for unknown names. */
  public static Arrow parse(String name) {
    Arrow r = getArrow(name);
    return r == null ? NONE : r;
  }

  /** Registers a custom arrow painted by the drawable. */
  public static synchronized Arrow addCustomArrow(String name, Drawable drawable, double clipLength, double arrowLength) {
    Arrow c = new Arrow(CUSTOM_TYPE, name, drawable instanceof ShapeDrawable ? ((ShapeDrawable) drawable).shape : null, clipLength, arrowLength, null);
    c.drawable = drawable;
    CUSTOM.put(name, c);
    return c;
  }

  /** Shape of the arrow head, tip at the origin, pointing along +x. */
  public Shape getShape() {
    return shape;
  }

  /** Length by which the edge line is shortened at the arrow. */
  public double getClipLength() {
    return clipLength;
  }

  /** Length of the arrow head. */
  public double getArrowLength() {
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
    if (this == NONE || (shape == null && drawable == null)) {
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
