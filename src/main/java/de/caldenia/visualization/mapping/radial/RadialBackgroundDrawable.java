/*
 * Draws the concentric scale circles behind a radial layout of a prominence model. The constructor
 * takes the center from the bounds and builds ScaleData from the model's extrema, with scale
 * values and a distance for each circle. Paint turns each distance into a radius inside the lines
 * area and can label each circle with its scale value.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.util.ConfigurationManager;
import de.caldenia.visualization.mapping.BackgroundDrawable;
import de.caldenia.visualization.mapping.ProminenceModel;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The implementation of a background drawable for radial algorithms.
 * 
 * It draws circles based on the scale of the prominence model assigned to
 * this drawable.
 */
public class RadialBackgroundDrawable extends BackgroundDrawable
{
	
	protected final ScaleData scale;

	protected double maxLayerPadding;
	protected int sizeInt;
	protected Point center;

    protected ProminenceModel model;

	public RadialBackgroundDrawable(String name, Rectangle bounds, double maxLayerPadding, ProminenceModel model)
	{

        super(name, bounds);
        this.model = model;
		
		this.maxLayerPadding = maxLayerPadding;

		center = new Point((int)bounds.getCenterX(), (int)bounds.getCenterY());

		sizeInt = (int)bounds.getWidth();

		initStrokes();
		initDrawingArea(0, 0, 0, 0);
		
		// The distances are computed against the full bounds width and the model's outer and lower
		// layer margins; paint later rescales them to the lines area.
		scale = new ScaleData(model.getExtrema());

		scale.calculateScaleValues(false);
		scale.calculateDistances(bounds.getWidth(), model.getMaxLayerMargin(), model.getLowerLayerMargin(), false);
	}
	
	@Override
	public void paint(Graphics2D g2d)
	{
		initColors();

		// Read on every paint, so changing the setting takes effect at the next repaint without
		// rebuilding the drawable.
		final boolean PAINT_VALUES = ConfigurationManager.getConfig().getBoolean("general.paintScaleValues", true);

        g2d.setColor(lineColor);
		
		int textHeight = PAINT_VALUES ? g2d.getFontMetrics().getHeight() : 0;
		
		int magicVal = PAINT_VALUES ? 15 : 0; //horizontal offset of the scale labels
				
		double width = linesArea.getWidth()/2d - maxLayerPadding;

		
		for (int i = 0; i < scale.size(); i++)
		{
			// The radius is the padding plus the distance times the half-width left after padding.
			// For example, a lines area 400 wide with padding 20 gives 20 + 0.5*180 = 110 at
			// distance 0.5, so the oval's box starts 110 left of and above the center and is 220
			// square.
			int lineDiff = (int)(maxLayerPadding + (scale.getDistance(i)*width));

			g2d.setStroke(scale.getStroke(i));

			g2d.drawOval(center.x-lineDiff, center.y-lineDiff, 2*lineDiff, 2*lineDiff);
			if (PAINT_VALUES)
			{
				// The label goes below the circle's lowest point, one text height plus the top
				// label margin further down, and 15 pixels left of center.
				g2d.drawString(Double.toString(scale.getValue(i)), center.x - magicVal, 
						center.y + lineDiff + textHeight + marginLabelTop);
			}

		}
		

	}
}
