package de.caldenia.temporary.testing;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.BendList;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.Port;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

/**
 * This class counts the edge intersections of a given network. Every pair of
 * distinct edges is checked; an edge is never checked against itself. If two
 * intersecting edges share a node, one intersection less is counted for that
 * pair.
 */
public class EdgeIntersection {
	/**
	 * Determines the edge intersections in a graph. Regards the whole path when
	 * using bendlists, not only the segments.
	 */
	public static int getEdgeIntersections(Graph2D g) {
		int found = 0;
		Edge[] edgesOfGraph = g.getEdgeArray();
		// Caches each edge's flattened polyline, so a path is computed once even though the edge
		// is visited in many pairs.
		EdgeMap pathMap = g.createEdgeMap();

		// Each unordered pair (i < j) is checked exactly once. With zero or one edge the loops
		// never run and the result is 0.
		for (int i = 0; i < edgesOfGraph.length - 1; i++) {
			Edge e1 = edgesOfGraph[i];

			ArrayList<Point2D.Double> e1Curve = (ArrayList<Point2D.Double>) pathMap.get(e1);
			if (e1Curve == null) {
				EdgeRealizer e1re = g.getRealizer(e1);
				e1Curve = calculatePath(e1re, new BendList(e1re.bends()),
						new GeneralPath(), null, null);
				pathMap.set(e1, e1Curve);
			}
			for (int j = i + 1; j < edgesOfGraph.length; j++) {
				Edge e2 = edgesOfGraph[j];

				ArrayList<Point2D.Double> e2Curve = (ArrayList<Point2D.Double>) pathMap.get(e2);
				if (e2Curve == null) {
					EdgeRealizer e2re = g.getRealizer(e2);
					e2Curve = calculatePath(e2re, new BendList(e2re.bends()),
							new GeneralPath(), null, null);
					pathMap.set(e2, e2Curve);
				}
				// This counts crossing segment pairs, not edge pairs, so two edges that cross
				// several times add several.
				int intersections=intersectionPoints(e1Curve, e2Curve);
				found+=intersections;
				HashSet<Node> edgeJoints = new HashSet<Node>();
				edgeJoints.add(e1.source());
				edgeJoints.add(e2.source());
				edgeJoints.add(e1.target());
				edgeJoints.add(e2.target());
				// Fewer than four distinct end nodes means the edges share a node or one is a
				// self-loop. Their touching at that node is among the counted segment hits, so one
				// is taken back. The intersections > 0 check keeps a pair from contributing a
				// negative count.
				if(edgeJoints.size()<4 && intersections>0) {
					//Reduce intersection count of two parallel edges or edges that share a node
					found--;
				}
			}
		}

		return found;
	}

	/**
	 * Counts the pairs of segments of the two given polylines that intersect.
	 */
	public static int intersectionPoints(ArrayList<Point2D.Double> line1,
			ArrayList<Point2D.Double> line2) {
		int intersections = 0;
		// A polyline with fewer than two points has no segments and contributes nothing.
		for (int i = 0; i < line1.size() - 1; i++) {
			Point2D.Double line1Point1 = line1.get(i);
			Point2D.Double line1Point2 = line1.get(i + 1);
			for (int j = 0; j < line2.size() - 1; j++) {
				Point2D.Double line2Point1 = line2.get(j);
				Point2D.Double line2Point2 = line2.get(j + 1);
				// Line2D.linesIntersect also reports segments that only touch at an end point or
				// overlap collinearly.
				if (Line2D.linesIntersect(line1Point1.x, line1Point1.y,
						line1Point2.x, line1Point2.y, line2Point1.x,
						line2Point1.y, line2Point2.x, line2Point2.y)) {
					intersections++;
				}
			}
		}

		return intersections;
	}

