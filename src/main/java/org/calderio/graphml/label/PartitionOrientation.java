/*
 * Runs a core layouter in a turned or mirrored coordinate system and maps its result back.
 * doLayout registers the stage under a graph data key and notifies any OrientationListener. It
 * then calls preLayout, the core layouter if one is set, and postLayout, in that order. preLayout
 * moves node centers, edge points and labels with rotatePointForward, swaps node width and height
 * for orientations 1 and 3, and puts wrappers in front of the port, rectangle and size providers
 * so the core layouter reads them in the turned frame. postLayout undoes each step with
 * rotatePointBackward and restores the providers, while hasFlag decides from the flags mask
 * whether an orientation is mirrored.
 */
package org.calderio.graphml.label;

import org.calderio.graphml.util.DataProviders;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Size;
import org.calderio.graphml.geom.RectD;
import org.calderio.graphml.support.GraphUtils;
import org.calderio.graphml.support.ProviderKeys;
import org.calderio.graphml.listener.OrientationListener;
import org.calderio.graphml.N.DataMapAdapter;

/**
 * Layout stage that rotates and, depending on the flags, mirrors the layout of its core layouter according to an
 * orientation. Node centers, node sizes, edge points, labels and several data providers are transformed before
 * the core layout runs and transformed back afterwards.
 */
public class PartitionOrientation extends AbstractStage {

	private byte orientation;
	/**
	 * The default mask 4 makes orientation 2 mirrored and leaves 0, 1 and 3 as plain rotations.
	 */
	private int flags = 4;

	//	 original and wrapped port providers, restored after the layout
	DataProvider wrappedSourcePorts;
	/**
	 * wrapProviders sets these four fields and restoreProviders clears them, so they carry state
	 * from preLayout to postLayout of one run. The saved fields hold the providers that were
	 * registered before wrapping.
	 */
	DataProvider wrappedTargetPorts;
	DataProvider savedSourcePorts;
	DataProvider savedTargetPorts;

	public PartitionOrientation(Layouter coreLayouter) {
		this();
		setCoreLayouter(coreLayouter);
		// The byte field already starts at 0, so this call only states the default orientation
		// explicitly.
		setOrientation((byte) 0);
	}

	public PartitionOrientation() {
	}

	/**
	 * Creates an instance.
	 * @param orientation the desired orientation, one of 0, 1, 2 and 3.
	 */
	public PartitionOrientation(byte orientation) {
		// Only sets the orientation; no core layouter is assigned here.
		setOrientation(orientation);
	}

	/**
	 * Sets the desired orientation, one of 0, 1, 2 and 3
	 * @param orientation the desired orientation, one of 0, 1, 2 and 3
	 */
	public void setOrientation(byte orientation) {
		// No range check is made. A value outside 0 to 3 makes hasFlag return false and leaves
		// points, rectangles, sizes, labels and port sides unchanged.
		this.orientation = orientation;
	}

	/**
	 * Returns the desired orientation, one of 0, 1, 2 and 3
	 * @return the desired orientation, one of 0, 1, 2 and 3
	 */
	public byte getOrientation() {
		return orientation;
	}

	/**
	 * Sets the mask that decides for which orientations the layout is mirrored.
	 * @param flags  bit 1 for orientation 0, 8 for 1, 4 for 2 and 2 for 3.
	 */
	public void setFlags(int flags) {
		// hasFlag reads only bits 1, 2, 4 and 8; any other bits are stored but have no effect.
		this.flags = flags;
	}

	/**
	 * Checks if orientation will swap node sizes.
	 * @return   True if orientation swaps node sizes.
	 */
	public boolean isSwapped() {
		// In orientations 1 and 3 every mapping, mirrored or not, puts x where y was. preLayout
		// and postLayout both swap the size, and the two swaps cancel out.
		return orientation == 1 || orientation == 3;
	}

	/**
	 * Checks whether this stage can work on the given graph.
	 */
	public boolean canLayout(LayoutGraph layoutGraph) {
		return canLayoutCore(layoutGraph);
	}

