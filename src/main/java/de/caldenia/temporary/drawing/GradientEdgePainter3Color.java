package de.caldenia.temporary.drawing;

import de.caldenia.base.Mediator;
import de.caldenia.temporary.EdgeControlPoints;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgePainter;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

/**
 * Takes the midpoint color of a edge and creates a 3 color scheme for
 * gradients.
 */
public class GradientEdgePainter3Color extends GenericEdgePainter {

	/**
	 * Control points of the edges, used for the gradient midpoint
	 */
	private final EdgeMap edgeControlPointsMap;

	/**
	 * Should of between color be removed
	 */
	private final boolean removeMitpointColor;

	private double alpha;

	/**
	 * Flag if the edge color should be used for the gradient.
	 */
	private final boolean useEdgeColor;

	/**
	 * Constructor
	 * 
	 * @param edgeControlPointsMap
	 *            EdgeMap argument
	 * @param removeBetweenColor
	 *            boolean flag
	 * @param useEdgeColor
	 *            If the edge color should be used instead of the source and
	 *            terminal node color.
	 */
	public GradientEdgePainter3Color(EdgeMap edgeControlPointsMap, boolean removeBetweenColor, boolean useEdgeColor) {
		this.removeMitpointColor = removeBetweenColor;
		this.edgeControlPointsMap = edgeControlPointsMap;
		this.useEdgeColor = useEdgeColor;
	}

	@Override
	protected void renderPath(EdgeRealizer realizer, Graphics2D g, GeneralPath orig_path, boolean close) {
		Color c = g.getColor();

		Edge edge = realizer.getEdge();
		EdgeControlPoints ecp = (EdgeControlPoints) edgeControlPointsMap.get(edge);

		Node sourceNode = edge.source();
		Node targetNode = edge.target();

		NodeRealizer sourceNodeLayout = realizer.getSourceRealizer();
		NodeRealizer targetNodeLayout = realizer.getTargetRealizer();

		// Custom RG ---> (x & y) of 2 ends of the edge
		double x1 = realizer.getSourcePort().getAbsoluteX(sourceNodeLayout);
		double y1 = realizer.getSourcePort().getAbsoluteY(sourceNodeLayout);
		double x2 = realizer.getTargetPort().getAbsoluteX(targetNodeLayout);
		double y2 = realizer.getTargetPort().getAbsoluteY(targetNodeLayout);

		Graph2D graph = (Graph2D) sourceNode.getGraph();
		// Semi-transparent grey used where the two end colours meet.
		Color midColor = new Color(128, 128, 128, 20);

		Color sourceColor;
		Color targetColor;

		// Get the two end colors
		if (useEdgeColor) {
			Color randomColor = graph.getRealizer(edge).getLineColor();
			sourceColor = randomColor;
			targetColor = randomColor;
		} else {
			sourceColor = sourceNodeLayout.getFillColor();
			targetColor = targetNodeLayout.getFillColor();
		}

		// After the swap, the source end is painted in the target's colour and the target end in
		// the source's. With useEdgeColor both are the line colour, so nothing changes.
		Color temp = targetColor;
		targetColor = sourceColor;
		sourceColor = temp;

		//
		// calulate midpoint of edge x and y
		//
		if (!removeMitpointColor) {
			double edgeMidPointAlpha = 0.5;

			if (ecp != null) {
				// Without control points, the colour split sits halfway along the port-to-port
				// line.
				edgeMidPointAlpha = ecp.getMidPointAlpha();
			}

			double xmid = x1 + (edgeMidPointAlpha * (x2 - x1));
			double ymid = y1 + (edgeMidPointAlpha * (y2 - y1));

			// calculate midpoint normal shape path coordinates a and d

			double deltaX = x2 - x1;
			double deltaY = y2 - y1;

			// a and d lie one edge length either side of the midpoint, perpendicular to the chord.
			// Example: ports (0,0) and (100,0) with alpha 0.5 give a=(50,-100) and d=(50,100).
			double xa = xmid + deltaY;
			double ya = ymid - deltaX;

			double xd = xmid - deltaY;
			double yd = ymid + deltaX;

			// calculate the polylines path
			GeneralPath polyline1 = new GeneralPath();
			// Each triangle reaches one edge length past its port, so the two clips split the edge
			// at the line a-d and each half gets only its own gradient. In the example, polyline1
			// starts at (-100,0).
			polyline1.moveTo(x1 - deltaX, y1 - deltaY);
			polyline1.lineTo(xd, yd);
			polyline1.lineTo(xa, ya);
			polyline1.closePath();

			GeneralPath polyline2 = new GeneralPath();
			polyline2.moveTo(x2 + deltaX, y2 + deltaY);
			polyline2.lineTo(xa, ya);
			polyline2.lineTo(xd, yd);
			polyline2.closePath();

			// Gradient part 1 between source color and in between color..
			GradientPaint gp1 = new GradientPaint((float) x1, (float) y1, sourceColor, (float) xmid,
					(float) ymid, midColor, true);
			// Gradient part 2 between in between and target color..
			GradientPaint gp2 = new GradientPaint((float) xmid, (float) ymid, midColor, (float) x2,
					(float) y2, targetColor);

			// Put part 1 gradient
			g.setPaint(gp1);

			Shape oldClip = g.getClip();
			// clip the drawing to part 1 of the 2.
			g.clip(polyline1);

			// draw the edge now with gradient part 1
			g.draw(orig_path);

			// Put part 2 gradient
			g.setPaint(gp2);

			// clip the drawing to part 2 of the 2.
			g.setClip(oldClip);
			g.clip(polyline2);

			// draw the edge now with gradient part 2
			g.draw(orig_path);

			// Restoring the clip lets later drawing reach the caller's area again.
			g.setClip(oldClip);
		} else {
			// One cyclic gradient over the whole edge, without the grey middle.
			GradientPaint gp = new GradientPaint((float) x1, (float) y1, sourceColor, (float) x2,
					(float) y2, targetColor, true);

			// single gradient from source to target color
			g.setPaint(gp);
			g.draw(orig_path);
		}

		// reset color
		g.setColor(c);
	}

	/**
	 * Registers the factory's default configuration as "type1" and applies it
	 * to all edges of the active network.
	 * 
	 */
	public static void main() {
		// Find the edge realizer factory.
		GenericEdgeRealizer.Factory factory = GenericEdgeRealizer.getFactory();
		// Register the default configuration under a certain key.
		factory.addConfiguration("type1", factory.createDefaultConfiguration());

		GenericEdgeRealizer nr = new GenericEdgeRealizer();
		nr.setConfiguration("type1");

		Graph2D graph = Mediator.getInstance().getActiveNetwork().getGraph2D();

		// give every edge a realizer of this configuration
		for (Edge edge : graph.getEdgeArray()) {
			graph.setRealizer(edge, new GenericEdgeRealizer(nr));
		}
	}
}
