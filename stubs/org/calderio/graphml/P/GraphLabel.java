// Stand-in for the missing graph library: text label of a node or edge realizer (text, font,
// colours, label model and position, rotation), written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Rect;

public abstract class GraphLabel {

  static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

  protected String text = "";
  protected String fontName = "Dialog";
  protected int fontSize = 12;
  protected int fontStyle = Font.PLAIN;
  protected Color textColor = Color.BLACK;
  protected Color backgroundColor;
  protected Color lineColor;
  protected boolean visible = true;
  protected byte model;
  protected byte position;
  protected double rotationAngle;
  protected double offsetX;
  protected double offsetY;
  protected double distance = 4;
  protected Object modelParameter;
  protected byte alignment;
  protected String configuration;
  protected Object userData;
  protected javax.swing.Icon icon;
  protected byte horizontalTextPosition;
  protected byte verticalTextPosition;
  protected byte iconTextGap;
  protected boolean underlinedText;
  protected byte autoSizePolicy;
  protected double contentWidth = -1;
  protected double contentHeight = -1;

  protected GraphLabel() {
  }

  /** Copies every value of the other label onto this one. */
  public void adoptValues(GraphLabel o) {
    text = o.text;
    fontName = o.fontName;
    fontSize = o.fontSize;
    fontStyle = o.fontStyle;
    textColor = o.textColor;
    backgroundColor = o.backgroundColor;
    lineColor = o.lineColor;
    visible = o.visible;
    model = o.model;
    position = o.position;
    rotationAngle = o.rotationAngle;
    offsetX = o.offsetX;
    offsetY = o.offsetY;
    distance = o.distance;
    modelParameter = o.modelParameter;
    alignment = o.alignment;
    configuration = o.configuration;
    userData = o.userData;
    icon = o.icon;
    horizontalTextPosition = o.horizontalTextPosition;
    verticalTextPosition = o.verticalTextPosition;
    iconTextGap = o.iconTextGap;
    underlinedText = o.underlinedText;
    autoSizePolicy = o.autoSizePolicy;
    contentWidth = o.contentWidth;
    contentHeight = o.contentHeight;
  }

  public byte getAlignment() { return alignment; }
  public void setAlignment(byte a) { alignment = a; }
  public String getConfiguration() { return configuration; }
  public void setConfiguration(String c) { configuration = c; }
  public Object getUserData() { return userData; }
  public void setUserData(Object o) { userData = o; }
  public void setIcon(javax.swing.Icon i) { icon = i; }
  public void setHorizontalTextPosition(byte p) { horizontalTextPosition = p; }
  public void setVerticalTextPosition(byte p) { verticalTextPosition = p; }
  public void setIconTextGap(byte g) { iconTextGap = g; }
  public boolean isUnderlinedTextEnabled() { return underlinedText; }
  public void setUnderlinedTextEnabled(boolean b) { underlinedText = b; }
  public byte getAutoSizePolicy() { return autoSizePolicy; }
  public void setAutoSizePolicy(byte p) { autoSizePolicy = p; }

  /** Size of the content (text) area; unset sizes follow the text. */
  public void setContentSize(double w, double h) {
    contentWidth = w;
    contentHeight = h;
  }

  public double getContentWidth() {
    return contentWidth >= 0 ? contentWidth : getWidth();
  }

  public double getContentHeight() {
    return contentHeight >= 0 ? contentHeight : getHeight();
  }

  public String getText() { return text; }
  public void setText(String t) { text = t == null ? "" : t; }
  public String getFontName() { return fontName; }
  public void setFontName(String n) { if (n != null) fontName = n; }
  public int getFontSize() { return fontSize; }
  public void setFontSize(int s) { fontSize = s; }
  public void setFontSize(Integer s) { fontSize = s; }
  public int getFontStyle() { return fontStyle; }
  public void setFontStyle(int s) { fontStyle = s; }
  public Font getFont() { return new Font(fontName, fontStyle, fontSize); }
  public Color getTextColor() { return textColor; }
  public void setTextColor(Color c) { textColor = c; }
  public Color getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(Color c) { backgroundColor = c; }
  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { lineColor = c; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public void setVisible(Boolean v) { visible = v; }
  public byte getModel() { return model; }
  public void setModel(byte m) { model = m; }
  public void setModel(Byte m) { model = m; }
  public byte getPosition() { return position; }
  public void setPosition(byte p) { position = p; }
  public void setPosition(Byte p) { position = p; }
  public double getRotationAngle() { return rotationAngle; }
  public void setRotationAngle(double a) { rotationAngle = a; }
  public void setRotationAngle(int a) { rotationAngle = a; }
  public double getDistance() { return distance; }
  public void setDistance(double d) { distance = d; }
  public void setOffset(double x, double y) { offsetX = x; offsetY = y; }
  public Object getModelParameter() { return modelParameter; }
  public void setModelParameter(Object o) { modelParameter = o; }

  /** Stores the label's place, as given by its model and position, as offset from its owner. */
  public void calculateOffset() {
  }

  /** Size of the text in the label's font. */
  public double getWidth() {
    return textBounds().getWidth() + 4;
  }

  public double getHeight() {
    return textBounds().getHeight() + 2;
  }

  private Rectangle2D textBounds() {
    String[] lines = text.split("\n", -1);
    Font f = getFont();
    double w = 0;
    double h = 0;
    for (String l : lines) {
      Rectangle2D b = f.getStringBounds(l.isEmpty() ? " " : l, FRC);
      w = Math.max(w, l.isEmpty() ? 0 : b.getWidth());
      h += b.getHeight();
    }
    return new Rectangle2D.Double(0, 0, w, h);
  }

  /** Upper left corner of the label in world coordinates, from its model and position. */
  public abstract double[] location();

  /** The label's box in world coordinates. */
  public Rect getBox() {
    double[] l = location();
    return new Rect(l[0], l[1], getWidth(), getHeight());
  }

  public Rectangle2D.Double getBounds() {
    double[] l = location();
    return new Rectangle2D.Double(l[0], l[1], getWidth(), getHeight());
  }

  public Point getLocation() {
    double[] l = location();
    return new Point(l[0], l[1]);
  }

  /** Hook for owners to repaint; labels have no view of their own. */
  public void repaint() {
  }

  public void paint(Graphics2D g) {
    if (!visible || text.isEmpty()) {
      return;
    }
    double[] l = location();
    double w = getWidth();
    double h = getHeight();
    AffineTransform old = g.getTransform();
    Color oc = g.getColor();
    Font of = g.getFont();
    if (rotationAngle != 0) {
      g.rotate(Math.toRadians(rotationAngle), l[0] + w / 2, l[1] + h / 2);
    }
    Rectangle2D.Double box = new Rectangle2D.Double(l[0], l[1], w, h);
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fill(box);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      g.draw(box);
    }
    Font f = getFont();
    g.setFont(f);
    g.setColor(textColor == null ? Color.BLACK : textColor);
    double y = l[1] + 1;
    for (String line : text.split("\n", -1)) {
      Rectangle2D b = f.getStringBounds(line.isEmpty() ? " " : line, FRC);
      y += b.getHeight();
      g.drawString(line, (float) (l[0] + 2), (float) (y - f.getLineMetrics(" ", FRC).getDescent()));
    }
    g.setFont(of);
    g.setColor(oc);
    g.setTransform(old);
  }
}
