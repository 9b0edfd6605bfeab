package org.calderio.graphml.label;

import org.calderio.graphml.geom.PointPath;
import org.calderio.graphml.geom.LineSegment;
import org.calderio.graphml.geom.LineSegmentCursor;
import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Size;
import org.calderio.graphml.geom.Vector2D;

/**
 * Places an edge label at one of nine position bits: start, middle of the longest segment or end
 * of the path, each on one of three sides passed as 0, 1 or 2.
 */
public class EdgeLabelModel implements LabelModel {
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
			new Integer(256)};

	private static final Object bit128Position = new Integer(128);
	private static final Object bit64Position = new Integer(64);
	private static final Object bit16Position = new Integer(16);
	private static final Object bit8Position = new Integer(8);

	/**
	 * The positions this model supports.
	 */
	private int positions = 63;
	private PositionalLabelModel model;

	/**
	 * The distance of the labels to the placement reference point.
	 */
	private double distance = 2.0d;

	/**
	 * Creates a new {@link EdgeLabelModel}.
	 */
	public EdgeLabelModel() {
		// 63 = 1|2|4|8|16|32, the six positions on sides 1 and 2; bits 64, 128 and 256 are off.
		this(63);
	}

	/**
	 * Creates a new {@link EdgeLabelModel}.
	 *
	 * @param supportedPositions an or'ed combination of position bits.
	 */
	public EdgeLabelModel(int supportedPositions) {
		positions = supportedPositions;
		// Only 128 alone or 448 = 64|128|256, which uses just side 0, selects mode 0 of the
		// positional model; every other combination uses mode 1.
		if (supportedPositions == 128 || supportedPositions == 448) {
			model = new PositionalLabelModel((byte) 0);
		} else {
			model = new PositionalLabelModel((byte) 1);
		}
	}

	/**
	 * Queries the positions of this model.
	 * @return an or'ed combination of position bits.
	 */
	public int getPositions() {
		return positions;
	}

	/**
	 * Sets the distance of the labels to the placement reference point.
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getDefaultPosition() {
		// Preference is 128, 64, 16, 8; if none is set, 128 is still returned even though it is
		// unsupported. With the default 63 this yields 16.
		if ((positions & 0x80) != 0) {
			return bit128Position;
		} else if ((positions & 0x40) != 0) {
			return bit64Position;
		} else if ((positions & 0x10) != 0) {
			return bit16Position;
		} else if ((positions & 8) != 0) {
			return bit8Position;
		} else {
			return bit128Position;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getLabelLayout(OrientedRectangle labelSize, EdgeLayout edge,
			NodeLayout source, NodeLayout target) {
		if (LabelUtils.hasInvalidBounds(labelSize)) {
			throw new IllegalArgumentException("Invalid label bounds: " + labelSize);
		}

		DefaultEdgeLabelLayout layout = new DefaultEdgeLabelLayout();
		layout.setBounds(labelSize);

		ItemList candidates = getCandidates(layout, edge, source, target);

		// Empty only when no bit from 1 to 256 is set, for example when positions is 0.
		if (candidates.isEmpty()) {
			return getDefaultPosition();
		} else {
			return CandidateSelector.select(candidates, labelSize.getCenter()).getValue();
		}
	}

	/**
	 * Wraps the given position, which has to be a single position bit.
	 */
	public static Object validatePosition(int position) {
		// Only a single bit is accepted; a combination such as 3 throws.
		switch (position) {
			case 1:
			case 2:
			case 4:
			case 8:
			case 16:
			case 32:
			case 64:
			case 128:
			case 256:
				return new Integer(position);
			default:
				throw new IllegalArgumentException("Invalid position: " + position);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean supportsPosition(Object modelPosition) {
		if (modelPosition instanceof Integer) {
			final int position = ((Integer)modelPosition).intValue();

			// Any shared bit counts, so a combined value such as 3 is accepted if either bit is
			// supported.
			return (positions & position) != 0;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public OrientedRectangle createLabelLayout(Size labelSize,
			EdgeLayout edge, NodeLayout source, NodeLayout target,
			Object modelPosition) {
		int position;
		// A null position means the default position; a non-Number value throws
		// ClassCastException.
		if (modelPosition == null) {
			position = ((Number)getDefaultPosition()).intValue();
		} else {
			position = ((Number)modelPosition).intValue();
		}

		return  placeLabel(labelSize, edge, source, target, position);
	}

	/**
	 * Creates a new {@link EdgeLabelCandidate} for each supported position of
	 * this model.
	 *
	 * @param layout the label layout to query for available positions.
	 * @param edge the layout of the edge that is currently labeled.
	 * @param source the layout of the source node of the edge that is
	 * currently labeled.
	 * @param target the layout of the target node of the edge that is
	 * currently labeled.
	 * @see EdgeLabelCandidate
	 */
	public ItemList getCandidates(EdgeLabelLayout layout, EdgeLayout edge,
			NodeLayout source, NodeLayout target) {
		ItemList candidates = new ItemList();

		Size bounds = layout.getOrientedBox().getExtent();
		for (int i = 0; i < positionBits.length; i++) {
			final int position = positionBits[i].intValue();
			if ((positions & position) != 0) {
				// Side 0 positions, bits 64, 128 and 256, are the ones flagged alwaysUse.
				boolean alwaysUse = false;
				if (position == 128) {
					alwaysUse = true;
				} else if (position == 64) {
					alwaysUse = true;
				} else if (position == 256) {
					alwaysUse = true;
				}

				final OrientedRectangle box = placeLabel(bounds, edge, source, target, position);
				candidates.add(new EdgeLabelCandidate(box, positionBits[i], layout, alwaysUse));
			}
		}
		return candidates;
	}

	/**
	 * Helper method that places a label box on a given position.
	 */
	protected OrientedRectangle placeLabel(Size bounds, EdgeLayout edge,
			NodeLayout source, NodeLayout target,
			int position) {
		// get the segments of the edge path
		PointPath bi = LabelUtils.createBoundsInfo(edge, source, target, 10.0d);

		// find the longest segment and the index of the last segment
		int max = 0;
		double maxLength = 0.0d;
		// After the loop, i is the index of the last segment, or -1 if there are none.
		int i = -1;
		LineSegmentCursor xcur = bi.segments();
		while (xcur.ok()) {
			i++;
			final double value = xcur.segment().length();
			// Strict > keeps the first of equally long segments, and max stays 0 if every length
			// is 0.
			if (value > maxLength) {
				maxLength = value;
				max = i;
			}
			xcur.next();
		}

		// segment index, ratio along that segment and side of the edge
		int positionIndex = 0;
		double relativePos = 0.0d;
		// An unknown position keeps side 3, segment 0 and ratio 0.
		int side = 3;

		switch (position) {
			case 1:
				side = 2;
				positionIndex = 0;
				relativePos = 0.0d;
				break;
			case 2:
				side = 2;
				positionIndex = max;
				relativePos = 0.5d;
				break;
			case 4:
				side = 2;
				positionIndex = i;
				relativePos = 1.0d;
				break;
			case 64:
				side = 0;
				positionIndex = 0;
				relativePos = 0.0d;
				break;
			case 128:
				side = 0;
				positionIndex = max;
				relativePos = 0.5d;
				break;
			case 256:
				side = 0;
				positionIndex = i;
				relativePos = 1.0d;
				break;
			case 8:
				side = 1;
				positionIndex = 0;
				relativePos = 0.0d;
				break;
			case 16:
				side = 1;
				positionIndex = max;
				relativePos = 0.5d;
				break;
			case 32:
				side = 1;
				positionIndex = i;
				relativePos = 1.0d;
				break;
			default:
				break;
		}

		LineSegment ll = bi.getSegment(positionIndex);

		OrientedRectangle lpos = new OrientedRectangle(new Point(0.0d, 0.0d), bounds);

		Size size = lpos.getSize();

		// With no segment at that index, the box is centred half a label size off the source
		// node's (x, y), so one corner sits on that point.
		if (ll == null) {
			lpos.setCenter(source.getX() + size.width * 0.5d, source.getY() - size.height * 0.5d);
		} else {
			Point pt1 = ll.getStart();
			Point pt2 = ll.getEnd();

			double xdif = pt2.getX() - pt1.getX();
			double ydif = pt2.getY() - pt1.getY();

			// A zero-length segment has no direction, so the vector between the two port points
			// (node centre plus port offset) is used instead. If that is also zero, a tiny x keeps
			// normalize from getting a zero vector.
			if (xdif == 0 && ydif == 0) {
				xdif = source.getX() + source.getWidth() * 0.5 + edge.getSourcePoint().x
					- (target.getX() + target.getWidth() * 0.5 + edge.getTargetPoint().x);
				ydif = source.getY() + source.getHeight() * 0.5 + edge.getSourcePoint().y
					- (target.getY() + target.getHeight() * 0.5 + edge.getTargetPoint().y);
				if (xdif == 0 && ydif == 0) {
					xdif = 1e-06;
				}
			}

			Vector2D qwer = model.createDirection(xdif, ydif, size.getWidth(), size.getHeight(), (byte) side);
			// Yields an offset of length distance, e.g. (3, 4) becomes (0.6, 0.8) and then (1.2,
			// 1.6) with distance 2.
			qwer.normalize();
			qwer.scale(distance);
			PositionalLabelModel.Placement placement = new PositionalLabelModel.Placement(positionIndex, relativePos, qwer, (byte) side, relativePos);
			lpos = model.createLabelBox(bounds, edge, source, target, placement);
		}

		return lpos;
	}
}
