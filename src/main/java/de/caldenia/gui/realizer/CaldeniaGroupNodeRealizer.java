/*
 * A group node realizer that can carry a polygon outline as well as the usual shapes. polygon and
 * polygonFrame (the rectangle the polygon was last fitted to) are kept in step. setPolygon and
 * updatePolygonBounds set both from the polygon's bounds. boundsChanged maps the polygon from
 * polygonFrame onto the new bounds whenever the frame moves or resizes. Labels are always stored
 * as CaldeniaGroupNodeLabel. Copies made through createCopy get their own polygon rather than
 * sharing the source's.
 */
package de.caldenia.gui.realizer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;

/**
 * The program's group node realizer. Besides the shapes of a shape node realizer it can have a
 * polygon outline (shape type {@link #POLYGON}); the polygon follows the realizer when it is moved
 * or resized (e.g. when the group fits itself around its children).
 */
public class CaldeniaGroupNodeRealizer extends GroupNodeRealizer implements CaldeniaNodeRealizer {

	/** Shape type of a polygon outline. */
	public static final byte POLYGON = 11;

	/**
	 * Null until a polygon is set or copied. It always holds a copy, never the caller's instance,
	 * so outside changes cannot move it.
	 */
	private PolygonSimple polygon;
	/** The bounds the polygon was last fitted to. */
	private Rectangle2D.Double polygonFrame;

	public CaldeniaGroupNodeRealizer() {
		super();
		setLabel(new CaldeniaGroupNodeLabel());
	}

	public CaldeniaGroupNodeRealizer(NodeRealizer r) {
		super(r);
		if (r instanceof CaldeniaGroupNodeRealizer) {
			CaldeniaGroupNodeRealizer g = (CaldeniaGroupNodeRealizer) r;
			if (g.polygon != null) {
				polygon = g.polygon.copy();
				// The frame comes from the bounds the super constructor gave this realizer, not
				// from the source's polygonFrame.
				polygonFrame = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
			}
		}
	}

	/**
	 * A polygon group node whose bounds are those of the polygon.
	 */
	public CaldeniaGroupNodeRealizer(PolygonSimple polygon) {
		this();
		setPolygon(polygon, false);
	}

	@Override
	public NodeRealizer createCopy(NodeRealizer r) {
		return new CaldeniaGroupNodeRealizer(r);
	}

	/**
	 * The outline: the polygon for a polygon group node, else the outline of the shape type as a
	 * polygon.
	 */
	@Override
	public PolygonSimple getShape() {
		// The POLYGON shape type without a polygon falls through to the superclass shape, turned
		// into a polygon.
		if (getShapeType() == POLYGON && polygon != null) {
			return polygon;
		}
		return PolygonSimple.fromShape(super.getShape());
	}

	/**
	 * Makes this a polygon group node with (a copy of) the polygon as outline; the bounds become
	 * the polygon's. autoResize switches fitting the group around its children on or off.
	 */
	public void setPolygon(PolygonSimple p, boolean autoResize) {
		polygon = p.copy();
		Rectangle2D b = polygon.getBounds2D();
		// polygonFrame is set before setFrame. If setFrame leads to boundsChanged, the frame then
		// already equals the new bounds and the polygon is left untouched.
		polygonFrame = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		setShapeType(POLYGON);
		setFrame(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		setAutoBoundsEnabled(autoResize);
	}

	/**
	 * As setPolygon(PolygonSimple, boolean), with the vertices given as "x1,y1 x2,y2 ..." (the form
	 * of getPolygonString).
	 */
	public void setPolygon(String points, boolean autoResize) {
		// The string is split on whitespace and each pair on a comma. For example, "0,0 10,0 5,8"
		// gives three vertices. A pair without a comma throws ArrayIndexOutOfBoundsException, and
		// a non-number throws NumberFormatException.
		String[] pairs = points.trim().split("\\s+");
		PolygonSimple p = new PolygonSimple(pairs.length);
		for (String pair : pairs) {
			String[] xy = pair.split(",");
			p.add(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
		}
		setPolygon(p, autoResize);
	}

	/**
	 * The vertices of the outline as "x1,y1 x2,y2 ...".
	 */
	public String getPolygonString() {
		StringBuilder b = new StringBuilder();
		for (Point2D pt : getShape().getPoint2D()) {
			if (b.length() > 0) {
				b.append(' ');
			}
			// Locale.ENGLISH keeps a dot as the decimal sign, so the comma only separates x from y
			// and setPolygon(String, boolean) can read the string back.
			b.append(String.format(Locale.ENGLISH, "%s,%s", pt.getX(), pt.getY()));
		}
		return b.toString();
	}

	/**
	 * Sets the bounds to those of the polygon (after the polygon was changed as a whole).
	 */
	public void updatePolygonBounds() {
		// Group nodes without a polygon keep their bounds.
		if (polygon == null) {
			return;
		}
		Rectangle2D b = polygon.getBounds2D();
		polygonFrame = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
		setFrame(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	/**
	 * Moves and scales the polygon with the bounds.
	 */
	@Override
	public void boundsChanged() {
		super.boundsChanged();
		if (polygon != null && polygonFrame != null) {
			Rectangle2D.Double now = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
			// Nothing happens when the bounds are unchanged. For example, going from frame
			// 0,0,10,10 to 5,5,20,10 maps vertex 10,10 to 25,15: x is scaled by 2 and shifted by
			// 5, and y is only shifted by 5.
			if (!now.equals(polygonFrame)) {
				polygon.transform(polygonFrame, now);
				polygonFrame = now;
			}
		}
	}

	/**
	 * Labels are always stored as CaldeniaGroupNodeLabel; other labels are copied into one.
	 */
	@Override
	public void setLabel(NodeLabel lab) {
		// Any other label type is copied into a new CaldeniaGroupNodeLabel, so the label passed in
		// is not stored.
		if (lab instanceof CaldeniaGroupNodeLabel) {
			super.setLabel(lab);
		} else {
			CaldeniaGroupNodeLabel l = new CaldeniaGroupNodeLabel();
			l.adoptValues(lab);
			super.setLabel(l);
		}
	}

	@Override
	public NodeLabel createNodeLabel() {
		return new CaldeniaGroupNodeLabel();
	}

}
