/*
 * Computes control points for every edge at each node, one bundle at a time, and stores them in an
 * edge map that the painter keeps. It then registers a named realizer configuration and swaps the
 * realizer of every edge inside one pre/post event bracket. Nodes are handled in descending
 * degree. An edge gets its source-side data from the bundle at its source node and its target-side
 * data from the bundle at its target. One shared minimum lane width applies to all routed edges.
 */
package de.caldenia.temporary;

import de.caldenia.base.Mediator;
import de.caldenia.temporary.drawing.BezierPathCalculator;
import de.caldenia.temporary.drawing.GradientEdgePainter3Color;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer.Painter;
import org.calderio.graphml.P.GenericEdgeRealizer.PathCalculator;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Bundles the edges leaving a node in the same direction: the edges around every node are cut
 * into bundles at their largest gaps (and, with a hub threshold, into the edges near the node
 * and the others); the edges of a bundle run side by side along the trunk towards the bundle's
 * centroid and branch off at the branching angle. The edges are drawn along their control
 * points (as Bezier curves if asked for) in the colors of their end nodes or their own color,
 * meeting at the shifted midpoint.
 */
public class SameNodeEdgeBundling extends AbstractEdgeBundling {

	/**
	 * Name under which the painter and path calculator are registered, and by which each new
	 * realizer looks up its configuration.
	 */
	private static final String CONFIGURATION = "same node edge bundling";

	@Override
	public boolean canLayout(LayoutGraph graph) {
		// Always true: doLayout ignores its argument and works on the Graph2D of the network
		// field.
		return true;
	}

	@Override
	public void doLayout(LayoutGraph q) {
		Graph2D graph = network.getGraph2D();
		// the painters read the control points while drawing, so the map stays
		EdgeMap controlPoints = graph.createEdgeMap();
		// Running minimum over all bundles. It stays Double.MAX_VALUE only when no bundle has two
		// or more edges, and then no edge gets control points.
		double globalEdgeWidth = Double.MAX_VALUE;

		List<Node> nodes = new ArrayList<Node>();
		Collections.addAll(nodes, graph.getNodeArray());
		Collections.sort(nodes, new NodeNumberingComparatorDegree());
		for (Node node : nodes) {
			List<EdgeBundle> bundles = new ArrayList<EdgeBundle>();
			for (EdgeBundle bundle : AbstractSameNodeEdgeBundlingForSpirals.bundlesAround(node, graph, maxBundleAngle)) {
				// A negative hubThreshold turns off the distance split and keeps each bundle
				// whole.
				bundles.addAll(hubThreshold >= 0 ? bundle.splitByDistance(hubThreshold) : Collections.singletonList(bundle));
			}
			for (EdgeBundle bundle : bundles) {
				List<Edge> edges = bundle.getEdges();
				// Single-edge bundles add nothing at this node. An edge that gets no control
				// points at either end later loses its bends and is drawn plainly.
				if (edges.size() < 2) {
					continue;
				}
				// Lane width is 84% of the node's width shared among the bundle's edges. For
				// example, a 50-wide node with 7 edges gives 6.0. The narrowest such value over
				// all bundles is later set on every routed edge.
				globalEdgeWidth = Math.min(globalEdgeWidth, graph.getRealizer(node).getWidth() * 0.84 / edges.size());
				double cx = 0, cy = 0;
				for (Edge edge : edges) {
					cx += graph.getCenterX(edge.opposite(node));
					cy += graph.getCenterY(edge.opposite(node));
				}
				// The centroid is the mean center of the bundle's far ends. The trunk of the
				// bundle points at it.
				cx /= edges.size();
				cy /= edges.size();
				List<Edge> sorted = new ArrayList<Edge>(edges);
				if (accordingToTurnAngle) {
					Collections.sort(sorted, new ComparatorNeighbourOrder(graph, node, cx, cy, branchingAngle));
				}
				// lanes from one side of the trunk to the other, centered on it
				List<Edge> left = new ArrayList<Edge>();
				List<Edge> right = new ArrayList<Edge>();
				Point2D.Double nodePosition = new Point2D.Double(graph.getCenterX(node), graph.getCenterY(node));
				Point2D.Double centroid = new Point2D.Double(cx, cy);
				for (Edge edge : sorted) {
					Node other = edge.opposite(node);
					// Sorts each edge to one side of the line from the node through the centroid,
					// according to where its far end lies.
					if (Geometry.isRightOf(nodePosition, centroid,
							new Point2D.Double(graph.getCenterX(other), graph.getCenterY(other)))) {
						right.add(edge);
					} else {
						left.add(edge);
					}
				}
				// After the reverse, the first sorted left edge sits next to the first sorted
				// right edge in the middle of the lane list. The others fan outwards on both
				// sides.
				Collections.reverse(left);
				List<Edge> lanes = new ArrayList<Edge>(left);
				lanes.addAll(right);
				for (int lane = 0; lane < lanes.size(); lane++) {
					Edge edge = lanes.get(lane);
					// One EdgeControlPoints object serves both ends of an edge. The first end
					// handled creates it, and the other end fills in its own fields.
					EdgeControlPoints ecp = (EdgeControlPoints) controlPoints.get(edge);
					if (ecp == null) {
						ecp = new EdgeControlPoints();
						ecp.setEdge(edge);
						controlPoints.set(edge, ecp);
					}
					// Integer division centers the lanes. For example, 5 lanes give positions
					// -2..2 and 4 lanes give -1..2, so an even count has one more lane on the
					// positive side.
					int position = lane - (lanes.size() - 1) / 2;
					if (edge.source() == node) {
						ecp.setSourceCentroid(cx, cy);
						ecp.setSourceRadialPosition(position);
					} else {
						ecp.setTargetCentroid(cx, cy);
						ecp.setTargetRadialPosition(position);
					}
				}
			}
		}

		Map painting = GenericEdgeRealizer.getFactory().createDefaultConfiguration();
		painting.put(Painter.class, new GradientEdgePainter3Color(controlPoints, removeGradient, useEdgeColor));
		if (bezierCurves) {
			painting.put(PathCalculator.class, new BezierPathCalculator());
		}
		// Registered again on every run under the same name, with painters bound to this run's
		// control-point map.
		GenericEdgeRealizer.getFactory().addConfiguration(CONFIGURATION, painting);

		// The finally block ensures the post event is fired even if routing throws, so listeners
		// never see an open bracket.
		graph.firePreEvent();
		try {
			for (Edge edge : graph.getEdgeArray()) {
				EdgeControlPoints ecp = (EdgeControlPoints) controlPoints.get(edge);
				if (ecp != null) {
					// Width and shift are set just before routeEdge, so routing runs with this
					// run's values.
					ecp.setGlobalEdgeWidth(globalEdgeWidth);
					ecp.setMidPointShift(shiftMidPoint);
					ecp.routeEdge(accordingToTurnAngle, branchingAngle, smoothCurves, false, removeGradient);
				} else {
					// Unbundled edges are straightened by clearing their bends.
					graph.getRealizer(edge).clearBends();
				}
				EdgeRealizer old = graph.getRealizer(edge);
				GenericEdgeRealizer realizer = new GenericEdgeRealizer(old);
				// Every edge, bundled or not, switches to the registered configuration and so is
				// drawn by the gradient painter.
				realizer.setConfiguration(CONFIGURATION);
				graph.setRealizer(edge, realizer);
			}
		} finally {
			graph.firePostEvent();
		}
		Mediator.getInstance().updateViews();
	}
}
