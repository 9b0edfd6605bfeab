package de.caldenia.visualization.layout;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;

/**
 * Layout stage that translates the nodes in nodes so the circle through their first nodes is
 * centred on the circle through the first three graph nodes outside that list. It never wraps a
 * core layouter.
 */
public class CycleInCycleLayouter implements LayoutStage {

	/**
	 * doLayout moves this list's cursor and leaves it at the end.
	 */
	NodeCursor nodes;

	public CycleInCycleLayouter(NodeCursor nodes) {
		this.nodes = nodes;
	}

	@Override
	public void setCoreLayouter(Layouter coreLayouter) {
	}

	@Override
	public Layouter getCoreLayouter() {
		// Always null, and setCoreLayouter ignores its argument.
		return null;
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	/**
	 * calculates the two circles and moves the circle of the subgraph into the
	 * circle of the entire graph
	 */
	@Override
	public void doLayout(LayoutGraph graph) {

		double cX = 0.0;
		double cY = 0.0;
		double radius = 0.0;

		double smallCX = 0.0;
		double smallCY = 0.0;
		double smallRadius = 0.0;

		boolean skip = false;

		// # points of the entire graph minus # points of the current subgraph >=
		// 3 meaning there is at least a triangle?
		if ((graph.nodeCount() - nodes.size()) >= 3) {

			// the first three nodes of the entire graph outside the subgraph (triangle)
			Node[] smallSubgraphPoints = new Node[3];

			// Relies on the entries of nodes being distinct nodes of graph, so that three outside
			// nodes exist. Membership is a linear scan of nodes for each graph node.
			int counter = 0;
			// get the three first nodes of the entire = large subgraph
			// which do not belong to the current = small subgraph
			for (final NodeCursor largeSubgraphNodes = graph.nodes(); largeSubgraphNodes.ok()
					&& counter < 3; largeSubgraphNodes.next()) {

				// The scan resets the shared cursor of nodes for every graph node.
				boolean hit = false;

				// compare large subgraph node with subgraph nodes
				for (nodes.toFirst(); nodes.ok() && !hit; nodes.next()) {
					if (largeSubgraphNodes.node().equals(nodes.node())) {
						hit = true;
					}
				}

				if (!hit) {
					smallSubgraphPoints[counter] = largeSubgraphNodes.node();
					counter++;
				}
			}

			// worldcenter
			double x1 = graph.getCenterX(smallSubgraphPoints[0]);
			double y1 = graph.getCenterY(smallSubgraphPoints[0]);

			double x2 = graph.getCenterX(smallSubgraphPoints[1]);
			double y2 = graph.getCenterY(smallSubgraphPoints[1]);

			double x3 = graph.getCenterX(smallSubgraphPoints[2]);
			double y3 = graph.getCenterY(smallSubgraphPoints[2]);

			// calculate center and radius

			// check for spezial degenerated cases, e.g.
			// two points are the same, maybe three points can be on a line, etc.
			if (((((((2 * (x2 - x1)) == 0.0) && ((2 * (x3 - x1)) == 0.0))) || ((((2 * (y2 - y1)) == 0.0)
					&& ((2 * (y3 - y1)) == 0.0))) || ((((2 * (x2 - x1)) == 0.0) && ((2 * (y2 - y1)) == 0.0))) || ((((2 * (x3 - x1)) == 0.0) && ((2 * (y3 - y1)) == 0.0))) || ((((2 * (x2 - x1)) * (2 * (y3 - y1))) == ((2 * (x3 - x1)) * (2 * (y2 - y1)))))))) {
				// Any of these tests holding means the points coincide or are collinear. The last
				// test alone detects collinearity and is exactly the denominator below being zero.
				// Setting skip then suppresses any move.
				skip = true;
			} else {
				// Circumcentre by Cramer's rule on the two equal-distance equations. Points (0,0),
				// (2,0) and (0,2) give centre (1,1) and radius sqrt 2. Only an exact zero is
				// caught, so nearly collinear points give a very distant centre and a large
				// radius.
				double xc = ((2 * (y3 - y1)) * ((x2 * x2) - (x1 * x1) + (y2 * y2) - (y1 * y1))
						- (2 * (y2 - y1)) * ((x3 * x3) - (x1 * x1) + (y3 * y3) - (y1 * y1)))
						/ ((2 * (x2 - x1)) * (2 * (y3 - y1)) - (2 * (x3 - x1)) * (2 * (y2 - y1)));
				double yc = ((2 * (x3 - x1)) * ((x2 * x2) - (x1 * x1) + (y2 * y2) - (y1 * y1))
						- (2 * (x2 - x1)) * ((x3 * x3) - (x1 * x1) + (y3 * y3) - (y1 * y1)))
						/ ((2 * (x3 - x1)) * (2 * (y2 - y1)) - (2 * (x2 - x1)) * (2 * (y3 - y1)));
				cX = xc; // x value of the center of the circle through the three nodes
				cY = yc; // y value of the center of the circle through the three nodes
				radius = Math.sqrt(Math.pow(x1 - xc, 2) + Math.pow(y1 - yc, 2)); // distance from 1st node to center = radius?
			}
		}

		// check if the number of points in the current subgraph >= 3
		// meaning larger than a triangle?
		// or equals to a triangle?
		if (nodes.size() >= 3) {
			// Resets the cursor left at the end by the membership scan. Only the first three nodes
			// shape the circle, and the rest are not measured.
			nodes.toFirst();
			// coordinates of the first 3 points of the subgraph
			Node[] dabbel = new Node[3];

			// for the 3 points which we take from the subgraph
			for (int l = 0; l < 3; l++) {
				// add nodes to array
				dabbel[l] = nodes.node();
				// take next node
				nodes.next();
			}

			double x1 = graph.getCenterX(dabbel[0]);
			double y1 = graph.getCenterY(dabbel[0]);

			double x2 = graph.getCenterX(dabbel[1]);
			double y2 = graph.getCenterY(dabbel[1]);

			double x3 = graph.getCenterX(dabbel[2]);
			double y3 = graph.getCenterY(dabbel[2]);

			// caluclate center and radius
			// not for degenerated cases
			if (((((((2 * (x2 - x1)) == 0.0) && ((2 * (x3 - x1)) == 0.0))) || ((((2 * (y2 - y1)) == 0.0)
					&& ((2 * (y3 - y1)) == 0.0))) || ((((2 * (x2 - x1)) == 0.0) && ((2 * (y2 - y1)) == 0.0))) || ((((2 * (x3 - x1)) == 0.0) && ((2 * (y3 - y1)) == 0.0))) || ((((2 * (x2 - x1)) * (2 * (y3 - y1))) == ((2 * (x3 - x1)) * (2 * (y2 - y1)))))))) {
				// calculate x and y values for the center of the current subgraph
				smallCX = (Math.max(x1, Math.max(x2, x3)) + Math.min(x1, Math.min(x2, x3))) / 2;
				// The degenerate fallback takes the centre of the three points' bounding box.
				// (0,0), (1,0) and (4,0) give centre (2,0) and, measured from the first node,
				// radius 2.
				smallCY = (Math.max(y1, Math.max(y2, y3)) + Math.min(y1, Math.min(y2, y3))) / 2;
				// caluclate the distance from the first node to the center = radius
				// of the current subgraph
				smallRadius = Math.sqrt(Math.pow(x1 - smallCX, 2) + Math.pow(y1 - smallCY, 2));
			} else {
				// calculate center and radius

				// radius is distance of first point in
				// the current subgraph to the center
				double xc = ((2 * (y3 - y1)) * ((x2 * x2) - (x1 * x1) + (y2 * y2) - (y1 * y1))
						- (2 * (y2 - y1)) * ((x3 * x3) - (x1 * x1) + (y3 * y3) - (y1 * y1)))
						/ ((2 * (x2 - x1)) * (2 * (y3 - y1)) - (2 * (x3 - x1)) * (2 * (y2 - y1)));
				double yc = ((2 * (x3 - x1)) * ((x2 * x2) - (x1 * x1) + (y2 * y2) - (y1 * y1))
						- (2 * (x2 - x1)) * ((x3 * x3) - (x1 * x1) + (y3 * y3) - (y1 * y1)))
						/ ((2 * (x3 - x1)) * (2 * (y2 - y1)) - (2 * (x2 - x1)) * (2 * (y3 - y1)));

				smallCX = xc; // x value of the center of the current subgraph
				smallCY = yc; // y value of the center of the current subgraph
				smallRadius = Math.sqrt(Math.pow(x1 - xc, 2) + Math.pow(y1 - yc, 2)); // distance from 1st node to center = radius?
			}
		} else if (nodes.size() == 2) {
			// if # elements equals 2

			// take first node
			nodes.toFirst();

			// coordinates of these two nodes
			Node[] dabbel = new Node[2];
			int l = 0;
			// take the two nodes from the subgraph
			while (l < 2) {
				// add node to array
				dabbel[l] = nodes.node();
				// take next node
				nodes.next();
				// increment counter
				l = l + 1;
			}

			// x and y values for these two nodes
			double x1 = graph.getCenterX(dabbel[0]);
			double y1 = graph.getCenterY(dabbel[0]);

			double x2 = graph.getCenterX(dabbel[1]);
			double y2 = graph.getCenterY(dabbel[1]);

			// x and y value for the center of the current subgraph
			smallCX = (Math.max(x1, x2) + Math.min(x1, x2)) / 2;
			// Max plus min over two equals the plain midpoint, so the radius is half the distance
			// between the two nodes.
			smallCY = (Math.max(y1, y2) + Math.min(y1, y2)) / 2;

			// radius = distance from the first point in the current subgraph to the center
			smallRadius = Math.sqrt(Math.pow(x1 - smallCX, 2) + Math.pow(y1 - smallCY, 2));

		} else if (nodes.size() == 1) {
			// take first node
			nodes.toFirst();

			// x and y value for the center of the current subgraph = middle point
			smallCX = graph.getCenterX(nodes.node());
			// A single node uses its full height as radius, not half of it.
			smallCY = graph.getCenterY(nodes.node());

			// take height of the node = radius?
			smallRadius = graph.getHeight(nodes.node());
		} else {
			// An empty list leaves nothing to move.
			skip = true;
		}

		// check if we have to jump
		if (!skip) {
			// Moves only when the outer radius exceeds the inner one by more than 30. With fewer
			// than three outside nodes, radius stays 0 and this never holds. The move is a pure
			// translation of every listed node, so the subgraph keeps its shape and size while its
			// centre lands on (cX, cY).
			if ((radius - smallRadius) > 30) {
				// y and x value for difference between entire graph and current
				// component
				double incrementX = cX - smallCX;
				double incrementY = cY - smallCY;
				// The first iteration overwrites this initial Point.
				Point oldWorldCenter = new Point();
				nodes.toFirst();
				for (; nodes.ok(); nodes.next()) {
					oldWorldCenter = graph.getCenter(nodes.node());
					double newX = oldWorldCenter.x + incrementX;
					double newY = oldWorldCenter.y + incrementY;
					graph.setCenter(nodes.node(), newX, newY);
				}
			}
		}
	}
}
