// Stand-in for the missing graph library: label of a node realizer, placed by its label model
// and position around or inside the node, written from its callers.
package org.calderio.graphml.P;

import java.util.LinkedHashMap;
import java.util.Map;

import org.calderio.graphml.h.Node;

public class NodeLabel extends GraphLabel {

  // label models
  public static final byte CORNERS = 0;
  public static final byte INTERNAL = 1;
  public static final byte SANDWICH = 2;
  public static final byte SIDES = 3;
  public static final byte FREE = 4;
  public static final byte EIGHT_POS = 5;

  // positions
  public static final byte CENTER = 100;
  public static final byte BOTTOM = 101;
  public static final byte TOP = 102;
  public static final byte NW = 104;
  public static final byte NE = 105;
  public static final byte SE = 106;
  public static final byte SW = 107;
  public static final byte N = 108;
  public static final byte S = 109;
  public static final byte E = 110;
  public static final byte W = 111;
  public static final byte ANYWHERE = 114;
  public static final byte LEFT = 115;
  public static final byte RIGHT = 116;
  public static final byte TOP_LEFT = 117;
  public static final byte TOP_RIGHT = 118;
  public static final byte BOTTOM_LEFT = 119;
  public static final byte BOTTOM_RIGHT = 120;

  NodeRealizer realizer;
  private org.calderio.graphml.label.LabelModelBase labelModel;

  public NodeLabel() {
    model = INTERNAL;
    position = CENTER;
  }

  public NodeLabel(String text) {
    this();
    setText(text);
  }

  public static Map<Byte, String> modelToStringMap() {
    Map<Byte, String> m = new LinkedHashMap<>();
    m.put(CORNERS, "CORNERS");
    m.put(INTERNAL, "INTERNAL");
    m.put(SANDWICH, "SANDWICH");
    m.put(SIDES, "SIDES");
    m.put(FREE, "FREE");
    m.put(EIGHT_POS, "EIGHT_POS");
    return m;
  }

  public static Map<Byte, String> positionToStringMap() {
    Map<Byte, String> m = new LinkedHashMap<>();
    m.put(CENTER, "CENTER");
    m.put(BOTTOM, "BOTTOM");
    m.put(TOP, "TOP");
    m.put(NW, "NW");
    m.put(NE, "NE");
    m.put(SE, "SE");
    m.put(SW, "SW");
    m.put(N, "N");
    m.put(S, "S");
    m.put(E, "E");
    m.put(W, "W");
    m.put(ANYWHERE, "ANYWHERE");
    m.put(LEFT, "LEFT");
    m.put(RIGHT, "RIGHT");
    m.put(TOP_LEFT, "TOP_LEFT");
    m.put(TOP_RIGHT, "TOP_RIGHT");
    m.put(BOTTOM_LEFT, "BOTTOM_LEFT");
    m.put(BOTTOM_RIGHT, "BOTTOM_RIGHT");
    return m;
  }

  /** The label model (a node label model unless set). */
  public org.calderio.graphml.label.LabelModelBase getLabelModel() {
    if (labelModel == null) {
      labelModel = new org.calderio.graphml.label.NodeLabelModel();
    }
    return labelModel;
  }

  public void calculateOffset() {
    if (realizer != null && position != ANYWHERE) {
      double[] l = location();
      offsetX = l[0] - realizer.getX();
      offsetY = l[1] - realizer.getY();
    }
  }

  public NodeRealizer getRealizer() {
    return realizer;
  }

  public Node getNode() {
    return realizer == null ? null : realizer.getNode();
  }

  public void setRealizer(NodeRealizer r) {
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
    double x = realizer.getX();
    double y = realizer.getY();
    double nw = realizer.getWidth();
    double nh = realizer.getHeight();
    double cx = x + (nw - w) / 2;
    double cy = y + (nh - h) / 2;
    double in = 2;
    switch (position) {
      case TOP: return new double[] {cx, y + in};
      case BOTTOM: return new double[] {cx, y + nh - h - in};
      case LEFT: return new double[] {x + in, cy};
      case RIGHT: return new double[] {x + nw - w - in, cy};
      case TOP_LEFT: return new double[] {x + in, y + in};
      case TOP_RIGHT: return new double[] {x + nw - w - in, y + in};
      case BOTTOM_LEFT: return new double[] {x + in, y + nh - h - in};
      case BOTTOM_RIGHT: return new double[] {x + nw - w - in, y + nh - h - in};
      case N: return new double[] {cx, y - h - distance};
      case S: return new double[] {cx, y + nh + distance};
      case E: return new double[] {x + nw + distance, cy};
      case W: return new double[] {x - w - distance, cy};
      case NW: return new double[] {x - w - distance, y - h - distance};
      case NE: return new double[] {x + nw + distance, y - h - distance};
      case SE: return new double[] {x + nw + distance, y + nh + distance};
      case SW: return new double[] {x - w - distance, y + nh + distance};
      case ANYWHERE: return new double[] {x + offsetX, y + offsetY};
      default: return new double[] {cx, cy};
    }
  }

  public NodeLabel clone() {
    NodeLabel l = new NodeLabel();
    l.adoptValues(this);
    return l;
  }
}
