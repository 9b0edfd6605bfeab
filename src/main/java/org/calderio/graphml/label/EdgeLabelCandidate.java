package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;

/**
 * Specialized {@link PlacementContext} for edge labels that
 * just stores the {@link EdgeLabelLayout} that is used.
 */
public class EdgeLabelCandidate extends PlacementContext {

	/**
	 * Creates a new {@link EdgeLabelCandidate}.
	 */
	public EdgeLabelCandidate(OrientedRectangle position, Object value, EdgeLabelLayout label, boolean alwaysUse) {
		super(position, value, label, alwaysUse);
	}

	/**
	 * Creates a new {@link EdgeLabelCandidate}.
	 */
	public EdgeLabelCandidate(OrientedRectangle position, Object value, EdgeLabelLayout label) {
		// Leaves alwaysUse to the three-argument superclass constructor; the label models here
		// always pass the flag explicitly.
		super(position, value, label);
	}
}