	/**
	 * Rotates a layouted graph.
	 */
	public void doLayout(LayoutGraph graph) {
		// The provider is removed again at the end, so this key is present only while doLayout
		// runs.
		graph.addDataProvider("PARTITION_ORIENTATION_DPKEY", DataProviders.create(this));

		// The rotator gives the listener this stage's forward and backward point rotation, using
		// the orientation and flags in effect at the time of each call.
		PointRotator rotator = new PointRotator();
		OrientationListener ol = OrientationListener.find(graph);

		if (ol != null) {
			ol.begin(this, rotator);
		}

		// preLayout and postLayout run even without a core layouter. Each postLayout step inverts
		// a preLayout step, so the graph then ends with its original geometry.
		preLayout(graph);
		if (getCoreLayouter() != null) {
			applyLayout(graph);
		}
		postLayout(graph);

		if (ol != null) {
			ol.end(this, rotator);
		}

		graph.removeDataProvider("PARTITION_ORIENTATION_DPKEY");
	}

	/**
	 * Returns whether the layout is mirrored for the given orientation.
	 */
	public boolean hasFlag(byte key) {
		// Example: flags 5 (1 plus 4) mirrors orientations 0 and 2 and rotates 1 and 3;
		// orientations outside 0 to 3 are never mirrored.
		boolean res;

		switch (key) {
		case 0:
			res = (flags & 1) != 0;
			break;
		case 1:
			res = (flags & 8) != 0;
			break;
		case 2:
			res = (flags & 4) != 0;
			break;
		case 3:
			res = (flags & 2) != 0;
			break;
		default:
			res = false;
			break;
		}

		return res;
	}

	/**
	 * Rotates node centers, edge points and labels forward and wraps the port providers and the
	 * rectangle and size providers before the core layout runs. For the reverse steps see
	 * {@link #postLayout(LayoutGraph)}
	 */
	protected void preLayout(LayoutGraph graph) {
		// The wrappers installed here stay in place while the core layouter runs, so it sees port
		// sides, rectangles and sizes in the turned frame. postLayout runs the matching inverse
		// steps in the same order.
		transformNodeCentersInverse(graph);
		transformEdgePointsInverse(graph);
		wrapProviders(graph);
		transformLabelsInverse(graph);
		wrapRectProvider(graph);
		wrapPointProvider(graph);
	}

	/**
	 * The wrapper goes under the same key, and unwrapPointProvider reads its provider field to
	 * register the original provider again.
	 */
	private void wrapPointProvider(LayoutGraph graph) {
		DataProvider pq = graph.getDataProvider(ProviderKeys.POINT_KEY);
		if (pq != null) {
			PointDataWrapper pdw = new PointDataWrapper(pq);
			graph.addDataProvider(ProviderKeys.POINT_KEY, pdw);
		}
	}

	private void unwrapPointProvider(LayoutGraph graph) {
		DataProvider pq = graph.getDataProvider(ProviderKeys.POINT_KEY);
		if (pq != null) {
			// The cast needs the provider under POINT_KEY to still be the wrapper installed by
			// wrapPointProvider.
			PointDataWrapper pdw = (PointDataWrapper) pq;
			DataProvider wrapped = pdw.provider;
			graph.removeDataProvider(ProviderKeys.POINT_KEY);
			graph.addDataProvider(ProviderKeys.POINT_KEY, wrapped);
		}
	}

	private void wrapRectProvider(LayoutGraph graph) {
		DataProvider pq = graph.getDataProvider(ProviderKeys.RECT_KEY);
		// Wrapping is skipped when GraphUtils.supportsProviders reports false. unwrapRectProvider
		// checks the same condition plus the wrapper type, so a provider that was never wrapped is
		// left alone.
		if (GraphUtils.supportsProviders(graph) && pq != null) {
			RectDataWrapper pdw = new RectDataWrapper(pq);
			graph.addDataProvider(ProviderKeys.RECT_KEY, pdw);
		}
	}

	private void unwrapRectProvider(LayoutGraph graph) {
		DataProvider tmp = graph.getDataProvider(ProviderKeys.RECT_KEY);
		if (GraphUtils.supportsProviders(graph) && tmp instanceof RectDataWrapper) {
			DataProvider unwrapped = ((RectDataWrapper) tmp).provider;
			graph.removeDataProvider(ProviderKeys.RECT_KEY);
			graph.addDataProvider(ProviderKeys.RECT_KEY, unwrapped);
		}
	}

