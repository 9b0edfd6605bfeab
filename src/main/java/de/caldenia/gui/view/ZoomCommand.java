/*
 * Runs one zoom change on a Graph2DView in three calls made in order: startExecute, then one
 * execute method, then endExecute. The execute methods store the zoom and center they end with.
 * endExecute pads the world rectangle around the graph, refreshes the zoom box and views, and
 * hands the zoomer's view back.
 */
package de.caldenia.gui.view;

import de.caldenia.util.Lang;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import org.calderio.graphml.P.Graph2DView;

/**
 * just a command. remembers the old values and has execute methods.
 */
public class ZoomCommand {
	// old values
	Graph2DView view;
	Graph2DView savedView;
	// new values
	double newZoom;
	Point2D oldCenter;
	Point2D newCenter;

	boolean fitContent;
	private static final int MARGIN = 50;
	private final Zoomer zoomer;

	/**
	 * @param zoomer can be null !!
	 * 
	 */
	public ZoomCommand(Zoomer zoomer, Graph2DView view, boolean fitContent) {
		this.zoomer = zoomer;
		this.view = view;
		this.fitContent = fitContent;
	}

	private void updateZoomBox(double newZoom) {
		if (zoomer == null)
			return;
		if (!zoomer.view.equals(view))
			return;
		zoomer.updateZoom();
	}

	/**
	 * Pads the graph bounds by MARGIN on each side: a box at (0,0) sized 100x80 becomes (-50,-50)
	 * sized 200x180.
	 */
	private void adjustWorldRect() {
		Rectangle boundingBox = view.getGraph2D().getBoundingBox();
		view.setWorldRect(
			boundingBox.x - MARGIN, boundingBox.y - MARGIN,
			boundingBox.width + 2 * MARGIN, boundingBox.height + 2 * MARGIN);
	}

	public void startExecute() {
		if (zoomer != null) {
			zoomer.setActiveView(view);
			savedView = zoomer.getGraph2DView();
		}
		// executeZoom(double) copies this into newCenter, so startExecute must run first.
		oldCenter = view.getCenter();
	}

	public void endExecute() {
		adjustWorldRect();
		updateZoomBox(newZoom);
		view.getGraph2D().updateViews();
		if (zoomer != null) {
			zoomer.setActiveView(savedView);
		}
	}

	public void executeFitContent() {
		double margin = MARGIN;
		
		//get graph area boundingbox
		Rectangle r = new Rectangle(view.getGraph2D().getBoundingBox());
		
		//update area to include all background objects
		for (BackgroundDrawable backgroundObject : (Collection<BackgroundDrawable>) view.getBackgroundDrawables()) {
			Rectangle2D.union(backgroundObject.getLinesArea(), r, r);
		}
		
		view.fitRect(r.getMinX() - margin, r.getMinY() - margin, r.getWidth() + 2 * margin, r.getHeight() + 2 * margin);

		newZoom = view.getZoom();
		newCenter = view.getCenter();
	}

	void executeZoom(double newZoom) {
		newCenter = oldCenter;
		this.newZoom = newZoom;
		view.setZoom(this.newZoom);
	}

	/**
	 * Keeps the world point under pixel (x,y) fixed: after centering on it and zooming, the pixel
	 * maps elsewhere, and the center shifts by the difference. With world X 100 before and 110
	 * after, the center becomes 100 + 100 - 110 = 90.
	 */
	void executeZoom(double newZoom, int x, int y) {
		double oldWorldX = view.toWorldCoordX(x);
		double oldWorldY = view.toWorldCoordY(y);

		view.setCenter(oldWorldX, oldWorldY);
		view.setZoom(newZoom);

		double newWorldX = view.toWorldCoordX(x);
		double newWorldY = view.toWorldCoordY(y);
		view.setCenter(
			oldWorldX + oldWorldX - newWorldX, 
			oldWorldY + oldWorldY - newWorldY);

		newCenter = view.getCenter();
		this.newZoom = view.getZoom();
	}

	void executeZoomToArea(double x, double y, double width, double height) {
		view.fitRect(x, y, width, height);

		newCenter = view.getCenter();
		this.newZoom = view.getZoom();
	}

	@Override
	public String toString() {
		// Only fit-content commands show a percentage, e.g. newZoom 0.75 gives 75%.
		if (fitContent)
			return Lang.getString("status.zoomTo") + " " + 
				(int) (100 * newZoom) + "%";
		return Lang.getString("status.zoom");
	}
}
