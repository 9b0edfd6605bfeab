package de.caldenia.visualization.layout;

import de.caldenia.base.Mediator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import org.calderio.graphml.P.Drawable;
import org.calderio.graphml.P.Graph2D;

/**
 * Drawable that draws concentric circles around a center point.
 * There are three attributes for this object: The center of the circles, the distance between
 * the circles and the number of circles drawn.
 */
class CircleDrawable implements Drawable {
	private final Mediator mediator;
	private final double centerX;
	private final double centerY;
	private final double dist;
	private final int levelCount;

	/**
	 * Constructor for the class circleDrawable
	 *
	 * @param mediator
	 *            mediator providing the active network
	 * @param centerX
	 *            x coordinate of the center of the circles
	 * @param centerY
	 *            y coordinate of the center of the circles
	 * @param dist
	 * 			  distance between the circles
	 * @param levelCount
	 *            number of circles drawn
	 */
	public CircleDrawable(Mediator mediator, double centerX, double centerY, double dist, int levelCount) {
		this.mediator = mediator;
		this.centerX = centerX;
		this.centerY = centerY;
		this.dist = dist;
		this.levelCount = levelCount;
	}

	/**
	 * Returns the active network's bounding box at call time, not the extent of the circles.
	 */
	@Override
	public Rectangle getBounds() {
		Graph2D g2d = mediator.getActiveNetwork().getGraph2D();
		return g2d.getBoundingBox();
	}

	@Override
	public void paint(Graphics2D g2d) {
		g2d.setColor(Color.BLUE);
		// paint one circle per level

		for(int i = 1; i <= levelCount; i++){
			// Circle i has diameter i * dist around the same centre. For example, dist 100 and 3
			// levels give diameters 100, 200 and 300. A levelCount of 0 or less draws nothing.
			double scaledSize = i * dist;

			g2d.drawOval(Math.round((float) (centerX - scaledSize / 2)), Math.round((float) (centerY - scaledSize / 2)), (int) scaledSize,
					(int) scaledSize);
		}
	}
}
