// Stand-in for the missing graph library: fits an export view to the graph (margin, size from the
// scale or from a given width or height), written from its callers.
package org.calderio.graphml.serialization;

import java.awt.Rectangle;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class ExportViewFitter {

	/** Clip type: the graph's bounding box (plus margin). */
	public static final byte CLIP_GRAPH = 0;
	/** Size mode: the graph's size times the scale. */
	public static final byte USE_ORIGINAL_SIZE = 0;
	/** Size mode: the given width, the height follows. */
	public static final byte USE_CUSTOM_WIDTH = 1;
	/** Size mode: the given height, the width follows. */
	public static final byte USE_CUSTOM_HEIGHT = 2;

	private Graph2D graph;
	private Graph2DView view;
	private int margin;
	private byte sizeMode = USE_ORIGINAL_SIZE;
	private byte clipType = CLIP_GRAPH;
	private int width;
	private int height;
	private double scale = 1;

	public void setGraph(Graph2D graph) {
		this.graph = graph;
	}

	public void setView(Graph2DView view) {
		this.view = view;
	}

	/** Margin around the graph, in view pixels before scaling. */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setClipType(byte clipType) {
		this.clipType = clipType;
	}

	public void setSizeMode(byte sizeMode) {
		this.sizeMode = sizeMode;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Scales the export view to the configured size. The world area is the one the view shows now
	 * (callers fit it to the graph plus margin first); a view without a size shows the graph's
	 * bounding box plus the margin. Zoom, view point and size are then set so that this area
	 * fills the view at the scale, the given width or the given height.
	 */
	public void fitView(Graph2DView target) {
		java.awt.Component c = target;
		double x;
		double y;
		double w;
		double h;
		if (c.getWidth() > 0 && c.getHeight() > 0) {
			java.awt.geom.Point2D vp = target.getViewPoint2D();
			x = vp.getX();
			y = vp.getY();
			w = c.getWidth() / target.getZoom();
			h = c.getHeight() / target.getZoom();
		} else {
			Graph2D g = graph != null ? graph : target.getGraph2D();
			Rectangle box = g == null ? null : g.getBoundingBox();
			if (box == null) {
				return;
			}
			x = box.x - margin;
			y = box.y - margin;
			w = box.width + 2.0 * margin;
			h = box.height + 2.0 * margin;
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		double zoom = scale > 0 ? scale : 1;
		if (sizeMode == USE_CUSTOM_WIDTH && width > 0) {
			zoom = width / w;
		} else if (sizeMode == USE_CUSTOM_HEIGHT && height > 0) {
			zoom = height / h;
		}
		target.setSize((int) Math.ceil(w * zoom), (int) Math.ceil(h * zoom));
		target.setZoom(zoom);
		target.setViewPoint(x, y);
	}
}
