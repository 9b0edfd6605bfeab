// Stand-in for the missing graph library: insets (top, left, bottom, right), written from its callers.
// Also reached as geom.LayoutInsets and geom.Margins.
package org.calderio.graphml.geom;

public class Insets {

  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  public Insets(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /** The value as insets: Insets themselves or java.awt.Insets; null for anything else. */
  public static Insets from(Object value) {
    if (value instanceof Insets) {
      return (Insets) value;
    }
    if (value instanceof java.awt.Insets) {
      java.awt.Insets i = (java.awt.Insets) value;
      return new Insets(i.top, i.left, i.bottom, i.right);
    }
    return null;
  }

  public String toString() {
    return "Insets[" + top + ", " + left + ", " + bottom + ", " + right + "]";
  }
}
