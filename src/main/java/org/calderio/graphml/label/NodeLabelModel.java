package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Size;

/**
 * Label model that places the label of a node at one of a fixed set
 * of positions inside or around the node.
 */
public class NodeLabelModel implements LabelModelBase {
	/**
	 * Iteration order here fixes the order of candidates returned by getCandidates.
	 */
	static final Integer[] positionBits =
		{
			new Integer(1),
			new Integer(2),
			new Integer(4),
			new Integer(8),
			new Integer(16),
			new Integer(32),
			new Integer(64),
			new Integer(128),
			new Integer(256),
			new Integer(512),
			new Integer(1024),
			new Integer(2048),
			new Integer(4096),
			new Integer(8192),
			new Integer(16384),
			new Integer(32768),
			new Integer(65536),
		};

	private static final Object bit256Position = new Integer(256);
	private static final Object bit4Position = new Integer(4);
	private static final Object bit1Position = new Integer(1);
	private static final Object bit8Position = new Integer(8);

	private double distance;
	private final int positions;

	/**
	 * Creates a new NodeLabelModel that supports the position bits 256
	 * to 65536 and has a distance of 4 to the node.
	 */
	public NodeLabelModel() {
		// 130816 = 131072 - 256, the sum of all bits from 256 through 65536.
		this(130816, 4.0d);
	}

	/**
	 * Creates a new NodeLabelModel with the given support for positions
	 * and the given distance.
	 *
	 * @param positions an or'ed combination of the label position bits
	 * @param distance the distance of the label to the node
	 */
	public NodeLabelModel(final int positions, final double distance) {
		this.distance = distance;
		this.positions = positions;
	}

	/**
	 * Queries the position the labels.
	 * @return an or'ed combination of the label position bits
	 */
	public int getPositions() {
		return positions;
	}

	/**
	 * Returns the distance of the labels to the node.
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * Sets the distance of the labels to the node.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Returns the first supported of the position bits 256, 4, 1 and 8,
	 * or 256 if none of them is supported.
	 */
	public Object getDefaultPosition() {
		// The fallback returns 256 even when 256 is not among the supported positions.
		if ((positions & 0x100) != 0) {
			return bit256Position;
		} else if ((positions & 4) != 0) {
			return bit4Position;
		} else if ((positions & 1) != 0) {
			return bit1Position;
		} else if ((positions & 8) != 0) {
			return bit8Position;
		} else {
			return bit256Position;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean supportsPosition(Object modelPosition) {
		if (modelPosition instanceof Integer) {
			final int position = ((Integer)modelPosition).intValue();

			// Any shared bit counts, so a combined value is accepted if one of its bits is
			// supported.
			return (positions & position) != 0;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public OrientedRectangle createLabelLayout(Size labelSize, NodeLayout node, Object modelPosition) {
		// Unlike the edge model, a null position is not mapped to the default and fails here.
		return placeLabel(labelSize, node, ((Integer)modelPosition).intValue());
	}

	/**
	 * {@inheritDoc}
	 */
	public ItemList getCandidates(final NodeLabelLayout label, final NodeLayout node) {
		ItemList candidates = new ItemList();

		final Size bounds = label.getBox();
		for (int i = 0; i < positionBits.length; i++) {
			final int position = positionBits[i].intValue();
			if ((positions & position) != 0) {
				boolean alwaysUse = false;
				// Bits 256 to 65536 lie inside the node's bounds, centred or inset by distance,
				// and are the ones flagged alwaysUse.
				switch(position) {
					case 256:
					case 512:
					case 1024:
					case 2048:
					case 4096:
					case 8192:
					case 16384:
					case 32768:
					case 65536:
						alwaysUse = true;
						break;
				}

				final OrientedRectangle box = placeLabel(bounds, node, position);
				candidates.add(new NodeLabelCandidate(box, positionBits[i], label, alwaysUse));
			}
		}
		return candidates;
	}

	/**
	 * Helper method that places a label box on a given position.
	 */
	protected OrientedRectangle placeLabel(final Size bounds, final NodeLayout node, final int position) {
		// x, y is the box corner with the smallest coordinates. Bits 1 to 128 place the box
		// outside the node, keeping distance from it.
		final double x;
		final double y;
		switch (position) {
			case 1:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) / 2.0d;
				y = node.getY() - bounds.getHeight() - getDistance();
				break;
			case 2:
				x = node.getX() - bounds.getWidth() - getDistance();
				// The corner positions 2, 4, 64 and 128 add distance only horizontally, so the
				// label's edge lines up with the node's top or bottom edge.
				y = node.getY() - bounds.getHeight();
				break;
			case 4:
				x = node.getX() + node.getWidth() + getDistance();
				y = node.getY() - bounds.getHeight();
				break;
			case 8:
				x = node.getX() + node.getWidth() + getDistance();
				y = node.getY() + (node.getHeight() - bounds.getHeight()) / 2.0d;
				break;
			case 16:
				x = node.getX() - bounds.getWidth() - getDistance();
				y = node.getY() + (node.getHeight() - bounds.getHeight()) / 2.0d;
				break;
			case 32:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) / 2.0d;
				y = node.getY() + node.getHeight() + getDistance();
				break;
			case 64:
				x = node.getX() - bounds.getWidth() - getDistance();
				y = node.getY() + node.getHeight();
				break;
			case 128:
				x = node.getX() + node.getWidth() + getDistance();
				y = node.getY() + node.getHeight();
				break;
			case 256:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) / 2.0d;
				y = node.getY() + (node.getHeight() - bounds.getHeight()) / 2.0d;
				break;
			case 512:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) / 2.0d;
				y = node.getY() + getDistance();
				break;
			case 1024:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) / 2.0d;
				y = node.getY() + (node.getHeight() - bounds.getHeight()) - getDistance();
				break;
			case 2048:
				x = node.getX() + getDistance();
				y = node.getY() + (node.getHeight() - bounds.getHeight()) / 2.0d;
				break;
			case 4096:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) - getDistance();
				y = node.getY() + (node.getHeight() - bounds.getHeight()) / 2.0d;
				break;
			case 8192:
				x = node.getX() + getDistance();
				y = node.getY() + getDistance();
				break;
			case 16384:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) - getDistance();
				y = node.getY() + getDistance();
				break;
			case 32768:
				x = node.getX() + getDistance();
				y = node.getY() + (node.getHeight() - bounds.getHeight()) - getDistance();
				break;
			case 65536:
				x = node.getX() + (node.getWidth() - bounds.getWidth()) - getDistance();
				y = node.getY() + (node.getHeight() - bounds.getHeight()) - getDistance();
				break;
			// An unknown position gives a NaN box rather than an exception.
			default:
				x = Double.NaN;
				y = Double.NaN;
				break;
		}

		// The anchor is that corner moved by the height. Example: node (0, 0, 30, 20), label 10x6,
		// distance 4, bit 1 gives x 10, y -10 and anchor (10, -4).
		return new OrientedRectangle(new Point(x, y + bounds.getHeight()), bounds);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getLabelLayout(OrientedRectangle labelSize, NodeLayout node) {
		if (LabelUtils.hasInvalidBounds(labelSize)) {
			throw new IllegalArgumentException("Invalid label bounds: " + labelSize);
		}

		DefaultNodeLabelLayout layout = new DefaultNodeLabelLayout();
		layout.setBounds(labelSize);

		ItemList candidates = getCandidates(layout, node);
		// Empty only when positions has no bit from 1 to 65536.
		if (candidates.isEmpty()) {
			return getDefaultPosition();
		} else {
			return CandidateSelector.select(candidates, labelSize.getCenter()).getValue();
		}
	}
}
