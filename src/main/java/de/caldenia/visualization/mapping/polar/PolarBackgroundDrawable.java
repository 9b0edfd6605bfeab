package de.caldenia.visualization.mapping.polar;

import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Draws background lines of a polar coordinate system, e.g. circle segments and
 * labels.
 */
public class PolarBackgroundDrawable extends BackgroundDrawable {

	// center of the polar coordinates
	private final Point2D.Double centerPoint;

	// amount of regular levels
	private final int regularLevels;

	// length of the longest vector
	private final double length;

	// if regular levels are displayed
	private final boolean regular;

	// if node levels are displayed
	private final boolean node;

	// amount of node levels
	private final int nodeLevels;

	// distances of the nodes to the center
	private final ArrayList<Integer> nodeValues;

	/**
	 * @see de.caldenia.visualization.mapping.BackgroundDrawable#BackgroundDrawable(String,
	 *      Rectangle)
	 */
	public PolarBackgroundDrawable(String title, Rectangle drawing,
			Point2D.Double centerPoint, boolean regular, int regularLevels,
			boolean node, int nodeLevels, ArrayList<Integer> nodeValues, double maxLength) {
		super(title, drawing);
		this.centerPoint = centerPoint;
		this.regular = regular;
		this.regularLevels = regularLevels;
		this.node = node;
		this.nodeLevels = nodeLevels;
		this.nodeValues = nodeValues;
		// Sorts the caller's list in place. paint relies on this ascending order when it picks the
		// values for node levels.
		Collections.sort(nodeValues);
		this.length = maxLength;

	}

	/**
	 * @see BackgroundDrawable#paint(Graphics2D)
	 */
	@Override
	public void paint(Graphics2D g) {
		// asign default values to all drawing attributes
		initColors();
		initStrokes();

		// get user configuration
		boolean showLabel = ConfigurationManager.getConfig().getBoolean("general.paintScaleValues", true);
		
		// draw levels
		g.setColor(lineColor);
		int fontHeight = showLabel ? g.getFontMetrics().getHeight()	: 0;
		int minorMargin = showLabel ? 15	: 0;
		
		// regular levels
		if (regular) {
			g.setStroke(solid);
			// the stepwidth of the levels
			int stepWidth = (int) (length / regularLevels);
			// draw regularLevels circles
			for (int levelNr = 0; levelNr < regularLevels+1; levelNr++) {
				int radius = levelNr * stepWidth;
				// draw a circle around the center point
				g.drawOval((int) (centerPoint.x - radius), (int) (centerPoint.y
						- radius), 2 * radius, 2 * radius);
				if (showLabel){
				// The label is the level number formatted as a double, e.g. "2.0", drawn below the
				// bottom of its circle.
				g.drawString(Double.toString(levelNr), (int) (centerPoint.x
						- minorMargin), (int) (centerPoint.y + radius + fontHeight + marginLabelTop));
				}
			}
		}
		// node Values
		if (node && nodeLevels != 0) {
			g.setStroke(dashed);
			// the first nodeValue and the amount of lower nodes
			int lowerNodeValues = nodeValues.size() % nodeLevels;
			// used to assign right nodeValues to levels
			int nodeValueStepWidth = nodeValues.size() / nodeLevels;
			// draw nodeLevels circles for literal node values
			for (int levelNr = 0; levelNr < nodeLevels; levelNr++) {
				int currentLevelValue = nodeValues.get(levelNr * nodeValueStepWidth
						+ lowerNodeValues);
				// draw a circle around the center point
				g.drawOval((int) (centerPoint.x - currentLevelValue),
						(int) (centerPoint.y - currentLevelValue), 2
								* currentLevelValue, 2 * currentLevelValue);
				if (showLabel){
				// The label is the list index of the chosen value, not its distance, drawn just
				// inside the top of the circle.
				g.drawString(Double.toString(levelNr * nodeValueStepWidth
						+ lowerNodeValues), (int) (centerPoint.x - minorMargin),
						(int) (centerPoint.y - currentLevelValue + fontHeight + marginLabelTop));
				}
			}
		}
	}
}
