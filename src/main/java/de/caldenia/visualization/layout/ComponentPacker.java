package de.caldenia.visualization.layout;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

/**
 * This class translates connected components so that they are arranged in a
 * tabular manner
 */
public final class ComponentPacker {

  // offset between bounding boxes
  private final double m_xOffset;
  private final double m_yOffset;

  /**
   * Choose between rectangular and square bounding boxes
   */
  public enum BOUNDING_BOX_STYLE {
    RECTANGLE, SQUARE
  }

  /**
   * Create a new packer with an x and y offset of 10.0px
   */
  public ComponentPacker() {
    this(10.0, 10.0);
  }

  /**
   * Create a new packer with an x and y offset. The offset specifies additional
   * space between the bounding boxes.
   */
  public ComponentPacker(double xOffset, double yOffset) {
    m_xOffset = xOffset;
    m_yOffset = yOffset;
  }

  /**
   * Pack all nodes in every component
   */
  public void doLayout(LayoutGraph mainGraph, BOUNDING_BOX_STYLE boxStyle) {
    doLayout(mainGraph, boxStyle, GraphConnectivity.connectedComponents(mainGraph));
  }

  /**
   * Pack the components of the mainGraph
   */
  public void doLayout(LayoutGraph mainGraph, BOUNDING_BOX_STYLE boxStyle, NodeList[] comps) {
    // With zero or one component there is nothing to arrange. This also keeps calcPacking from
    // reading boxes[0] of an empty array.
    if (comps.length <= 1) {
      return;
    }
    // collect boxes
    BoundingBox[] boxes = getBoundingBox(mainGraph, boxStyle, comps);

    doLayout(mainGraph, comps, boxes);

  }

  /**
   * For every graph component there should be a bounding box in the
   * <b>boxes</b> array. The element of index i in <b>comps</b> should belong
   * to the box of index i.
   * 
   * Thereby we do not have to worry about whether the list <b>comps</b> is
   * sorted in a certain way, as we would after sorting the <b>boxes</b> list
   */
  public Rectangle doLayout(LayoutGraph g, NodeList[] comps, BoundingBox[] boxes) {
    // Sorting reorders the caller's boxes array in place. Each box keeps m_compIndex, so the link
    // to comps survives and comps itself never has to be sorted.
    sortBoxes(boxes);

    LinkedList<Row> packing = calcPacking(boxes);

    double xPos, yPos, xShift, yShift;
    xPos = yPos = 0.0;
    double maxWidth = 0.0;
    // iterate over rows
    for (Row row : packing) {
      maxWidth = Math.max(maxWidth, row.width());
      // iterate over a row's components
      xPos = 0.0;
      for (BoundingBox b : row.getBoxes()) {
        // Subtracting the shift moves the box's top-left corner to (xPos, yPos). A box with m_minX
        // 50 at xPos 0 gives xShift 50, so a node at x 60 lands at 10.
        xShift = b.m_minX - xPos;
        yShift = b.m_minY - yPos;
        NodeCursor nl = comps[b.m_compIndex].nodes();
        while (nl.ok()) {
          Point p = g.getCenter(nl.node());
          g.setCenter(nl.node(), new Point(p.x - xShift, p.y - yShift));
          nl.next();
        }
        // The next box starts after this one plus the horizontal gap.
        xPos += b.width() + m_xOffset;
      }
      yPos += row.height() + m_yOffset;
    }
    int xSize = (int) Math.ceil(maxWidth);
    // yPos carries one trailing m_yOffset after the last row, which is removed here. Rows of
    // height 40 and 20 with offset 10 give yPos 80 and a height of 70. Rounding up keeps the
    // integer Rectangle from being smaller than the packing.
    int ySize = (int) Math.ceil(yPos - m_yOffset);
    return new Rectangle(xSize, ySize);
  }

  /**
   * Sorts by descending height, then descending width. In this order every later box is at most as
   * tall as any existing row, so joining a row in calcPacking never raises the total height.
   */
  private void sortBoxes(BoundingBox[] boxes) {
    Arrays.sort(boxes, new Comparator<BoundingBox>() {
      @Override
      public int compare(BoundingBox arg0, BoundingBox arg1) {
        // sort by descending height, then by descending width
        if (arg0.height() < arg1.height()) {
          return 1;
        } else if (arg0.height() > arg1.height()) {
          return -1;
        } else if (arg0.width() < arg1.width()) {
          return 1;
        } else if (arg0.width() > arg1.width()) {
          return -1;
        }
        return 0;
      }
    });
  }

  /**
   * Greedy packing. Each box, in array order, either opens a new row or joins the existing row
   * that gives the lowest calcArea of the new total size. The array must be non-empty, and
   * boxes[0] always starts the first row.
   */
  public LinkedList<Row> calcPacking(BoundingBox[] boxes) {
    LinkedList<Row> packing = new LinkedList<Row>();
    Row best_row;
    double area;
    double current_height;
    double current_width;
    double minH, minW;
    // first element
    packing.add(new Row(boxes[0]));
    // calc height and width of the first row, as we need them later on
    current_width = boxes[0].width();
    current_height = boxes[0].height();

    // the other elements
    for (int i = 1; i < boxes.length; i++) {
      // this elements dimensions
      BoundingBox cBox = boxes[i];
      best_row = null;
      // initialize area with the value for putting the box into a new row
      area = calcArea(current_height + cBox.height() + m_yOffset, Math.max(current_width, cBox.width()));

      for (Row cRow : packing) {
        // the hypothetical width and height of the packing with the current
        // box added to the current row
        minW = Math.max(current_width, cRow.width() + cBox.width() + m_xOffset);
        // The total height grows only when the box is taller than the row.
        minH = current_height + Math.max(0.0, cBox.height() - cRow.height());

        // if this packing would be smaller, choose this row to put the box into
        if (calcArea(minW, minH) < area) {
          best_row = cRow;
          area = calcArea(minW, minH);
        }
      }

      // if we could not find a suitable row, we create a new one
      if (best_row == null) {
        current_height += cBox.height() + m_yOffset;
        current_width = Math.max(current_width, cBox.width());
        packing.addLast(new Row(cBox));

      } else {
        // otherwise we add the box to the best row
        current_height += Math.max(0.0, cBox.height() - best_row.height());
        best_row.addBox(cBox);
        current_width = Math.max(current_width, best_row.width());
      }
    }
    return packing;
  }

