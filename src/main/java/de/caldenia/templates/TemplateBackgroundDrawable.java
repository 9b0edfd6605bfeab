/*
 * Paints a legend panel as a background drawable of the graph view and reports its bounds in view
 * coordinates. Both paint and getBounds map the panel's screen location through the view point and
 * zoom, and the drawable reports itself as not storable.
 */
package de.caldenia.templates;

import de.caldenia.gui.window.LegendPanel;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import org.calderio.graphml.P.Graph2DView;


public class TemplateBackgroundDrawable extends BackgroundDrawable{

	private final LegendPanel panel;
	
	public TemplateBackgroundDrawable(String uid, Rectangle coords, LegendPanel panel) {
		super(uid, coords);
		this.panel = panel;
	}
	
	@Override
	public void paint(Graphics2D g) {
		Graph2DView view = panel.getView();
		Point viewPoint = view.getViewPoint();
		int x = panel.getLocation().x;
		int y = panel.getLocation().y;
		double zoom = view.getZoom();

		AffineTransform t = g.getTransform();
		AffineTransform save = (AffineTransform) t.clone();
		// For example, view point (100,50), zoom 2 and a panel at (40,20) put the panel origin at
		// (120,60), drawn at half size.
		t.translate(viewPoint.x, viewPoint.y);
		t.scale(1d/zoom, 1d/zoom);
		t.translate(x, y);
		g.setTransform(t);
		panel.paintAll(g);
		g.setTransform(save);		
	}
	
	@Override
	public Rectangle getBounds() {
		Graph2DView view = panel.getView();
		
		Point viewPoint = panel.getView().getViewPoint();
		Point coords = panel.getLocation();
		
		Rectangle r = panel.getBounds();
		
		// This is the same mapping as in paint: the example there gives 120 and 60, and intValue
		// truncates toward zero.
		r.x = new Double(1/view.getZoom() * coords.x + viewPoint.x).intValue();
		r.y = new Double(1/view.getZoom() * coords.y + viewPoint.y).intValue();
		r.width = new Double(1/view.getZoom() * r.width ).intValue();
		r.height = new Double(1/view.getZoom() * r.height).intValue();
		
		return r;
	}

	@Override
	public boolean isStorable() {
		return false;
	}
}
