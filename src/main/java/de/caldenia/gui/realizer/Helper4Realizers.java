package de.caldenia.gui.realizer;

import de.caldenia.visualization.layout.edgebundling.spiral.SpiralEdgeRealizer;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.ArcEdgeRealizer;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.PolyLineEdgeRealizer;
import org.calderio.graphml.P.SplineEdgeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * This class contains auxilary and static methods for specialized edge
 * realizers.
 */
public class Helper4Realizers {

	private Helper4Realizers() {
	}

	static Logger logger = Logger.getLogger(Helper4Realizers.class);

	/**
	 * Currently does nothing.
	 */
	public static void fireGraph2DEvent(Node edge, String realizerType,
			Object oldData, Object newData) {
	}

	/**
	 * Currently does nothing.
	 */
	public static void fireGraph2DEvent(Edge edge, String realizerType,
			Object oldData, Object newData) {
	}

	/**
	 * Returns the given arrow scale factor linearly scaled down depending on the
	 * magnitude of the scale factor. This is useful to keep arrowheads from
	 * becoming too large when scaling the width of their owning edge.
	 * 
	 * @param d
	 *            The intended arrow scale factor
	 * @return the actual arrow scale factor to be applied with linear
	 *         downscaling.
	 */
	static double getArrowScaleFactor(double d) {
		// The excess over 1 is divided by 5.9; for example 6.9 gives 1 + 5.9 / 5.9 = 2.0, and 0
		// gives about 0.83.
		if (d == 1.0f)
			return d;
		else
			return 1.0f + ((d - 1.0f) / 5.9);
	}

	/**
	 * Adds some custom edge realizers to the generic edge realizer factory.
	 * <p>
	 * An realizer for a generic shape is registered as a custom edge realizer.
	 * 
	 */
	public static void addAllCustomEdgeRealizers() {
		// Only the circle configuration is registered here; this should run before any index-4
		// lookup uses its id.
		CircleEdgeRealizer.addCustomEdgeRealizer();

	}

	/**
	 * Returns the type index of the given edge realizer, or -1 if its type is
	 * not known.
	 */
	public static int getRealizerTypeIndex(EdgeRealizer er) {
		if (er instanceof PolyLineEdgeRealizer)
			return 0;
		else if (er instanceof ArcEdgeRealizer)
			return 1;
		else if (er instanceof BezierEdgeRealizer)
			return 2;
		else if (er instanceof SplineEdgeRealizer)
			return 3;

		else if (er instanceof GenericEdgeRealizer)
			return 4;
		else if (er instanceof SpiralEdgeRealizer)
			return 4;

		// Unknown types end up in the default branch of getRealizerForIndex, which yields a
		// poly-line realizer.
		return -1;
	}

	/**
	 * Returns the realizer associated with the given type index, created from
	 * the given instance. For index 4 a generic realizer with the circle configuration is returned.
	 * 
	 * @see Helper4Realizers#getRealizerTypeIndex(EdgeRealizer)
	 */
	public static EdgeRealizer getRealizerForIndex(int i, EdgeRealizer defaultInstance) {
		switch (i) {
		case 0:
			return new CaldeniaPolyLineEdgeRealizer(defaultInstance);
		case 1:
			return new CaldeniaArcEdgeRealizer(defaultInstance);
		case 2:
			return new CaldeniaBezierEdgeRealizer(defaultInstance);
		case 3:
			return new CaldeniaSplineEdgeRealizer(defaultInstance);

		case 4:
			CaldeniaGenericEdgeRealizer er = new CaldeniaGenericEdgeRealizer(
					defaultInstance);

			// This id names the configuration registered by
			// CircleEdgeRealizer.addCustomEdgeRealizer.
			er.setConfiguration(CircleEdgeRealizer.CONFIGURATION_ID);
			return er;

		default:
			return new CaldeniaPolyLineEdgeRealizer(defaultInstance);
		}
	}
}
