/*
 * Computes the scale lines of a background and renders the background to an SVG string for
 * storage. A subclass supplies paint; it calls initStrokes and initColors, and initDrawingArea to
 * set the area around linesArea. The inner ScaleData picks tick values from an Extrema, maps each
 * to a fractional distance and pairs each with the outer solid or dashed stroke.
 * getEncodingAttributeStringList packs the SVG with name, z and layout flag; z also orders
 * instances through compareTo.
 */
package de.caldenia.visualization.mapping;

import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Extrema;
import de.caldenia.util.Helper4Math;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.calderio.graphml.P.Drawable;

public abstract class BackgroundDrawable implements Comparable<BackgroundDrawable>, Drawable{

  /**
   * The value, stroke and distance lists stay the same length because add grows all three
   * together.
   */
  public class ScaleData {
    private final ArrayList<Double> value;
    private final ArrayList<BasicStroke> stroke;
    private final ArrayList<Double> distance;
    private final Extrema extrema;
    private boolean maxScale;

    public ScaleData(Extrema e) {
      extrema = e;
      value = new ArrayList<Double>();
      stroke = new ArrayList<BasicStroke>();
      distance = new ArrayList<Double>();
      maxScale = false;
    }

    public void forceMaxScaleEnabled(boolean force) {
      maxScale = force;
    }

    public int size() {
      return value.size();
    }

    public double getValue(int index) {
      return value.get(index).doubleValue();
    }

    public BasicStroke getStroke(int index) {
      return stroke.get(index);
    }

    public double getDistance(int index) {
      return distance.get(index).doubleValue();
    }

    /**
     * Same as the full overload with no gaps and only positive ratios.
     */
    public void calculateDistances(double l) {
      calculateDistances(l, 0.0, 0.0, false);
    }

    public void calculateDistances(double l, double gapAtMin, double gapAtMax, boolean useNegValues) {
      double pos = gapAtMin;
      double length = 1.0 - gapAtMin - gapAtMax;
      for (int i = 0; i < size(); i++) {
        double dist = 0.;
        // A larger ratio gives a smaller distance, e.g. gaps 0.1 and 0.1 leave length 0.8, so
        // ratio 0.25 gives 0.1 + 0.8 * 0.75 = 0.7.
        dist = pos + length * (1.0 - (useNegValues ? extrema.getRatio(getValue(i)) : extrema.getRatioPositive(getValue(i))));
        setDistance(i, dist);
        logger.debug("scale value: " + getValue(i) + "\t distance: " + dist);
      }
    }

    /**
     * Uses the outer solid and dashed strokes, so initStrokes must run first or null strokes are
     * stored.
     */
    public void calculateScaleValues(boolean includeNegativeValues) {
      double minValue = includeNegativeValues ? extrema.getMin() : extrema.getMinPositive();
      double maxValue = extrema.getMax();
      double diffValue = includeNegativeValues ? extrema.getDiff() : extrema.getDiffPositive();

      // A range of about zero gets a single solid line at the minimum.
      if (Helper4Math.areClose(diffValue, 0)) {
        add(minValue, solid);
        return;
      }

      // scale diffValue into the interval [1,10]
      double scaleFactor = 1.0;
      // number of dec. digits to display, depending on exp
      int expToDecDigits = 2;
      // Brings the range into [1,10] and tracks decimal digits, e.g. 0.37 becomes 3.7 with factor
      // 10 and 3 digits.
      while (diffValue * scaleFactor < 1.0) {
        scaleFactor *= 10.0;
        expToDecDigits++;
      }
      while (diffValue * scaleFactor > 10.0) {
        scaleFactor *= 0.1;
        if (expToDecDigits > 0) {
          expToDecDigits--;
        }
      }

      // find increment
      double inc = 1.0;
      // For 3.7 this picks 0.5, which divided by 10 gives an increment of 0.05.
      if (diffValue * scaleFactor < 2.0) {
        inc = 0.2;
      } else if (diffValue * scaleFactor < 5.0) {
        inc = 0.5;
      }
      inc /= scaleFactor;

      // loop over all scale values
      double val = includeNegativeValues ? Math.round(minValue) : 0.0;

      // The minimum always gets a dashed line.
      add(Helper4Math.round(minValue, expToDecDigits), dashed);

      // Moves val past the minimum by more than a tenth of inc, so no solid tick lands on the
      // dashed minimum line.
      while (val <= minValue + .1 * inc) {
        val += inc;
      }

      double displayVal = 0.;
      // Stops a tenth of inc below the maximum so a tick does not crowd the maximum's line.
      while (val < maxValue - .1 * inc) {
        displayVal = Helper4Math.round(val, expToDecDigits);
        add(displayVal, solid);
        // Steps from the rounded value so rounding error does not build up over many ticks.
        val = displayVal + inc;
      }

      // A maximum hit more than once, or a forced one, gets a dashed line; otherwise one more
      // solid tick is added only if val has not passed the maximum.
      if (extrema.getMaxCount() > 1 || maxScale) {
        add(Helper4Math.round(maxValue, expToDecDigits), dashed);
      } else if (val <= maxValue) {
        add(Helper4Math.round(val, expToDecDigits), solid);
      }
    }

