/*
 * Builds the drawing path of an edge. An edge without bends gets a straight line between its
 * ports; otherwise it becomes a chain of cubic Bézier segments with the bends as control points.
 * At every third slot a joint point is inserted midway between two neighbouring bends, so that
 * consecutive segments meet smoothly.
 */
package de.caldenia.temporary.drawing;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.BendList;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.Port;

public class BezierPathCalculator implements GenericEdgeRealizer.PathCalculator {

	@Override
	public byte calculatePath(EdgeRealizer edgeRealizer, BendList bends,
			GeneralPath path, Point2D sourcePoint, Point2D targetPoint) {
		NodeRealizer src = edgeRealizer.getSourceRealizer();
		NodeRealizer tgt = edgeRealizer.getTargetRealizer();

		if (bends.size() == 0) {
			path.reset();
			path.moveTo(edgeRealizer.getSourcePort().getAbsoluteX(src),
					edgeRealizer.getSourcePort().getAbsoluteY(src));
			path.lineTo(edgeRealizer.getTargetPort().getAbsoluteX(tgt),
					edgeRealizer.getTargetPort().getAbsoluteY(tgt));

			return 12;
		}		

		// The point count covers both ports, the bends and the inserted joints; for example, 3
		// bends give 2 + 5 = 7 points, which make two cubic segments.
		int curvePtsCount = 2; /* phantom start- and endpoint */

		if ((bends.size() & 0x1) == 1) { /* Odd bends count */
			curvePtsCount += (3 * bends.size() + 1) >> 1;
		} else {
			curvePtsCount += 3 * (bends.size() / 2) - 1;
		}

		double[] xPtr = new double[curvePtsCount];
		double[] yPtr = new double[curvePtsCount];

		xPtr[0] = edgeRealizer.getSourcePort().getAbsoluteX(src);
		yPtr[0] = edgeRealizer.getSourcePort().getAbsoluteY(src);

		int j = 1;

		for (BendCursor bc = bends.bends(); bc.ok(); bc.next(), j++) {
			Bend bend = bc.current();

			// Slots 3, 6, ... are segment joints: the joint takes the midpoint of the previous
			// bend and this bend, and the bend itself moves on to the next slot.
			if (j % 3 == 0) {
				xPtr[j] = (bend.getX() + xPtr[j - 1]) / 2;
				yPtr[j] = (bend.getY() + yPtr[j - 1]) / 2;
				j++;
			}

			xPtr[j] = bend.getX();
			yPtr[j] = bend.getY();
		}

		// With an odd bend count the last segment lacks its second control point, so the last bend
		// is repeated; for example, 1 bend gives source, bend, bend, target.
		if (j % 3 == 2) {
			xPtr[j] = xPtr[j - 1];
			yPtr[j] = yPtr[j - 1];
		}

		Port tp = edgeRealizer.getTargetPort();
		xPtr[curvePtsCount - 1] = tp.getAbsoluteX(tgt);
		yPtr[curvePtsCount - 1] = tp.getAbsoluteY(tgt);

		GeneralPath tmpPath = new GeneralPath();
		tmpPath.reset();
		path.reset();
		path.moveTo(xPtr[0], yPtr[0]);
		// Each step uses the three points after the current end point; the final segment ends on
		// the target port at the last index.
		for (int i = 0; i < curvePtsCount - 3; i += 3) {
			path.curveTo(xPtr[i + 1], yPtr[i + 1], xPtr[i + 2], yPtr[i + 2],
					xPtr[i + 3], yPtr[i + 3]);
		}

		return 12;
	}

}
