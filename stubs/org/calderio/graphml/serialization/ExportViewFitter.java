// Stand-in for the missing graph library: fits an export view to the graph (margin, size from the
// scale or from a given width or height), written from its callers.
package org.calderio.graphml.serialization;

import java.awt.Rectangle;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class ExportViewFitter {

	/** Clip type: the graph's bounding box (plus margin). */
	public static final byte b = 0;
	/** Size mode: the graph's size times the scale. */
	public static final byte c = 0;
	/** Size mode: the given width, the height follows. */
	public static final byte d_3 = 1;
	/** Size mode: the given height, the width follows. */
	public static final byte e = 2;

	private Graph2D graph;
	private Graph2DView view;
	private int margin;
	private byte sizeMode = c;
	private byte clipType = b;
	private int width;
	private int height;
	private double scale = 1;

	public void a(Graph2D graph) {
		this.graph = graph;
	}

	public void b(Graph2DView view) {
		this.view = view;
	}

	/** Margin around the graph, in view pixels before scaling. */
	public void a(int margin) {
		this.margin = margin;
	}

	public void a(double scale) {
		this.scale = scale;
	}

	public void a(byte clipType) {
		this.clipType = clipType;
	}

	public void b(byte sizeMode) {
		this.sizeMode = sizeMode;
	}

	public void b(int width) {
		this.width = width;
	}

	public void c(int height) {
		this.height = height;
	}

	/**
	 * Scales the export view to the configured size. The world area is the one the view shows now
	 * (callers fit it to the graph plus margin first); a view without a size shows the graph's
	 * bounding box plus the margin. Zoom, view point and size are then set so that this area
	 * fills the view at the scale, the given width or the given height.
	 */
	public void a(Graph2DView target) {
		java.awt.Component c = target;
		double x;
		double y;
		double w;
		double h;
		if (c.getWidth() > 0 && c.getHeight() > 0) {
			java.awt.geom.Point2D vp = target.F();
			x = vp.getX();
			y = vp.getY();
			w = c.getWidth() / target.getZoom();
			h = c.getHeight() / target.getZoom();
		} else {
			Graph2D g = graph != null ? graph : target.B();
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
		if (sizeMode == d_3 && width > 0) {
			zoom = width / w;
		} else if (sizeMode == e && height > 0) {
			zoom = height / h;
		}
		target.setSize((int) Math.ceil(w * zoom), (int) Math.ceil(h * zoom));
		target.setZoom(zoom);
		target.b(x, y);
	}
}
