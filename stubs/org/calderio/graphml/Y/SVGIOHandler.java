// Stand-in for the missing graph library: writes a graph as an SVG document (through batik's
// SVGGraphics2D and an SVG renderer whose hooks see each node's and edge's element), written from
// its callers.
package org.calderio.graphml.Y;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.calderio.graphml.serialization.IOHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class SVGIOHandler extends IOHandler {

	public static final String SVG_NS = "http://www.w3.org/2000/svg";
	/** Margin around the graph when no view gives the visible area. */
	private static final int MARGIN = 10;

	private SVGGraphRenderer renderer = new SVGGraphRenderer();
	private Graph2DView view;
	private Document document;
	private SVGGraphics2D svgGraphics;

	/** Sets the renderer that paints the graph into the SVG document. */
	public void setRenderer(SVGGraphRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Takes the visible area (zoom and view point) of the view for the next write. Without a
	 * sized view of the written graph, the graph's current view is used, and without that the
	 * graph's bounding box plus a margin.
	 */
	public void prepare(Graph2DView view) {
		this.view = view;
	}

	/** Creates and takes a view of the graph for the next write; its settings can then be changed. */
	public Graph2DView createView(Graph2D graph) {
		Graph2DView v = new Graph2DView(graph);
		prepare(v);
		return v;
	}

	public Document getDocument() {
		return document;
	}

	public SVGGraphics2D getSVGGraphics() {
		return svgGraphics;
	}

	@Override
	public String getFileFormatString() {
		return "SVG Format";
	}

	@Override
	public String getFileNameExtension() {
		return "svg";
	}

	@Override
	public boolean canRead() {
		return false;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void read(Graph2D graph, java.io.InputStream in) throws IOException {
		throw new UnsupportedOperationException("SVG files cannot be read");
	}

	@Override
	public void write(Graph2D graph, OutputStream out) throws IOException {
		document = GenericDOMImplementation.getDOMImplementation().createDocument(SVG_NS, "svg", null);
		SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
		ctx.setComment(null);
		svgGraphics = new SVGGraphics2D(ctx, false);

		double zoom = 1;
		double x;
		double y;
		int width;
		int height;
		Graph2DView shown = view;
		if (shown == null || shown.getGraph2D() != graph || ((Component) shown).getWidth() <= 0) {
			shown = graph.getCurrentView();
		}
		if (shown != null && shown.getGraph2D() == graph && ((Component) shown).getWidth() > 0) {
			zoom = shown.getZoom();
			Point2D vp = shown.getViewPoint2D();
			x = vp.getX();
			y = vp.getY();
			width = ((Component) shown).getWidth();
			height = ((Component) shown).getHeight();
		} else {
			Rectangle box = graph.getBoundingBox();
			if (box == null) {
				box = new Rectangle();
			}
			x = box.x - MARGIN;
			y = box.y - MARGIN;
			width = box.width + 2 * MARGIN;
			height = box.height + 2 * MARGIN;
		}
		svgGraphics.setSVGCanvasSize(new Dimension(width, height));
		svgGraphics.scale(zoom, zoom);
		svgGraphics.translate(-x, -y);

		renderer.setSVGIOHandler(this);
		renderer.render(graph, svgGraphics);

		Element root = document.getDocumentElement();
		svgGraphics.getRoot(root);
		writeNode(root, new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	/** Writes an element of the document (normally the root) as SVG text. */
	public void writeNode(Node node, Writer writer) throws IOException {
		try {
			svgGraphics.stream((Element) node, writer, false, false);
		} catch (SVGGraphics2DIOException ex) {
			throw new IOException(ex);
		}
		writer.flush();
	}
}
