/*
 * Holds the network and the user's bundling settings for the layouters that extend it;
 * setParameters converts the settings to the units the fields use, and subclasses read the
 * protected fields.
 */
package de.caldenia.temporary;

import de.caldenia.base.Network;

import org.calderio.graphml.label.Layouter;

/**
 * Base of the edge bundlings: the network and the parameters of the bundling card.
 */
public abstract class AbstractEdgeBundling implements Layouter {

	/**
	 * Stays null until setNetwork is called.
	 */
	protected Network network;

	/** Largest angle (radians) the edges of one bundle may span at a node. */
	protected double maxBundleAngle = Math.PI / 2;

	/** Order and branch the edges of a bundle by the branching angle. */
	protected boolean accordingToTurnAngle;

	/** Draw the bundled edges without color gradient. */
	protected boolean removeGradient;

	/** Share of an edge's length used to round its corners (0 keeps them sharp). */
	protected double smoothCurves;

	/** Draw the edges as Bezier curves through their control points. */
	protected boolean bezierCurves;

	/** Angle (degrees) at which an edge branches off its bundle; 90 branches off nearest. */
	protected double branchingAngle = 90;

	/** Shift of the edge midpoints towards the source (negative) or target (positive). */
	protected double shiftMidPoint;

	/** Nodes with at least this degree are hubs (negative: none). */
	protected int hubThreshold = -1;

	/** Draw the edges in their own color instead of their end nodes' colors. */
	protected boolean useEdgeColor;

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * @param maxBundleAngle
	 *            in degrees
	 * @param branchingAngle
	 *            in degrees; used only with useBranchingAngle, otherwise edges branch off at 90
	 */
	public void setParameters(double maxBundleAngle, boolean accordingToTurnAngle, boolean removeGradient,
			double smoothCurves, boolean bezierCurves, boolean useBranchingAngle, double branchingAngle,
			double shiftMidPoint, int hubThreshold, boolean useEdgeColor) {
		// Only the bundle angle is converted to radians; the branching angle stays in degrees.
		// Example: 45 becomes about 0.785.
		this.maxBundleAngle = Math.toRadians(maxBundleAngle);
		this.accordingToTurnAngle = accordingToTurnAngle;
		this.removeGradient = removeGradient;
		this.smoothCurves = smoothCurves;
		this.bezierCurves = bezierCurves;
		// With useBranchingAngle false, the given value is ignored and edges branch off at 90
		// degrees, the nearest point.
		this.branchingAngle = useBranchingAngle ? branchingAngle : 90;
		this.shiftMidPoint = shiftMidPoint;
		this.hubThreshold = hubThreshold;
		this.useEdgeColor = useEdgeColor;
	}
}
