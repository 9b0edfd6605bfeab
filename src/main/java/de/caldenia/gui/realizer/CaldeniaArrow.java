/*
 * Registers three custom arrowheads with the graph library's arrow registry, all built from the
 * one shape of built-in arrow 2 and sized from its clip and arrow lengths. Each drawable fills
 * with the colour already set on the graphics context. The hollow and dual arrows then paint a
 * white, shrunken copy over that fill. Each paint call applies its scaling to the passed context
 * and then sets the colour back to the one it found.
 */
package de.caldenia.gui.realizer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import org.calderio.graphml.P.Arrow;
import org.calderio.graphml.P.ShapeDrawable;

public class CaldeniaArrow {

	public static final String ARROW_DUAL = "DualArrow";

	public static final String ARROW_DEFAULT = "StandardArrow";

	public static final String ARROW_HOLLOW = "HollowArrow";

	// extra length added to the width of the registered arrows
	private static final double CLIPPING = 1;

	// Make sure this class is not instantiated
	private CaldeniaArrow() {
	}

	/**
	 * Registers the three custom arrows, each built from the shape of Arrow.getArrow((byte) 2). Each uses
	 * that arrow's getClipLength() value plus CLIPPING and its getArrowLength() value.
	 */
	public static void addAllCustomArrows() {
		// The hollow arrow serves as the marker for all three. Once it is registered, the method
		// returns at once, so later calls add nothing.
		if (Arrow.getArrow(ARROW_HOLLOW) != null) {
			return;
		}
		// The three drawables share this single Shape instance.
		Shape shape = Arrow.getArrow((byte) 2).getShape();
		Arrow.addCustomArrow(ARROW_DEFAULT, new StandardArrow(shape,
				Color.WHITE), Arrow.getArrow((byte) 2).getClipLength()
				+ CLIPPING, Arrow.getArrow((byte) 2).getArrowLength());
		Arrow.addCustomArrow(ARROW_HOLLOW, new HollowArrow(shape, Color.WHITE), Arrow
				.getArrow((byte) 2).getClipLength()
				+ CLIPPING, Arrow.getArrow((byte) 2).getArrowLength());
		Arrow.addCustomArrow(ARROW_DUAL, new DualArrow(shape, Color.WHITE,
				Color.BLACK), Arrow.getArrow((byte) 2).getClipLength()
				+ CLIPPING, Arrow.getArrow((byte) 2).getArrowLength());
	}

	public static class StandardArrow extends ShapeDrawable {
		private final Shape shape;

		private Color black;

		public StandardArrow(Shape shape, Color fillColor) {
			super(shape, fillColor);
			this.shape = shape;
		}

		public void paint(Graphics2D graphics2d) {
			// The arrow takes the caller's current colour, so the fill colour given to the
			// constructor does not decide how the arrow looks here.
			black = graphics2d.getColor();
			graphics2d.setColor(black);
			graphics2d.fill(shape);
		}
	}

	public static class HollowArrow extends ShapeDrawable {
		private final Shape shape;

		private final Color white;

		private Color black;

		public HollowArrow(Shape shape, Color fillColor) {
			super(shape, fillColor);
			white = fillColor;
			this.shape = shape;

		}

		public void paint(Graphics2D graphics2d) {
			black = graphics2d.getColor();

			// This cast needs the current composite to be an AlphaComposite; any other type throws
			// a ClassCastException. The saved alpha lets the outline be drawn fully opaque while
			// the inner fill keeps the caller's opacity.
			float opacity = ((AlphaComposite) graphics2d.getComposite())
					.getAlpha();

			graphics2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER));
			graphics2d.setColor(black);
			graphics2d.fill(shape);

			graphics2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, opacity));
			graphics2d.setColor(white);
			// The scale of 0.6 applies first, so the later translate of -4 moves the copy by -2.4
			// of the original units. This shrinks the copy so it sits inside the dark fill and
			// leaves a rim.
			AffineTransform transform = new AffineTransform();
			transform.scale(0.6, 0.6);
			graphics2d.transform(transform);
			graphics2d.translate(-4.0, 0.0);
			graphics2d.fill(shape);

			graphics2d.setColor(black);
		}
	}

	public static class DualArrow extends ShapeDrawable {
		private Shape shape;

		private Polygon shape2;

		private Color white;

		private Color black;

		public DualArrow(Shape shape, Color fillColor) {
			super(shape, fillColor);
		}

		public DualArrow(Shape shape, Color fillColor, Color blacky) {
			super(shape, fillColor);
			this.shape = shape;
			white = fillColor;
			black = blacky;
			// The second head is the shape's path points as a polygon. Each point is truncated to
			// int and moved 9 units left, so (-10.5, 3.2) becomes (-19, 3).
			shape2 = new Polygon();
			PathIterator pi = this.shape.getPathIterator(new AffineTransform());
			while (!pi.isDone()) {
				double[] coord = new double[2];
				int offset = 9;
				pi.currentSegment(coord);
				shape2.addPoint((int) coord[0] - offset, (int) coord[1]);
				pi.next();
			}
		}

		public void paint(Graphics2D graphics2d) {
			// Both heads are filled in the current colour. A white copy of the rear head is then
			// scaled by 0.6 and moved -10 in scaled units, which is -6 in the original units.
			black = graphics2d.getColor();
			graphics2d.setColor(black);
			graphics2d.fill(shape);
			graphics2d.fill(shape2);
			graphics2d.setColor(white);
			AffineTransform transform = new AffineTransform();
			transform.scale(0.6, 0.6);
			graphics2d.transform(transform);
			graphics2d.translate(-10.0, 0.0);
			graphics2d.fill(shape2);
			graphics2d.setColor(black);
		}
	}

}