	/**
	 * Builds cubic Bezier curves through the edge's bends, or a straight line if there are none,
	 * and flattens the result into a point list. edgeMorph is reset and overwritten.
	 */
	public static ArrayList<Point2D.Double> calculatePath(EdgeRealizer realizer,
			BendList bendList, GeneralPath edgeMorph,
			Point2D sourcePoint, Point2D targetPoint) {

		ArrayList<Point2D.Double> pathPoints = new ArrayList<Point2D.Double>();
		NodeRealizer nodeLayoutSource = realizer.getSourceRealizer();
		NodeRealizer nodeLayoutTarget = realizer.getTargetRealizer();

		final float DEFAULT_FLATNESS = 0.75f;

		if (bendList.size() != 0) { // edge has bends
			GeneralPath edgeSegment = new GeneralPath();
			BendCursor bendCur;
			int coordPos;
			int segments;

			if ((bendList.size() & 1) == 1) { // number of control points odd
				// Worked values: 1 bend gives 2, 3 bends give 5. After the +2 for the two ports, 3
				// bends give 7 slots: source, b1, b2, mid(b2,b3), b3, copy of b3, target.
				segments = (3 * bendList.size() + 1) >> 1;
			} else { // number of control points even
				// Worked values: 2 bends give 2 and 4 bends give 5. After the +2, 4 bends give 7
				// slots: source, b1, b2, mid(b2,b3), b3, b4, target.
				segments = 3 * (bendList.size() / 2) - 1;
			}
			segments += 2;

			double[] pathX = new double[segments];

			// contains the y-coordinates of the control points
			double[] pathY = new double[segments];

			// set source coordinates
			pathX[0] = realizer.getSourcePort().getAbsoluteX(nodeLayoutSource);
			pathY[0] = realizer.getSourcePort().getAbsoluteY(nodeLayoutSource);

			coordPos = 1;

			// set control point coordinates
			bendCur = bendList.bends();
			for (; bendCur.ok(); bendCur.next()) {
				Bend b = bendCur.current();

				// Every third slot is a curve end point. Placing it halfway between the previous
				// and the current bend keeps the tangent continuous where two curves join.
				if (coordPos % 3 == 0) { // control point is added at
					// (0.5*x_bend_2+0.5*x_bend_1,0.5*y_bend_2+0.5*y_bend_1)

					pathX[coordPos] = (b.getX() + pathX[coordPos - 1]) / 2.0;
					pathY[coordPos] = (b.getY() + pathY[coordPos - 1]) / 2.0;
					coordPos++;
				}
				pathX[coordPos] = b.getX();
				pathY[coordPos] = b.getY();

				coordPos++;
			}

			// With an odd bend count the last curve has only one control point, so that point is
			// doubled.
			if (coordPos % 3 == 2) { // if one control point is missing,
				// add it at the position of the last one
				pathX[coordPos] = pathX[coordPos - 1];
				pathY[coordPos] = pathY[coordPos - 1];
			}

			// set target coordinates
			Port targetPort = realizer.getTargetPort();
			pathX[segments - 1] = targetPort.getAbsoluteX(nodeLayoutTarget);
			pathY[segments - 1] = targetPort.getAbsoluteY(nodeLayoutTarget);

			// draw Path
			edgeSegment.reset();
			edgeMorph.reset();
			edgeMorph.moveTo(pathX[0], pathY[0]);
			int i;
			// Each curveTo uses three slots, so the last curve ends exactly at segments - 1, the
			// target port.
			for (i = 0; i < segments - 3; i += 3) {
				edgeMorph.curveTo(pathX[i + 1], pathY[i + 1],
						pathX[i + 2], pathY[i + 2],
						pathX[i + 3], pathY[i + 3]);

			}
		} else { // edge doesn't have bends
			edgeMorph.reset();
			edgeMorph.moveTo(realizer.getSourcePort().getAbsoluteX(nodeLayoutSource), realizer.getSourcePort().getAbsoluteY(nodeLayoutSource));
			edgeMorph.lineTo(realizer.getTargetPort().getAbsoluteX(nodeLayoutTarget), realizer.getTargetPort().getAbsoluteY(nodeLayoutTarget));
			// closePath yields a SEG_CLOSE, which describeCurrentSegment drops, so a straight edge
			// becomes two points.
			edgeMorph.closePath();
		}

		// A flattening iterator returns only move, line and close segments, so no curve segment
		// reaches describeCurrentSegment from here.
		PathIterator it = edgeMorph.getPathIterator(null, DEFAULT_FLATNESS);
		while (!it.isDone()) {
			Point2D.Double point = describeCurrentSegment(it);
			if (point != null) {
				pathPoints.add(point);
			}
			it.next();
		}
		return pathPoints;
	}

	/**
	 * Returns the point for move and line segments and null for everything else, including
	 * SEG_CLOSE.
	 */
	public static Point2D.Double describeCurrentSegment(PathIterator it) {
		double coords[] = new double[6];
		switch (it.currentSegment(coords)) {
		case PathIterator.SEG_LINETO:
			return new Point2D.Double(coords[0], coords[1]);
		case PathIterator.SEG_MOVETO:
			return new Point2D.Double(coords[0], coords[1]);
		case PathIterator.SEG_QUADTO:
			System.out.println("quadratic to " + coords[0] + ", " + coords[1]
					+ ", " + coords[2] + ", " + coords[3]);
			break;
		case PathIterator.SEG_CUBICTO:
			System.out.println("cubic to " + coords[0] + ", " + coords[1] + ", "
					+ coords[2] + ", " + coords[3] + ", " + coords[4] + ", "
					+ coords[5]);
			break;
		}
		return null;
	}
}
