// Stand-in for the missing graph library: line type (a stroke with width, cap, join and dash
// pattern) of realizers, with shared predefined instances, written from its callers.
package org.calderio.graphml.P;

import java.awt.BasicStroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineType extends BasicStroke {

  public static final byte LINE_STYLE = 0;
  public static final byte DASHED_STYLE = 1;
  public static final byte DOTTED_STYLE = 2;
  public static final byte DASHED_DOTTED_STYLE = 3;

  private static final List<LineType> SHARED = new ArrayList<>();

  /** Solid lines of width 1 to 7. */
  public static final LineType LINE_1 = getLineType(1, LINE_STYLE);
  public static final LineType LINE_2 = getLineType(2, LINE_STYLE);
  public static final LineType LINE_3 = getLineType(3, LINE_STYLE);
  public static final LineType LINE_4 = getLineType(4, LINE_STYLE);
  public static final LineType LINE_5 = getLineType(5, LINE_STYLE);
  public static final LineType LINE_6 = getLineType(6, LINE_STYLE);
  public static final LineType LINE_7 = getLineType(7, LINE_STYLE);
  /** Readable names: plain line, node outline. */
  public static final LineType STRAIGHT = LINE_1;
  public static final LineType NODE_OUTLINE = LINE_1;

  /** Dashed, dotted and dash-dotted lines of width 1 to 2. */
  public static final LineType DASHED_1 = getLineType(1, DASHED_STYLE);
  public static final LineType DOTTED_1 = getLineType(1, DOTTED_STYLE);
  public static final LineType DASHED_DOTTED_1 = getLineType(1, DASHED_DOTTED_STYLE);
  public static final LineType DASHED_2 = getLineType(2, DASHED_STYLE);
  public static final LineType DOTTED_2 = getLineType(2, DOTTED_STYLE);
  public static final LineType DASHED_DOTTED_2 = getLineType(2, DASHED_DOTTED_STYLE);

  private final byte style;

  protected LineType(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase, byte style) {
    super(width, cap, join, miterLimit, dash, dashPhase);
    this.style = style;
  }

  /** The shared line type with the given stroke values (created on first use). */
  public static synchronized LineType getLineType(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase) {
    byte style = dash == null ? LINE_STYLE : DASHED_STYLE;
    return shared(new LineType(width, cap, join, miterLimit, dash, dashPhase, style));
  }

  /** The shared line type with the given width and style (LINE, DASHED, DOTTED, DASHED_DOTTED). */
  public static synchronized LineType getLineType(int width, byte style) {
    float w = Math.max(width, 1);
    float[] dash;
    switch (style) {
      case DASHED_STYLE: dash = new float[] {4 * w, 2 * w}; break;
      case DOTTED_STYLE: dash = new float[] {w, 2 * w}; break;
      case DASHED_DOTTED_STYLE: dash = new float[] {4 * w, 2 * w, w, 2 * w}; break;
      default: dash = null;
    }
    return shared(new LineType(width, CAP_SQUARE, JOIN_MITER, 10f, dash, 0f, style));
  }

  public static LineType create(int width, byte style) {
    return getLineType(width, style);
  }

  public static LineType getDefaultLineType() {
    return LINE_1;
  }

  /** The predefined line types (solid widths 1-7, then dashed, dotted, dash-dotted). */
  public static List<LineType> getPredefinedLineTypes() {
    return new ArrayList<>(Arrays.asList(LINE_1, LINE_2, LINE_3, LINE_4, LINE_5, LINE_6, LINE_7, DASHED_1, DOTTED_1, DASHED_DOTTED_1, DASHED_2, DOTTED_2, DASHED_DOTTED_2));
  }

  private static LineType shared(LineType t) {
    for (LineType s : SHARED) {
      if (s.equals(t)) {
        return s;
      }
    }
    SHARED.add(t);
    return t;
  }

  public byte getLineStyle() {
    return style;
  }

  public boolean equals(Object o) {
    if (!(o instanceof BasicStroke)) {
      return false;
    }
    BasicStroke s = (BasicStroke) o;
    return s.getLineWidth() == getLineWidth() && s.getEndCap() == getEndCap()
        && s.getLineJoin() == getLineJoin() && s.getMiterLimit() == getMiterLimit()
        && Arrays.equals(s.getDashArray(), getDashArray()) && s.getDashPhase() == getDashPhase();
  }

  public int hashCode() {
    return super.hashCode();
  }

  public String toString() {
    return "LineType[width=" + getLineWidth() + ", style=" + style + "]";
  }
}
