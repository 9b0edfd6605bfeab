// Stand-in for the missing graph library: node realizer drawing one of a set of shapes
// (rectangle, ellipse, diamond, ...), written from its callers.
package org.calderio.graphml.P;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

public class ShapeNodeRealizer extends NodeRealizer {

  public static final byte RECT = 0;
  public static final byte ROUND_RECT = 1;
  public static final byte ELLIPSE = 2;
  public static final byte PARALLELOGRAM = 3;
  public static final byte HEXAGON = 4;
  public static final byte TRIANGLE = 5;
  public static final byte RECT_3D = 6;
  public static final byte OCTAGON = 7;
  public static final byte DIAMOND = 8;
  public static final byte TRAPEZOID = 9;
  public static final byte TRAPEZOID_2 = 10;

  protected Shape shape;
  protected byte shapeType;
  protected java.awt.Color dropShadowColor;
  protected byte dropShadowOffsetX;
  protected byte dropShadowOffsetY;

  public ShapeNodeRealizer() {
    this(RECT);
  }

  public ShapeNodeRealizer(byte shapeType) {
    setShapeType(shapeType);
  }

  public ShapeNodeRealizer(byte shapeType, double x, double y, String label) {
    this.x = x;
    this.y = y;
    setShapeType(shapeType);
    if (label != null) {
      setLabelText(label);
    }
  }

  public ShapeNodeRealizer(NodeRealizer o) {
    super(o);
    if (o instanceof ShapeNodeRealizer) {
      dropShadowColor = ((ShapeNodeRealizer) o).dropShadowColor;
      dropShadowOffsetX = ((ShapeNodeRealizer) o).dropShadowOffsetX;
      dropShadowOffsetY = ((ShapeNodeRealizer) o).dropShadowOffsetY;
    }
    setShapeType(o instanceof ShapeNodeRealizer ? ((ShapeNodeRealizer) o).shapeType : RECT);
  }

  public NodeRealizer createCopy(NodeRealizer r) {
    return new ShapeNodeRealizer(r);
  }

  public static Map<Byte, String> shapeTypeToStringMap() {
    Map<Byte, String> m = new HashMap<>();
    m.put(RECT, "rectangle");
    m.put(ROUND_RECT, "roundrectangle");
    m.put(ELLIPSE, "ellipse");
    m.put(PARALLELOGRAM, "parallelogram");
    m.put(HEXAGON, "hexagon");
    m.put(TRIANGLE, "triangle");
    m.put(RECT_3D, "rectangle3d");
    m.put(OCTAGON, "octagon");
    m.put(DIAMOND, "diamond");
    m.put(TRAPEZOID, "trapezoid");
    m.put(TRAPEZOID_2, "trapezoid2");
    return m;
  }

  public java.awt.Color getDropShadowColor() { return dropShadowColor; }
  public void setDropShadowColor(java.awt.Color c) { dropShadowColor = c; }
  public byte getDropShadowOffsetX() { return dropShadowOffsetX; }
  public void setDropShadowOffsetX(byte o) { dropShadowOffsetX = o; }
  public byte getDropShadowOffsetY() { return dropShadowOffsetY; }
  public void setDropShadowOffsetY(byte o) { dropShadowOffsetY = o; }

  protected void paintNode(java.awt.Graphics2D g) {
    if (dropShadowColor != null && (dropShadowOffsetX != 0 || dropShadowOffsetY != 0) && !transparent) {
      java.awt.Color oc = g.getColor();
      g.setColor(dropShadowColor);
      g.fill(java.awt.geom.AffineTransform.getTranslateInstance(dropShadowOffsetX, dropShadowOffsetY).createTransformedShape(getShape()));
      g.setColor(oc);
    }
    super.paintNode(g);
  }

  public byte getShapeType() {
    return shapeType;
  }

  public void setShapeType(byte type) {
    shapeType = type;
    shape = createShape(type);
  }

  public void boundsChanged() {
    if (shape instanceof RectangularShape) {
      ((RectangularShape) shape).setFrame(x, y, width, height);
    } else if (shape != null) {
      shape = createShape(shapeType);
    }
    super.boundsChanged();
  }

  public Shape getShape() {
    if (shape == null) {
      shape = createShape(shapeType);
    }
    return shape;
  }

  private Shape createShape(byte type) {
    double w = width;
    double h = height;
    switch (type) {
      case ROUND_RECT:
        return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
      case ELLIPSE:
        return new Ellipse2D.Double(x, y, w, h);
      case PARALLELOGRAM:
        return poly(0.25, 0, 1, 0, 0.75, 1, 0, 1);
      case HEXAGON:
        return poly(0.25, 0, 0.75, 0, 1, 0.5, 0.75, 1, 0.25, 1, 0, 0.5);
      case TRIANGLE:
        return poly(0.5, 0, 1, 1, 0, 1);
      case OCTAGON:
        return poly(0.3, 0, 0.7, 0, 1, 0.3, 1, 0.7, 0.7, 1, 0.3, 1, 0, 0.7, 0, 0.3);
      case DIAMOND:
        return poly(0.5, 0, 1, 0.5, 0.5, 1, 0, 0.5);
      case TRAPEZOID:
        return poly(0, 0, 1, 0, 0.75, 1, 0.25, 1);
      case TRAPEZOID_2:
        return poly(0.25, 0, 0.75, 0, 1, 1, 0, 1);
      case RECT:
      case RECT_3D:
      default:
        return new Rectangle2D.Double(x, y, w, h);
    }
  }

  /** Closed path through points given relative to the bounds (fractions of width, height). */
  private GeneralPath poly(double... f) {
    GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, f.length / 2);
    p.moveTo(x + f[0] * width, y + f[1] * height);
    for (int i = 2; i < f.length; i += 2) {
      p.lineTo(x + f[i] * width, y + f[i + 1] * height);
    }
    p.closePath();
    return p;
  }
}