    private void setDistance(int index, double dist) {
      distance.set(index, dist);
    }

    private void add(double value, BasicStroke stroke) {
      this.value.add(value);
      this.stroke.add(stroke);
      this.distance.add(0.0);
    }

  }

  private static final Logger logger = Logger.getLogger(BackgroundDrawable.class);

  private String m_name = "default";

  private int m_z = 0;

  private boolean m_isLayoutSpecific = true;

  protected BasicStroke solid;

  protected BasicStroke dashed;

  protected Color backgroundColor;

  protected Color lineColor;

  protected Rectangle drawingArea;

  /**
   * Set once in the constructor; drawingArea is derived from it.
   */
  protected final Rectangle linesArea;

  protected int marginLabelLeft;
  protected int marginLabelTop;

  public static final String BGDrawableAttribute = "caldenia:Backgrounddrawables";

  /**
   * drawingArea stays null until initDrawingArea runs, so getBounds returns null before then.
   */
  protected BackgroundDrawable(String name, Rectangle drawingArea) {
    setName(name);
    if (drawingArea == null) {
      throw new IllegalArgumentException("drawing area must be specified");
    }
    this.linesArea = drawingArea;
  }

  @Override
  public java.awt.Rectangle getBounds() {
    return this.drawingArea;
  }

  public Rectangle getLinesArea() {
    return this.linesArea;
  }

  protected void initStrokes() {

    solid = new BasicStroke(1f);
    dashed = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, new float[] { 5f }, 1f);

  }

  /**
   * If a general color string fails to decode, both colors fall back to the application config
   * keys.
   */
  protected void initColors() {
    try {
      backgroundColor = Color.decode(ConfigurationManager.getString("general.backgroundColor"));
      lineColor = Color.decode(ConfigurationManager.getString("general.backgroundLineColor"));
    } catch (NumberFormatException nfe) {
      backgroundColor = Color.decode(ConfigurationManager.getApplicationConfig().getString("gui.backgroundColor"));
      lineColor = Color.decode(ConfigurationManager.getApplicationConfig().getString("gui.backgroundLineColor"));
    }
  }

  protected void initDrawingArea(int leftOffset, int topOffset, int rightOffset, int bottomOffset) {
    // Grows linesArea by the offsets, e.g. (10,20,100,50) with offsets 5,3,7,2 gives
    // (5,17,112,55).
    drawingArea = new Rectangle(linesArea.x - leftOffset, linesArea.y - topOffset, linesArea.width + leftOffset + rightOffset, linesArea.height + topOffset + bottomOffset);
    marginLabelLeft = 5;
    marginLabelTop = 3;
  }

  /**
   * Renders paint through Batik on a canvas the size of linesArea; on a write failure it logs and
   * returns an empty string.
   */
  public String getEncodingAttributeString() {
    String svgNS = "http://www.w3.org/2000/svg";
    Document myFactory = GenericDOMImplementation.getDOMImplementation().createDocument(svgNS, "svg", null);
    SVGGraphics2D svgGenerator = new SVGGraphics2D(myFactory);

    // we set up the size of the canvas
    svgGenerator.setSVGCanvasSize(new Dimension(linesArea.width, linesArea.height));
    this.paint(svgGenerator);

    Element root = svgGenerator.getRoot();
    // The viewBox starts at linesArea's origin so drawing coordinates line up, and visible
    // overflow keeps content outside that box.
    root.setAttributeNS(null, "viewBox", linesArea.x + " " + linesArea.y + " " + linesArea.width + " " + linesArea.height);
    root.setAttributeNS(null, "overflow", "visible");
    boolean useCSS = true;
    Writer out;
    String svg = "";
    try {
      out = new StringWriter();
      svgGenerator.stream(root, out, useCSS, false);
      out.close();
      svg = out.toString();
    } catch (SVGGraphics2DIOException e) {
      logger.error("storage of background failed", e);
    } catch (IOException e) {
      logger.error("storage of background failed", e);
    }

    return svg;
  }

  /**
   * Entries are always in the order SVG, name, z, then "specific" or "inspecific".
   */
  public List<String> getEncodingAttributeStringList() {
    List<String> ret = new ArrayList<String>(4);
    ret.add(getEncodingAttributeString());
    ret.add(getName());
    ret.add(Integer.toString(getZ()));
    String type = "inspecific";
    if (isLayoutSpecific()) {
      type = "specific";
    }
    ret.add(type);
    return ret;
  }

  public boolean isStorable() {
    return true;
  }

  public boolean isLayoutSpecific() {
    return m_isLayoutSpecific;
  }

  public void setLayoutSpecific(boolean isLayoutSpecific) {
    m_isLayoutSpecific = isLayoutSpecific;
  }

  public void setName(String name) {
    this.m_name = name;
  }

  public String getName() {
    return m_name;
  }

  public void setZ(int z) {
    m_z = z;
  }

  public int getZ() {
    return m_z;
  }

  @Override
  public int compareTo(BackgroundDrawable o2) {
    return Integer.compare(getZ(), o2.getZ());
  }

}
