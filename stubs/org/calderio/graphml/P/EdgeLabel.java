// Stand-in for the missing graph library: label of an edge realizer, placed along the edge path
// by its label model and position, written from its callers.
package org.calderio.graphml.P;

import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.Map;

import org.calderio.graphml.h.Edge;

public class EdgeLabel extends GraphLabel {

  // label models
  public static final byte TWO_POS = 0;
  public static final byte CENTERED = 1;
  public static final byte SIX_POS = 2;
  public static final byte THREE_CENTER = 3;
  public static final byte FREE = 4;
  public static final byte SIDE_SLIDER = 5;
  public static final byte CENTER_SLIDER = 6;

  // positions
  public static final byte HEAD = 10;
  public static final byte TAIL = 11;
  public static final byte CENTER = 12;
  public static final byte SHEAD = 13;
  public static final byte THEAD = 14;
  public static final byte STAIL = 15;
  public static final byte TTAIL = 16;
  public static final byte SCENTER = 17;
  public static final byte TCENTER = 18;
  public static final byte DYNAMIC = 24;
  public static final byte ANYWHERE = 99;

  EdgeRealizer realizer;

  public EdgeLabel() {
    model = CENTERED;
    position = CENTER;
  }

  public EdgeLabel(String text) {
    this();
    setText(text);
  }

  public EdgeLabel(String text, byte position) {
    this(text);
    this.position = position;
  }

  public static Map<Byte, String> modelToStringMap() {
    Map<Byte, String> m = new LinkedHashMap<>();
    m.put(TWO_POS, "TWO_POS");
    m.put(CENTERED, "CENTERED");
    m.put(SIX_POS, "SIX_POS");
    m.put(THREE_CENTER, "THREE_CENTER");
    m.put(FREE, "FREE");
    m.put(SIDE_SLIDER, "SIDE_SLIDER");
    m.put(CENTER_SLIDER, "CENTER_SLIDER");
    return m;
  }

  public static Map<Byte, String> positionToStringMap() {
    Map<Byte, String> m = new LinkedHashMap<>();
    m.put(HEAD, "HEAD");
    m.put(TAIL, "TAIL");
    m.put(CENTER, "CENTER");
    m.put(SHEAD, "SHEAD");
    m.put(THEAD, "THEAD");
    m.put(STAIL, "STAIL");
    m.put(TTAIL, "TTAIL");
    m.put(SCENTER, "SCENTER");
    m.put(TCENTER, "TCENTER");
    m.put(DYNAMIC, "DYNAMIC");
    m.put(ANYWHERE, "ANYWHERE");
    return m;
  }

  public Edge getEdge() {
    return realizer == null ? null : realizer.getEdge();
  }

  /** The position (as model parameter) whose label box lies nearest to the point (x, y). */
  public Object getBestModelParameterForLocation(double x, double y) {
    byte keep = position;
    byte best = keep;
    double bestDist = Double.MAX_VALUE;
    for (byte p : positionToStringMap().keySet()) {
      if (p == ANYWHERE || p == DYNAMIC) {
        continue;
      }
      position = p;
      double[] l = location();
      double d = Math.hypot(l[0] - x, l[1] - y);
      if (d < bestDist) {
        bestDist = d;
        best = p;
      }
    }
    position = keep;
    return Byte.valueOf(best);
  }

  public void setRealizer(EdgeRealizer r) {
    realizer = r;
  }

  public void repaint() {
    if (realizer != null) {
      realizer.repaint();
    }
  }

  public double[] location() {
    double w = getWidth();
    double h = getHeight();
    if (realizer == null) {
      return new double[] {offsetX, offsetY};
    }
    if (position == ANYWHERE) {
      Point2D p = realizer.pointAt(0.5);
      return new double[] {p.getX() + offsetX, p.getY() + offsetY};
    }
    double t;
    switch (position) {
      case HEAD: case SHEAD: case THEAD: t = 0.85; break;
      case TAIL: case STAIL: case TTAIL: t = 0.15; break;
      default: t = 0.5;
    }
    Point2D p = realizer.pointAt(t);
    double dy = 0;
    switch (position) {
      case SHEAD: case STAIL: case SCENTER: dy = -h / 2 - distance; break;
      case THEAD: case TTAIL: case TCENTER: dy = h / 2 + distance; break;
      default: dy = 0;
    }
    return new double[] {p.getX() - w / 2, p.getY() - h / 2 + dy};
  }

  public EdgeLabel clone() {
    EdgeLabel l = new EdgeLabel();
    l.adoptValues(this);
    return l;
  }
}