	/**
	 * The center is read before the size changes, and the rotated center is set afterwards, so the
	 * final center is the rotated original center whatever setSize does to the node's corner.
	 * Example, orientation 1 not mirrored: a 40 by 20 node centered at (10, 0) becomes 20 by 40,
	 * centered at (0, 10).
	 */
	private void transformNodeCentersInverse(LayoutGraph graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Point center = graph.getCenter(nc.node());
			if (isSwapped()) {
				NodeLayout nl = graph.getLayout(nc.node());
				nl.setSize(nl.getHeight(), nl.getWidth());
			}
			graph.setCenter(nc.node(), rotatePointForward(center));
		}
	}

	/**
	 * postLayout(LayoutGraph) applies the inverses of the transformations applied in preLayout(LayoutGraph):
	 * at first the center coordinates of the nodes and the edge points are transformed back.
	 * Then the port providers are restored, the labels are rotated back and finally the
	 * rectangle and size providers are unwrapped.
	 */
	protected void postLayout(LayoutGraph graph) {
		transformNodeCenters(graph);
		transformEdgePoints(graph);
		restoreProviders(graph);
		transformLabels(graph);
		unwrapRectProvider(graph);
		unwrapPointProvider(graph);
	}

	/**
	 * Mirrors transformNodeCentersInverse but rotates backward. The second size swap restores the
	 * original width and height.
	 */
	private void transformNodeCenters(LayoutGraph graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Point center = graph.getCenter(nc.node());
			if (isSwapped()) {
				NodeLayout nl = graph.getLayout(nc.node());
				nl.setSize(nl.getHeight(), nl.getWidth());
			}
			graph.setCenter(nc.node(), rotatePointBackward(center));
		}
	}

	/**
	 * Bends are written back by index through setPoint, so their count and order stay as the core
	 * layouter left them.
	 */
	private void transformEdgePoints(LayoutGraph graph) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			EdgeLayout el = graph.getEdgeLayout(ec.edge());
			el.setSourcePoint(rotatePointBackward(el.getSourcePoint()));
			el.setTargetPoint(rotatePointBackward(el.getTargetPoint()));
			for (int i = 0; i < el.pointCount(); i++) {
				Point p = el.getPoint(i);
				p = rotatePointBackward(p);
				el.setPoint(i, p.getX(), p.getY());
			}
		}
	}

	/**
	 * Example, orientation 3 not mirrored: a bend at (5, 2) moves to (2, -5).
	 */
	private void transformEdgePointsInverse(LayoutGraph graph) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			EdgeLayout el = graph.getEdgeLayout(ec.edge());
			el.setSourcePoint(rotatePointForward(el.getSourcePoint()));
			el.setTargetPoint(rotatePointForward(el.getTargetPoint()));
			for (int i = 0; i < el.pointCount(); i++) {
				Point p = el.getPoint(i);
				p = rotatePointForward(p);
				el.setPoint(i, p.getX(), p.getY());
			}
		}
	}

	/**
	 * Utility method to rotate a point, use forward to reverse a backward rotation
	 * @param p      Point to rotate.
	 * @param forward   True to rotate forward, false to rotate backward.
	 * @return  The rotated point.
	 */
	protected Point rotatePoint(Point p, boolean forward) {
		// Direction switch used by the label transforms, where true means the preLayout direction.
		return (forward) ? rotatePointForward(p) : rotatePointBackward(p);
	}

	/**
	 * Utility method to rotate a point.
	 * @param p      Point to rotate.
	 * @return  The rotated point.
	 */

	protected Point rotatePointForward(Point p) {
		// In the mirrored cases each mapping is its own inverse, for example (x, y) to (-y, -x)
		// and back, so rotatePointBackward repeats the same formulas. Example, orientation 1 not
		// mirrored: (3, 1) goes to (-1, 3). An orientation outside 0 to 3 returns p itself.
		Point ret = p;
		// mirrored orientations
		if (hasFlag(orientation)) {
			switch (orientation) {
			case 0:
				ret = new Point(-p.x, p.y);
				break;
			case 1:
				ret = new Point(p.getY(), p.getX());
				break;
			case 2:
				ret = new Point(p.getX(), -p.getY());
				break;
			case 3:
				ret = new Point(-p.getY(), -p.getX());
				break;
			}
		} else {
			switch (orientation) {
			case 0:
				ret = p;
				break;
			case 1:
				ret = new Point(-p.getY(), p.getX());
				break;
			case 2:
				ret = new Point(-p.getX(), -p.getY());
				break;
			case 3:
				ret = new Point(p.getY(), -p.getX());
				break;
			}
		}
		return ret;
	}

	/**
	 * Utility method to rotate a point.
	 * @param p      Point to rotate.
	 * @return  The rotated point.
	 */

	protected Point rotatePointBackward(Point p) {
		// For orientation 1 not mirrored, (-1, 3) maps back to (3, 1). Orientation 2 not mirrored
		// negates both coordinates, a half turn that equals its own inverse. Only cases 1 and 3
		// differ from rotatePointForward.
		Point ret = p;
		// mirrored orientations
		if (hasFlag(orientation)) {
			switch (orientation) {
			case 0:
				ret = new Point(-p.x, p.y);
				break;
			case 1:
				ret = new Point(p.getY(), p.getX());
				break;
			case 2:
				ret = new Point(p.getX(), -p.getY());
				break;
			case 3:
				ret = new Point(-p.getY(), -p.getX());
				break;
			}
		} else {
			switch (orientation) {
			case 0:
				ret = p;
				break;
			case 1:
				ret = new Point(p.getY(), -p.getX());
				break;
			case 2:
				ret = new Point(-p.getX(), -p.getY());
				break;
			case 3:
				ret = new Point(-p.getY(), p.getX());
				break;
			}
		}
		return ret;
	}

	/**
	 * Each saved original is registered again under its key, and both fields are cleared so a
	 * later run starts empty. A key that had no provider before preLayout is not touched.
	 */
	private void restoreProviders(LayoutGraph graph) {
		if (savedSourcePorts != null) {
			graph.addDataProvider(LayoutDataKeys.SOURCE_PORTS, savedSourcePorts);
			savedSourcePorts = null;
			wrappedSourcePorts = null;
		}
		if (savedTargetPorts != null) {
			graph.addDataProvider(LayoutDataKeys.TARGET_PORTS, savedTargetPorts);
			savedTargetPorts = null;
			wrappedTargetPorts = null;
		}
	}

	private void transformLabelsInverse(LayoutGraph graph) {
		applyToLabels(graph, true);
	}

	/**
	 * When a key has no provider, its saved field becomes null and no wrapper is added for it.
	 */
	private void wrapProviders(LayoutGraph graph) {
		savedSourcePorts = graph.getDataProvider(LayoutDataKeys.SOURCE_PORTS);
		if (savedSourcePorts != null) {
			wrappedSourcePorts = new PortDataWrapper(savedSourcePorts);
			graph.addDataProvider(LayoutDataKeys.SOURCE_PORTS, wrappedSourcePorts);
		}
		savedTargetPorts = graph.getDataProvider(LayoutDataKeys.TARGET_PORTS);
		if (savedTargetPorts != null) {
			wrappedTargetPorts = new PortDataWrapper(savedTargetPorts);
			graph.addDataProvider(LayoutDataKeys.TARGET_PORTS, wrappedTargetPorts);
		}
	}

	private void transformLabels(LayoutGraph graph) {
		applyToLabels(graph, false);
	}

	/**
	 * The boolean is the rotation direction: true in preLayout, false in postLayout. Node labels
	 * keep their placement, while edge labels also have their placement bits exchanged on mirrored
	 * orientations.
	 */
	private void applyToLabels(LayoutGraph graph, boolean ascending) {
		DataProvider labels = graph.getDataProvider(LabelKeys.NODE_LABELS);
		if (labels != null) {
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				// Providers under these keys must return Label arrays or null; null and empty
				// arrays are skipped.
				Label[] node_labels = (Label[]) labels.get(nc.node());
				if (node_labels != null && node_labels.length > 0) {
					for (int i = 0; i < node_labels.length; i++) {
						transformLabel(node_labels[i], ascending);
					}
				}
			}
		}
		labels = graph.getDataProvider(LabelKeys.EDGE_LABELS);
		if (labels != null) {
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Label[] edge_labels = (Label[]) labels.get(ec.edge());
				if (edge_labels != null) {
					for (int i = 0; i < edge_labels.length; i++) {
						transformLabelAndFlip(edge_labels[i], ascending);
					}
				}
			}
		}
	}

	/**
	 * Only the label's center and up vector are rotated. Width and height are kept, so the box is
	 * placed around the new center. Example, orientation 1 not mirrored, forward: a 10 by 4 label
	 * at (0, 0) has center (5, 2), which maps to (-2, 5), so the label is placed at (-7, 3).
	 */
	private void transformLabel(Label label, boolean forward) {
		Point p1 = new Point(label.getX() + label.getWidth() / 2., label.getY() + label.getHeight() / 2.);
		p1 = rotatePoint(p1, forward);
		Point p2 = new Point(label.getOrientedBox().getUpX(), label.getOrientedBox().getUpY());
		p2 = rotatePoint(p2, forward);
		label.getOrientedBox().setUpVector(p2.x, p2.y);
		label.setLocation(p1.getX() - label.getWidth() / 2., p1.getY() - label.getHeight() / 2.);
	}

	/**
	 * Does the same center and up-vector rotation as transformLabel, then adjusts the placement
	 * bits when the orientation is mirrored.
	 */
	private void transformLabelAndFlip(Label label, boolean forward) {
		Point p1 = new Point(label.getX() + label.getWidth() / 2., label.getY() + label.getHeight() / 2.);
		p1 = rotatePoint(p1, forward);
		Point p2 = new Point(label.getOrientedBox().getUpX(), label.getOrientedBox().getUpY());
		p2 = rotatePoint(p2, forward);
		label.getOrientedBox().setUpVector(p2.x, p2.y);
		boolean flip = hasFlag(orientation);
		label.setLocation(p1.getX() - label.getWidth() / 2., p1.getY() - label.getHeight() / 2.);
		if (flip) {
			// keep the low bits and exchange the bits 16 and 32 of the placement
			int dir1 = label.getPlacement() & 7;
			int dir2 = label.getPlacement() & 56;
			if ((dir2 & 8) != 0) {
				dir1 |= 8;
			}
			if ((dir2 & 16) != 0) {
				dir1 |= 32;
			}
			if ((dir2 & 32) != 0) {
				dir1 |= 16;
			}
			label.setPlacement((byte) dir1);
		}
	}

	/**
	 * Each case passes the four side values of rect to the RectD constructor in a different order.
	 * The mirrored default branch serves orientation 0. An unmirrored orientation 0, or any
	 * orientation outside 0 to 3, returns rect itself.
	 */
	public RectD rotateRect(RectD rect) {
		if (hasFlag(orientation)) {
			switch (orientation) {
			case 1:
				return new RectD(rect.left, rect.top, rect.right, rect.bottom);
			case 2:
				return new RectD(rect.bottom, rect.left, rect.top, rect.right);
			case 3:
				return new RectD(rect.right, rect.bottom, rect.left, rect.top);
			default:
				return new RectD(rect.top, rect.right, rect.bottom, rect.left);
			}
		} else {
			switch (orientation) {
			case 1:
				return new RectD(rect.left, rect.bottom, rect.right, rect.top);
			case 2:
				return new RectD(rect.bottom, rect.right, rect.top, rect.left);
			case 3:
				return new RectD(rect.right, rect.top, rect.left, rect.bottom);
			}
		}
		return rect;
	}

	/**
	 * Always builds a new Size. Orientations other than 1 and 3 keep width and height as given.
	 */
	public Size swapSize(Size size) {
		switch (orientation) {
		case 1:
		case 3:
			return new Size(size.getHeight(), size.getWidth());
		default:
			return new Size(size.getWidth(), size.getHeight());
		}
	}

	/**
	 * Because it is an inner class, each call reads the enclosing stage's current orientation and
	 * flags.
	 */
	public final class PointRotator {
		public Point rotateBack(Point point) {
			return rotatePointBackward(point);
		}

		public Point rotateForward(Point point) {
			return rotatePointForward(point);
		}
	}

	/**
	 * Side values are the bits 1, 2, 4 and 8. A null value, data marked as any side, or a side
	 * outside those four is returned unchanged. The reverse flag is carried into every new
	 * PortData.
	 */
	private class PortDataWrapper extends DataMapAdapter {
		DataProvider provider;

		PortDataWrapper(DataProvider unwrapped) {
			provider = unwrapped;
		}

		public Object get(Object index) {
			PortData result = (PortData) provider.get(index);
			if (result != null && !result.isAnySide()) {

				boolean reverse = result.isReverse();
				// This local shadows the field with the same value.
				byte orientation = getOrientation();
				// On mirrored orientations, 0 exchanges sides 4 and 8, and 2 exchanges sides 1 and
				// 2. Orientations 1 and 3 map every side to a different one.
				if (hasFlag(orientation)) {
					switch (orientation) {
					case 0:
						switch (result.getSide()) {
						case 1:
							return result;
						case 2:
							return result;
						case 4:
							return PortData.create((byte) 8, reverse);
						case 8:
							return PortData.create((byte) 4, reverse);
						}
						break;
					case 1:
						switch (result.getSide()) {
						case 1:
							return PortData.create((byte) 8, reverse);
						case 2:
							return PortData.create((byte) 4, reverse);
						case 4:
							return PortData.create((byte) 2, reverse);
						case 8:
							return PortData.create((byte) 1, reverse);
						}
						break;
					case 2:
						switch (result.getSide()) {
						case 1:
							return PortData.create((byte) 2, reverse);
						case 2:
							return PortData.create((byte) 1, reverse);
						case 4:
							return result;
						case 8:
							return result;
						}
						break;
					case 3:
						switch (result.getSide()) {
						case 1:
							return PortData.create((byte) 4, reverse);
						case 2:
							return PortData.create((byte) 8, reverse);
						case 4:
							return PortData.create((byte) 1, reverse);
						case 8:
							return PortData.create((byte) 2, reverse);
						}
						break;
					}
					return result;
				}

				// For plain rotations, orientation 0 has no case and falls through to return
				// result. Example, orientation 1: side 1 is reported as 4, 4 as 2, 2 as 8 and 8 as
				// 1, so the four sides form one cycle.
				switch (orientation) {
				case 1:
					switch (result.getSide()) {
					case 1:
						return PortData.create((byte) 4, reverse);
					case 2:
						return PortData.create((byte) 8, reverse);
					case 4:
						return PortData.create((byte) 2, reverse);
					case 8:
						return PortData.create((byte) 1, reverse);
					}
					break;
				case 2:
					switch (result.getSide()) {
					case 1:
						return PortData.create((byte) 2, reverse);
					case 2:
						return PortData.create((byte) 1, reverse);
					case 4:
						return PortData.create((byte) 8, reverse);
					case 8:
						return PortData.create((byte) 4, reverse);
					}
					break;
				case 3:
					switch (result.getSide()) {
					case 1:
						return PortData.create((byte) 8, reverse);
					case 2:
						return PortData.create((byte) 4, reverse);
					case 4:
						return PortData.create((byte) 1, reverse);
					case 8:
						return PortData.create((byte) 2, reverse);
					}
					break;
				}
			}

			return result;
		}
	}

	/**
	 * Values that are Size instances go through swapSize. All other values, null included, are
	 * returned as stored.
	 */
	class PointDataWrapper extends DataMapAdapter {
		DataProvider provider;

		PointDataWrapper(DataProvider unwrapped) {
			provider = unwrapped;
		}

		public Object get(Object index) {
			Object result = provider.get(index);
			if (result instanceof Size) {
				Size unwrapped = (Size) result;
				result = swapSize(unwrapped);

			}
			return result;
		}
	}

	class RectDataWrapper extends DataMapAdapter {
		DataProvider provider;

		RectDataWrapper(DataProvider unwrapped) {
			provider = unwrapped;
		}

		/**
		 * RectD.fromObject turns the stored value into a rectangle. When it yields null, null is
		 * returned rather than the stored value.
		 */
		public Object get(Object index) {
			Object result = provider.get(index);
			RectD unwrapped = RectD.fromObject(result);
			if (unwrapped != null) {
				return rotateRect(unwrapped);
			}
			return unwrapped;
		}
	}
}
