/*
 * Paints an edge with a cyclic gradient that runs from the current colour at the source node's
 * centre to a nearly transparent copy halfway along, then back to full colour at the target. A
 * setup routine registers this painter in a realizer configuration and gives every edge of the
 * active network a realizer of that configuration.
 */
package de.caldenia.temporary.drawing;

import de.caldenia.base.Mediator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Map;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgePainter;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer.Painter;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

public class GradientEdgePainter extends GenericEdgePainter {

	@Override
	protected void renderPath(EdgeRealizer realizer, Graphics2D g, GeneralPath orig_path, boolean close) {
		Color c = g.getColor();

		Edge edge = realizer.getEdge();
		Node sourceNode = edge.source();
		Node targetNode = edge.target();
		Graph2D graph = (Graph2D) sourceNode.getGraph();
		Point p1 = graph.getCenter(sourceNode);
		Point p2 = graph.getCenter(targetNode);

		// A value of 0.5 puts the faded point exactly halfway between the two node centres.
		double edgeMidPointAlpha = 0.5d;

		// calulate midpoint of edge
		double x = p1.getX() + (edgeMidPointAlpha * (p2.getX() - p1.getX()));
		double y = p1.getY() + (edgeMidPointAlpha * (p2.getY() - p1.getY()));

		Color actual = new Color(c.getRed(), c.getGreen(), c.getBlue());
		// An alpha of 20 out of 255 makes the middle almost invisible, while the copy called
		// actual is always fully opaque.
		Color fade = new Color(c.getRed(), c.getGreen(), c.getBlue(), 20);

		GradientPaint gp = new GradientPaint((float) p1.getX(), (float) p1.getY(), actual, (float) x,
				(float) y, fade, true);

		g.setPaint(gp);
		g.draw(orig_path);

		// setPaint replaced the colour, so restoring it keeps later drawing on this Graphics2D in
		// the original colour.
		g.setColor(c);
	}

	public static void main() {
		GenericEdgeRealizer.Factory factory = GenericEdgeRealizer.getFactory();
		Map map = factory.createDefaultConfiguration();

		// Only the painter entry changes; the rest of the default configuration is kept.
		map.put(Painter.class, new GradientEdgePainter());
		factory.addConfiguration("type1", map);

		GenericEdgeRealizer nr = new GenericEdgeRealizer();
		nr.setConfiguration("type1");

		Graph2D graph = Mediator.getInstance().getActiveNetwork().getGraph2D();

		for (Edge edge : graph.getEdgeArray()) {
			// Each edge gets a new realizer built from the template, which carries the "type1"
			// configuration.
			graph.setRealizer(edge, new GenericEdgeRealizer(nr));
		}
	}
}
