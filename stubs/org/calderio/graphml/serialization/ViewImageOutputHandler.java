// Stand-in for the missing graph library: writes the content of a graph view as a raster image,
// written from its callers.
package org.calderio.graphml.serialization;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import org.calderio.graphml.P.Graph2DView;

public abstract class ViewImageOutputHandler {

	private boolean antialiasing = true;

	/** Switches antialiased painting on or off. */
	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	/** Paints the view at its size into an image and writes it to the stream. */
	public void write(Graph2DView view, OutputStream out) throws IOException {
		Component c = view;
		int w = Math.max(1, c.getWidth());
		int h = Math.max(1, c.getHeight());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			Object hint = antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			view.paintVisibleContent(g);
		} finally {
			g.dispose();
		}
		writeImage(image, out);
		out.flush();
	}

	protected abstract void writeImage(BufferedImage image, OutputStream out) throws IOException;
}