  /**
   * Accesses the mainGraph to find the bounding boxes of each component. One
   * can choose between square and rectangular boxes
   */
  private BoundingBox[] getBoundingBox(LayoutGraph mainGraph, BOUNDING_BOX_STYLE boxStyle, NodeList[] comps) {
    BoundingBox[] boxes = new BoundingBox[comps.length];
    for (int i = 0; i < comps.length; i++) {
      boxes[i] = new BoundingBox(i, comps[i], mainGraph, boxStyle);
    }
    return boxes;
  }

  // quite arbitrary as a measure for the quality of the current packing
  private double calcArea(double h, double w) {
    // This is a sum of squared sides rather than an area, so squarer packings win: 100 by 100
    // scores 20000, while 200 by 50 scores 42500. It is symmetric, so the argument order does not
    // matter.
    return w * w + h * h;
  }

  // class to collect the required information of bounding boxes
  public final class BoundingBox {
    /**
     * Index into the comps array passed to doLayout, not into the sorted boxes.
     */
    private final int m_compIndex;
    private double m_minX, m_minY, m_maxX, m_maxY;

    @Override
    public String toString() {
      // Only the height is printed.
      return height() + "";
    }

    private BoundingBox(int compIndex) {
      m_compIndex = compIndex;
      // Infinite start values let the first node set every bound. A component without nodes keeps
      // them, giving a width and height of negative infinity.
      m_minX = Double.POSITIVE_INFINITY;
      m_minY = Double.POSITIVE_INFINITY;
      m_maxX = Double.NEGATIVE_INFINITY;
      m_maxY = Double.NEGATIVE_INFINITY;
    }

    public BoundingBox(int compIndex, NodeList comp, LayoutGraph g, BOUNDING_BOX_STYLE boxStyle) {
      this(compIndex);
      calcBox(comp, g, boxStyle);
    }

    /**
     * A square of side 2 * length centred on the origin.
     */
    public BoundingBox(int compIndex, double length) {
      this(compIndex);
      m_minX = -length;
      m_minY = -length;
      m_maxX = length;
      m_maxY = length;
    }

    // here is the actual calculation taking place
    // for every component we need to loop through every node and accumulate
    // this information
    private void calcBox(NodeList comp, LayoutGraph g, BOUNDING_BOX_STYLE boxStyle) {
      NodeCursor nl = comp.nodes();
      while (nl.ok()) {
        Point nodePos = g.getCenter(nl.node());
        // The bounds cover each node's full extent: its centre plus or minus half its width and
        // height.
        double nodeHeight = g.getHeight(nl.node()) / 2d;
        double nodeWidth = g.getWidth(nl.node()) / 2d;
        m_minX = Math.min(m_minX, nodePos.x - nodeWidth);
        m_maxX = Math.max(m_maxX, nodePos.x + nodeWidth);
        m_minY = Math.min(m_minY, nodePos.y - nodeHeight);
        m_maxY = Math.max(m_maxY, nodePos.y + nodeHeight);
        nl.next();
      }
      // fixing bound to create squares
      if (boxStyle == BOUNDING_BOX_STYLE.SQUARE) {
        double w = m_maxX - m_minX;
        double h = m_maxY - m_minY;
        // Pads the shorter side equally on both ends so the centre stays put. Width 40 and height
        // 100 widen each side by 30.
        if (w < h) {
          m_minX -= (h - w) / 2d;
          m_maxX += (h - w) / 2d;
        } else {
          m_minY -= (w - h) / 2d;
          m_maxY += (w - h) / 2d;
        }
      }
    }

    private double width() {
      return m_maxX - m_minX;
    }

    private double height() {
      return m_maxY - m_minY;
    }
  }

  /**
   * Inner class so that width() can read m_xOffset.
   */
  private class Row {
    private final LinkedList<BoundingBox> m_boxes = new LinkedList<BoundingBox>();
    /**
     * m_width sums the box widths without gaps, and m_height is the tallest box.
     */
    private double m_width, m_height;

    private Row(BoundingBox b) {
      m_boxes.addLast(b);
      m_width = b.width();
      m_height = b.height();

    }

    private void addBox(BoundingBox b) {
      m_boxes.addLast(b);
      m_width += b.width();
      m_height = Math.max(m_height, b.height());
    }

    private double width() {
      // Adds the n - 1 gaps between boxes. Widths 10, 20 and 30 with an offset of 10 give 80.
      return m_width + (m_boxes.size() - 1) * m_xOffset;
    }

    private double height() {
      return m_height;
    }

    /**
     * Returns the live list, not a copy.
     */
    private LinkedList<BoundingBox> getBoxes() {
      return m_boxes;
    }
  }
}
