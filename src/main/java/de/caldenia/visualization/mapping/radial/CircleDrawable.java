/*
 * Paints levelCount blue concentric circles around (centerX, centerY), where circle i has diameter
 * i times dist, and reports the active network's graph bounding box as its bounds.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.base.Mediator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import org.calderio.graphml.P.Drawable;

/**
 * Draws concentric circles around a center point.
 */
class CircleDrawable implements Drawable {

	private final double centerX, centerY, dist;
	private final int levelCount;

	/**
	 * Constructs a new {@link CircleDrawable} instance.
	 */
	public CircleDrawable(final double centerX, final double centerY,
			final double dist, final int levelCount) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.dist = dist;
		this.levelCount = levelCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see M#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		return Mediator.getInstance().getActiveNetwork().getGraph2D()
				.getBoundingBox();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see M#paint(java.awt.Graphics2D)
	 */
	@Override
	public void paint(Graphics2D gc) {
		gc.setColor(Color.BLUE);
		for (int i = 1; i <= levelCount; i++) {
			// circleSize is a diameter, so with dist 10 and i 3 the oval is 30 wide with its
			// top-left corner at the center minus 15.
			double circleSize = i * dist;
			gc.drawOval(Math.round((float) (centerX - circleSize / 2)), Math
					.round((float) (centerY - circleSize / 2)), (int) circleSize,
					(int) circleSize);
		}
	}

}
