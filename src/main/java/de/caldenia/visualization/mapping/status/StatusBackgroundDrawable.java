/*
 * Lays out grid lines and scale labels behind a status layout. It draws one axis itself, and draws
 * the other axis too when it is linked to a partner drawable of the other orientation. The
 * constructor picks an axis type from the orientation, reserves label margins and builds a
 * ScaleData from the model extrema, spread over the drawing area's height or width. paint draws
 * vertical lines from the left-right scale and horizontal lines from the bottom-top scale, each
 * taken from this drawable or its partner at paint time. So a partner linked through
 * setPreviousDrawable after construction still shows up.
 */
package de.caldenia.visualization.mapping.status;

import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.mapping.BackgroundDrawable;
import de.caldenia.visualization.mapping.ProminenceModel;
import de.caldenia.visualization.mapping.Visualization;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class StatusBackgroundDrawable extends BackgroundDrawable {

  /**
   * Decides which margins initDrawingArea reserves: X_AXIS reserves a bottom band for labels,
   * Y_AXIS a left band and BOTH_AXIS both.
   */
  public static enum AxisTyp {
    X_AXIS, Y_AXIS, BOTH_AXIS;
  }

  /**
   * Drawable of the other orientation whose scale supplies the second set of lines; while it is
   * null only this drawable's own axis is painted.
   */
  private StatusBackgroundDrawable otherDrawable;
  private final ScaleData scale;
  private final Visualization.Orientation orientation;
  private final AxisTyp type;
  /**
   * Set in initDrawingArea; they also shorten unlabelled lines so these stay clear of the label
   * bands.
   */
  private int bottomMargin;
  private int leftMargin;
  private final ProminenceModel model;

  public StatusBackgroundDrawable(String name, Rectangle layoutArea, Visualization.Orientation orientation, ProminenceModel model) {
    super(name, layoutArea);
    this.model = model;
    this.orientation = orientation;
    if (otherDrawable != null && !otherDrawable.getOrientation().equals(orientation)) {
      type = AxisTyp.BOTH_AXIS;
    } else {
      // LEFT_RIGHT maps to X_AXIS and BOTTOM_TOP to Y_AXIS; any other orientation leaves type
      // null.
      switch (orientation) {
      case BOTTOM_TOP:
        type = AxisTyp.Y_AXIS;
        break;
      case LEFT_RIGHT:
        type = AxisTyp.X_AXIS;
        break;
      default:
        type = null;
        break;
      }
    }

    // The scale distances below read drawingArea, so the margin setup has to run first.
    initStrokes();
    initDrawingArea();
    scale = new ScaleData(this.model.getExtrema());
    scale.forceMaxScaleEnabled(true);
    scale.calculateScaleValues(true);

    // Distances span the drawing area's height for a bottom-top axis and its width for a
    // left-right one.
    switch (orientation) {
    case BOTTOM_TOP:
      scale.calculateDistances(drawingArea.getHeight(), 0, 0, true);
      break;
    case LEFT_RIGHT:
      scale.calculateDistances(drawingArea.getWidth(), 0, 0, true);
      break;
    }
  }

  public void setPreviousDrawable(StatusBackgroundDrawable drawable) {
    otherDrawable = drawable;
  }

  public StatusBackgroundDrawable getPreviousDrawable() {
    return otherDrawable;
  }

  @Override
  public void paint(Graphics2D g) {
    initColors();
    g.setColor(lineColor);

    drawVerticalLines(g);
    drawHorizontalLines(g);
  }

  /**
   * Positions are measured leftwards from the right edge of linesArea, so distance 0 lies at
   * linesArea.getMaxX(). With maxX 500, width 400 and distance 0.25, a line falls at x 400.
   */
  private void drawVerticalLines(Graphics2D g) {
    ScaleData xScale = getXScale();

    if (xScale == null) {
      return;
    }

    boolean drawValues = ConfigurationManager.getConfig().getBoolean("general.paintScaleValues", true);
    // Sets the minimum pixel gap to the last labelled line when labels are shown; 0 lets any line
    // be labelled.
    int space = drawValues ? 50 : 0;

    // right holds the top y and left the height, so each line runs from the top of drawingArea to
    // its bottom.
    int right = drawingArea.y;
    int left = drawingArea.height;
    int lastPosition = Integer.MIN_VALUE;

    for (int i = 0; i < xScale.size(); i++) {
      g.setStroke(xScale.getStroke(i));

      int position = (int) (linesArea.getMaxX() - xScale.getDistance(i) * linesArea.getWidth());

      // A line left of lastPosition + space gets no label and stops bottomMargin short of the
      // bottom, leaving the label band free. For example, with the last label at 100 and space 50,
      // a line at 130 is drawn short.
      if (position < lastPosition + space) {
        g.drawLine(position, right, position, right + left - bottomMargin);
      } else if (i == xScale.size() - 2 && Math.abs(linesArea.getMaxX() - position) < space) {
        // if the last line and the label would interfer the former line, leave it out
        g.drawLine(position, right, position, right + left);
      } else {
        g.drawLine(position, right, position, right + left);
        if (drawValues) {
          drawVerticalLabel(g, Double.toString(xScale.getValue(i)), position, true);
        }
        // Only labelled lines move lastPosition, so the gap is always measured from the last
        // label.
        lastPosition = position;
      }
    }

  }

  /**
   * Positions are measured downwards from the top of linesArea. With minY 20, height 300 and
   * distance 0.5, a line falls at y 170.
   */
  private void drawHorizontalLines(Graphics2D g) {
    ScaleData yScale = getYScale();

    if (yScale == null) {
      return;
    }

    boolean drawValues = ConfigurationManager.getConfig().getBoolean("general.paintScaleValues", true);
    // Labels need two font heights between them; without labels no gap is enforced.
    int space = drawValues ? 2 * g.getFontMetrics().getHeight() : 0;

    int right = drawingArea.x;
    int left = drawingArea.width;
    int lastPosition = Integer.MAX_VALUE;

    for (int i = 0; i < yScale.size(); i++) {
      g.setStroke(yScale.getStroke(i));

      int position = (int) (linesArea.getMinY() + yScale.getDistance(i) * linesArea.getHeight());

      // A line above lastPosition - space gets no label and starts leftMargin in from the left,
      // keeping the label column clear.
      if (position > lastPosition - space) {
        g.drawLine(right + leftMargin, position, right + left, position);
      } else if (i == yScale.size() - 2 && Math.abs(linesArea.getMaxY() - position) < space) {
        // if the last line and the label would interfer the former line, leave it out
        g.drawLine(right, position, right + left, position);
      } else {
        g.drawLine(right, position, right + left, position);
        if (drawValues) {
          drawHorizontalLabel(g, Double.toString(yScale.getValue(i)), position, true);
        }
        lastPosition = position;
      }
    }

  }

  /**
   * With up the text starts marginLabelLeft right of the line; otherwise it starts marginLabelLeft
   * + 40 pixels left of it. The baseline sits marginLabelTop above the bottom of drawingArea.
   */
  private void drawVerticalLabel(Graphics2D g, String text, int x, boolean up) {
    g.drawString(text, x + (up ? marginLabelLeft : -marginLabelLeft - 40), (int) drawingArea.getMaxY() - marginLabelTop);
  }

  /**
   * With right the baseline sits marginLabelTop above the line; otherwise the text hangs below it
   * by that margin plus one font height.
   */
  private void drawHorizontalLabel(Graphics2D g, String text, int y, boolean right) {
    int adjust = right ? -marginLabelTop : marginLabelTop + g.getFontMetrics().getHeight();
    g.drawString(text, (int) drawingArea.getMinX() + marginLabelLeft, y + adjust);
  }

  /**
   * Fixes the margins at 25 px below and 40 px left, and passes on only those the axis type needs.
   */
  protected void initDrawingArea() {
    bottomMargin = 25;
    leftMargin = 40;
    switch (type) {
    case BOTH_AXIS:
      initDrawingArea(leftMargin, 0, 0, bottomMargin);
      break;
    case X_AXIS:
      initDrawingArea(0, 0, 0, bottomMargin);
      break;
    case Y_AXIS:
      initDrawingArea(leftMargin, 0, 0, 0);
      break;
    }
  }

  /*
   * getter
   */

  public Visualization.Orientation getOrientation() {
    return orientation;
  }

  /**
   * Returns the own scale for a left-right drawable, otherwise the partner's if that one is
   * left-right; null suppresses the vertical lines.
   */
  protected ScaleData getXScale() {
    if (Visualization.Orientation.LEFT_RIGHT.equals(orientation)) {
      return scale;
    } else {
      if (otherDrawable != null) {
        if (Visualization.Orientation.LEFT_RIGHT.equals(otherDrawable.getOrientation())) {
          return otherDrawable.scale;
        }
      }
    }
    return null;
  }

  /**
   * Mirrors getXScale for the bottom-top scale; null suppresses the horizontal lines.
   */
  protected ScaleData getYScale() {
    if (Visualization.Orientation.BOTTOM_TOP.equals(orientation)) {
      return scale;
    } else {
      if (otherDrawable != null) {
        if (Visualization.Orientation.BOTTOM_TOP.equals(otherDrawable.getOrientation())) {
          return otherDrawable.scale;
        }
      }
    }
    return null;
  }

}
