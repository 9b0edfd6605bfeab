package de.caldenia.gui.realizer;

import de.caldenia.util.Helper4Geom;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Map;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendHandlePainter;
import org.calderio.graphml.P.BendList;
import org.calderio.graphml.P.DefaultBendHandler;
import org.calderio.graphml.P.DefaultPathCalculator;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer.BendHandler;
import org.calderio.graphml.P.GenericEdgeRealizer.HandlePainter;
import org.calderio.graphml.P.GenericEdgeRealizer.PathCalculator;
import org.calderio.graphml.i.Point;

/**
 * 
 * A circle arc.
 */
public class CircleEdgeRealizer {

	public static final String CONFIGURATION_ID = "Circle";

	public static void addCustomEdgeRealizer() {
		final GenericEdgeRealizer.Factory f = CaldeniaGenericEdgeRealizer.getFactory();
		final Map map = f.createDefaultConfiguration();
		map.put(PathCalculator.class, new CirclePathCalculator());
		map.put(BendHandler.class, new OneBendHandler());
		map.put(HandlePainter.class, new BendHandlePainter((byte) 0));
		// Registered under CONFIGURATION_ID, the same id getRealizerForIndex selects for index 4,
		// so both places must use this constant.
		f.addConfiguration(CONFIGURATION_ID, map);
	}

	/**
	 * PathCalculator that draws the edge as a circular arc through the source
	 * port, the target port and the first bend, if any.
	 */
	static final class CirclePathCalculator extends DefaultPathCalculator
			implements PathCalculator {

		private final GeneralPath linesX = new GeneralPath();

		/**
		 * Default constructor
		 */
		CirclePathCalculator() {
		}

		/**
		 * Implementation of the PathCalculator interface, creates the arc path.
		 */
		@Override
		public byte calculatePath(EdgeRealizer er, BendList bends,
				GeneralPath path, Point2D sourceClipPoint, Point2D targetClipPoint) {
			// reuse path
			path.reset();
			linesX.reset();

			// this would be a straight line:
			// now replaced with an arc:
			double srcX = er.getSourcePort().getAbsoluteX(er.getSourceRealizer());
			double srcY = er.getSourcePort().getAbsoluteY(er.getSourceRealizer());
			double tarX = er.getTargetPort().getAbsoluteX(er.getTargetRealizer());
			double tarY = er.getTargetPort().getAbsoluteY(er.getTargetRealizer());

			// The arc runs from source port to target port through the first bend only; with no
			// bends the third point is null, and any further bends are ignored.
			Shape myArc = Helper4Geom.getArc(new Point(srcX, srcY), new Point(tarX,
					tarY), (bends.size()==0? null : new Point(bends.first().getX(), bends.first()
							.getY())));
			// Passing false starts the arc with its own move instead of joining a prior segment;
			// the path was reset above, so it holds only this arc.
			path.append(myArc.getPathIterator(null), false);

			// Clipping is computed on the arc path itself, and its byte result is returned
			// unchanged.
			return EdgeRealizer.calculateClippingAndIntersection(er, path, path,
					sourceClipPoint, targetClipPoint);
		}

	}

	/**
	 * Custom BendHandler that allows at most one bend to be created.
	 */
	static final class OneBendHandler extends DefaultBendHandler
			implements BendHandler {

		/**
		 * Default constructor
		 */
		OneBendHandler() {
		}

		/**
		 * Calls super.bendChanged(er, bends, b, newx, newy).
		 */
		@Override
		public void bendChanged(EdgeRealizer er, BendList bends, Bend b, double newx,
				double newy) {
			super.bendChanged(er, bends, b, newx, newy);
		}

		/**
		 * Creates no further bend once the edge already has one.
		 */
		@Override
		public Bend createBend(EdgeRealizer er, BendList bends, double x, double y, Bend b,
				int seg) {

				// Creation is refused by returning null once one bend exists, so the arc keeps at
				// most the single point it is drawn through.
				if (bends.size() == 1) {
					return null;
				} else {
					return (super.createBend(er, bends, x, y, b, seg));
				}

		}

		/**
		 * @return super.getMinBendCount(er)
		 */
		@Override
		public int getMinBendCount(EdgeRealizer er) {
			return super.getMinBendCount(er);
		}

		/**
		 * @return super.insertBend(er, bends, newx, newy)
		 */
		@Override
		public Bend insertBend(EdgeRealizer er, BendList bends, double newx, double newy) {
			return (super.insertBend(er, bends, newx, newy));

		}

		/**
		 * Calls super.reInsertBend(er, bends, b, bef, last).
		 */
		@Override
		public void reInsertBend(
				EdgeRealizer er,
				BendList bends,
				Bend b,
				Bend bef,
				int last) {

			super.reInsertBend(er, bends, b, bef, last);
		}

		/**
		 * @return super.removeBend(er, bends, b)
		 */
		@Override
		public Bend removeBend(EdgeRealizer er, BendList bends, Bend b) {
			return (super.removeBend(er, bends, b));
		}

	}

}
