/*
 * Models one edge of a spiral-tree bundle as a logarithmic spiral whose geometry is computed on
 * demand from center, target and tangent factor, and sampled into polylines for drawing and hit
 * tests. Spirals form a tree: the two-argument setTargetSpiral pins this spiral's target to a
 * point on another spiral and registers it as a listener there. notifySpirals on the parent then
 * moves every descendant's target and marks its edge realizer dirty. getBestTargetPosition scans
 * positions on the parent to pick that branching point, scoring each by branch length, curvature,
 * baseline distance, obstacles and crossings. The Shape methods and painting rebuild the complete
 * path from the root down on every call.
 */
package de.caldenia.visualization.layout.edgebundling.spiral;

import com.infomatiq.jsi.Rectangle;
import com.infomatiq.jsi.SpatialIndex;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

import de.caldenia.visualization.layout.edgebundling.spiral.spatialIndex.SaveToListProcedure;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Logarithmic spiral of a spiral-tree edge bundle. The spiral runs from its target (where the
 * edge leaves its bundle: the bundle's root, or a point on the spiral it branches from) around
 * its center (the other end of the edge) into the center: at angle a swept from the target the
 * radius is r(a) = r0 * exp(-a / k), k being the tangent angle factor, until it reaches the node
 * radius. Positions on a spiral are given by this swept angle. As a component it draws itself.
 */
public class Spiral extends JComponent implements Shape, Comparable<Spiral> {

	private static final long serialVersionUID = 1L;

	/** Sample points per radian. */
	private static final int SAMPLES_PER_RADIAN = 8;

	/** Penalty factor of a branch crossing another branch (crossing free bundles avoid them). */
	private static final double CROSSING_PENALTY = 2;

	/** The spiral being dragged in the demo frames. */
	public static Spiral selectedSpiral;

	private double centerX;
	private double centerY;
	/**
	 * Overwritten by setTargetSpiral and notifySpirals while this spiral branches from another, so
	 * a direct setTarget lasts only until the parent next notifies.
	 */
	private double targetX;
	private double targetY;
	private double tangentAngle;
	private double nodeRadius;
	/**
	 * Sets the sign of the swept angle in point: true subtracts it from the start direction, false
	 * adds it; the two-argument setTargetSpiral may flip it when optimizeLength is on.
	 */
	private boolean counterclockwise = true;

	private Spiral targetSpiral;
	/**
	 * Swept angle on targetSpiral where this spiral branches off; notifySpirals reads it back to
	 * re-place the target.
	 */
	private double targetSpiralPosition;
	/**
	 * Spirals whose targetSpiral is this one; the two-argument setTargetSpiral adds them, and they
	 * are removed when they switch parent or detach.
	 */
	private final Set<Spiral> listeners = new HashSet<Spiral>();
	private SpiralEdgeRealizer edgeRealizer;

	private boolean limitCurvature;
	private double maxCurvature = Math.PI;
	private boolean optimizeLength;
	private boolean thickBundles;
	/**
	 * Sideways offset of sampled points, applied only while thickBundles is on.
	 */
	private double shiftLength;

	/**
	 * @param tangentAngle
	 *            k of r(a) = r0 * exp(-a / k): the larger, the more the spiral winds
	 */
	public Spiral(double centerX, double centerY, double targetX, double targetY, double tangentAngle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.tangentAngle = tangentAngle;
	}

	/**
	 * A spiral with the default tangent angle factor tan(pi/3).
	 */
	public Spiral(double centerX, double centerY, double targetX, double targetY) {
		this(centerX, centerY, targetX, targetY, Math.tan(Math.PI / 3));
	}

	/**
	 * The copy branches from the same spiral at the same position, which also registers it as a
	 * listener there; the edge realizer and this spiral's own listeners are not carried over.
	 */
	public Spiral createCopy() {
		Spiral copy = new Spiral(centerX, centerY, targetX, targetY, tangentAngle);
		copy.nodeRadius = nodeRadius;
		copy.counterclockwise = counterclockwise;
		copy.limitCurvature = limitCurvature;
		copy.maxCurvature = maxCurvature;
		copy.optimizeLength = optimizeLength;
		copy.thickBundles = thickBundles;
		copy.shiftLength = shiftLength;
		if (targetSpiral != null) {
			copy.setTargetSpiral(targetSpiral, targetSpiralPosition);
		}
		return copy;
	}

	// --- geometry -----------------------------------------------------------------------------

	private double startRadius() {
		// The start radius r0 is the distance from center to target.
		return Math.hypot(targetX - centerX, targetY - centerY);
	}

	/**
	 * The angle swept from the target until the radius is the node radius.
	 */
	public double getSpiralAngle() {
		double r0 = startRadius();
		// The node radius is floored at 1e-3 so the logarithm stays finite for a zero radius.
		// Example: r0 = 100, node radius 10, k = tan(pi/3) ≈ 1.732 gives 1.732 * ln 10 ≈ 3.99 rad;
		// a target inside the node radius gives 0.
		double end = Math.max(nodeRadius, 1e-3);
		return r0 <= end ? 0 : tangentAngle * Math.log(r0 / end);
	}

	/**
	 * The point at the given swept angle.
	 */
	public Point2D.Double getPointWithAngle(double angle) {
		return point(angle);
	}

	private Point2D.Double point(double angle) {
		// The clamp to [0, spiral angle] makes positions past the end give the end point at node
		// radius, and negative ones the target.
		double a = Math.max(0, Math.min(angle, getSpiralAngle()));
		double r = startRadius() * Math.exp(-a / tangentAngle);
		// The start direction points from center to target and is turned by the swept angle.
		double theta = Math.atan2(targetY - centerY, targetX - centerX) + (counterclockwise ? -a : a);
		return new Point2D.Double(centerX + r * Math.cos(theta), centerY + r * Math.sin(theta));
	}

	/**
	 * The point at the given share (0 to 1) of the swept angle.
	 */
	public Point2D.Double getSinglePoint(double share) {
		return point(share * getSpiralAngle());
	}

	/**
	 * The sample point of this spiral nearest to (x, y).
	 */
	public Point2D.Double getNearestPoint(double x, double y) {
		Point2D.Double best = null;
		// Linear search over the samples, so the result is accurate only to about 1/8 rad of sweep
		// and may be the appended center point.
		for (Point2D.Double point : samples(0, getSpiralAngle(), 0)) {
			if (best == null || point.distanceSq(x, y) < best.distanceSq(x, y)) {
				best = point;
			}
		}
		return best;
	}

	/**
	 * Sample points from position from to position to, shifted sideways by shift.
	 */
	private List<Point2D.Double> samples(double from, double to, double shift) {
		List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		// Example: a sweep of 3.99 rad gives ceil(31.9) = 32 steps, i.e. 33 points; at least 2
		// steps are always taken, even for an empty or reversed range.
		int steps = Math.max(2, (int) Math.ceil((to - from) * SAMPLES_PER_RADIAN));
		for (int s = 0; s <= steps; s++) {
			double a = from + (to - from) * s / steps;
			Point2D.Double point = point(a);
			if (shift != 0) {
				// sideways is perpendicular to the direction of the curve there
				Point2D.Double next = point(a + 1e-3);
				double dx = next.x - point.x, dy = next.y - point.y;
				double length = Math.hypot(dx, dy);
				// At the end of the spiral the probe point clamps onto the same point, so the
				// length is 0 and the last sample stays unshifted.
				if (length > 0) {
					// Offsets along the unit left normal (-dy, dx) of the local direction.
					point = new Point2D.Double(point.x - dy / length * shift, point.y + dx / length * shift);
				}
			}
			points.add(point);
		}
		// The center is appended only when the range reaches the end, and that last segment from
		// node radius to center is never shifted.
		if (to >= getSpiralAngle()) {
			points.add(new Point2D.Double(centerX, centerY));
		}
		return points;
	}

	/**
	 * The points of this spiral from the given position to its center, shifted sideways by the
	 * shift length if the bundle is thick.
	 */
	public List<Point2D.Double> getPointsListShifted(double from, boolean toCenter) {
		double shift = thickBundles ? shiftLength : 0;
		// With toCenter false, the argument marks the end of the range and sampling starts at the
		// target.
		return toCenter ? samples(from, getSpiralAngle(), shift) : samples(0, from, shift);
	}

	/**
	 * The path from the given position to the center (toCenter) or from the target to the given
	 * position, shifted sideways.
	 */
	public GeneralPath getPathToPositionShifted(double position, double shift, boolean toCenter) {
		List<Point2D.Double> points = toCenter ? samples(position, getSpiralAngle(), shift) : samples(0, position, shift);
		return toPath(points);
	}

	/**
	 * The whole path of the edge: along the spirals it branches from (from their roots) to the
	 * branching point, then along this spiral into the center.
	 */
	public GeneralPath getPathComplete() {
		List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		collect(points, getSpiralAngle());
		return toPath(points);
	}

	private void collect(List<Point2D.Double> points, double until) {
		// The parent's samples up to the branching position come first, so the points run from the
		// bundle's root through every ancestor to this spiral's center.
		if (targetSpiral != null) {
			targetSpiral.collect(points, targetSpiralPosition);
		}
		points.addAll(samples(0, until, thickBundles ? shiftLength : 0));
	}

	private static GeneralPath toPath(List<Point2D.Double> points) {
		GeneralPath path = new GeneralPath();
		for (int k = 0; k < points.size(); k++) {
			// The first point starts the path; an empty list gives an empty path.
			if (k == 0) {
				path.moveTo(points.get(k).x, points.get(k).y);
			} else {
				path.lineTo(points.get(k).x, points.get(k).y);
			}
		}
		return path;
	}

	/**
	 * The direction (angle) in which the spiral runs at the given position.
	 */
	private double direction(double position) {
		// At or past the end both points clamp to the same spot and atan2(0, 0) gives 0.
		Point2D.Double a = point(position), b = point(position + 1e-3);
		return Math.atan2(b.y - a.y, b.x - a.x);
	}

	// --- branching ----------------------------------------------------------------------------

	/**
	 * Sets the spiral this one branches from, without a position yet (to try positions).
	 */
	public void setTargetSpiral(Spiral spiral) {
		// Only unregisters from the old parent; the new one does not list this spiral and the
		// stored position stays as it was.
		if (targetSpiral != null) {
			targetSpiral.listeners.remove(this);
		}
		targetSpiral = spiral;
	}

	/**
	 * This spiral branches from the given spiral at the given position: its target becomes that
	 * point, and it follows the spiral when that changes.
	 */
	public void setTargetSpiral(Spiral spiral, double position) {
		setTargetSpiral(spiral);
		targetSpiralPosition = position;
		if (spiral != null) {
			spiral.listeners.add(this);
			// The target moves onto the parent at that position, which must happen before the
			// winding test below because direction(0) depends on the target.
			Point2D.Double point = spiral.point(position);
			targetX = point.x;
			targetY = point.y;
			if (optimizeLength) {
				// wind in the sense that leaves the spiral most smoothly
				counterclockwise = true;
				double ccw = Math.abs(angleDifference(direction(0), spiral.direction(position)));
				counterclockwise = false;
				double cw = Math.abs(angleDifference(direction(0), spiral.direction(position)));
				// Each sense is tried by setting the flag and measuring the turn between this
				// spiral's start direction and the parent's direction; a tie keeps
				// counterclockwise.
				counterclockwise = ccw <= cw;
			}
		}
	}

	/**
	 * Searches the position on the target spiral from which this spiral branches off best: among
	 * the given number of positions between from and to (at most the end of the target spiral),
	 * the one with the shortest branch, where the branch meets the target spiral at an angle
	 * between the given bounds (if curvature is limited), its branching point lies within the
	 * baseline limit of the direct line, it crosses no obstacle, and crossings with other indexed
	 * branches count extra.
	 * 
	 * @return the position and its cost (Double.MAX_VALUE if none fits)
	 */
	public double[] getBestTargetPosition(double from, double to, int steps, double maxCurvatureAngle,
			double minCurvatureAngle, Line2D.Double directLine, boolean baselineLimitActivated,
			double baselineLimit, SpatialIndex spatialIndex, HashMap<Integer, Line2D.Double> mapIDtoLine,
			SpatialIndex obstacles, HashMap<Integer, Node> mapIDtoObstacleNode,
			HashMap<Integer, Rectangle2D.Double> mapIDtoObstacleRectangle, EdgeMap mapEdgeToNodeIDs,
			EdgeMap mapEdgeToSegmentIDs) {
		double[] best = { -1, Double.MAX_VALUE };
		// {-1, Double.MAX_VALUE} is also returned when no position passes the filters.
		if (targetSpiral == null || steps < 1) {
			return best;
		}
		// Positions are spaced evenly, both ends included; example: from 0, end 2, steps 4 tries
		// 0, 0.5, 1, 1.5 and 2.
		double end = Math.min(to, targetSpiral.getSpiralAngle());
		Edge edge = edgeRealizer == null ? null : edgeRealizer.getEdge();
		// One procedure is reused and cleared before each query.
		SaveToListProcedure found = new SaveToListProcedure();
		for (int s = 0; s <= steps; s++) {
			double position = from + (end - from) * s / steps;
			Point2D.Double join = targetSpiral.point(position);
			Line2D.Double branch = new Line2D.Double(join, new Point2D.Double(centerX, centerY));
			if (limitCurvature || maxCurvatureAngle > minCurvatureAngle) {
				// Measures the angle between the straight branch from the join to the center and
				// the parent's running direction at the join.
				double angle = Math.abs(angleDifference(Math.atan2(centerY - join.y, centerX - join.x),
						targetSpiral.direction(position)));
				if (angle > maxCurvatureAngle || angle < minCurvatureAngle) {
					continue;
				}
			}
			if (baselineLimitActivated && directLine != null && directLine.ptSegDist(join) > baselineLimit) {
				continue;
			}
			// The query box spans the join and the center, so the index returns only items near
			// the straight branch.
			Rectangle box = new Rectangle((float) join.x, (float) join.y, (float) centerX, (float) centerY);
			if (obstacles != null && crossesObstacle(obstacles, box, branch, edge, mapIDtoObstacleNode,
					mapIDtoObstacleRectangle)) {
				continue;
			}
			// The cost is the straight length of the branch, not the length of the spiral.
			double cost = join.distance(centerX, centerY);
			if (spatialIndex != null && mapIDtoLine != null) {
				found.clear();
				spatialIndex.intersects(box, found);
				@SuppressWarnings("unchecked")
				Set<Integer> own = edge == null || mapEdgeToSegmentIDs == null ? null
						: (Set<Integer>) mapEdgeToSegmentIDs.get(edge);
				for (int id : found.getIds()) {
					Line2D.Double line = mapIDtoLine.get(id);
					// The edge's own segments and segments ending at the join are left out, since
					// touching at the branching point is not a crossing. Each remaining crossing
					// doubles the cost: 10 with two crossings gives 40.
					if ((own == null || !own.contains(id)) && line != null && line.intersectsLine(branch)
							&& line.getP1().distance(join) > 1e-6 && line.getP2().distance(join) > 1e-6) {
						cost *= CROSSING_PENALTY;
					}
				}
			}
			// The strict comparison keeps the earliest position among equal costs.
			if (cost < best[1]) {
				best[0] = position;
				best[1] = cost;
			}
		}
		return best;
	}

	private static boolean crossesObstacle(SpatialIndex obstacles, Rectangle box, Line2D.Double branch, Edge edge,
			HashMap<Integer, Node> mapIDtoObstacleNode, HashMap<Integer, Rectangle2D.Double> mapIDtoObstacleRectangle) {
		SaveToListProcedure found = new SaveToListProcedure();
		obstacles.intersects(box, found);
		for (int id : found.getIds()) {
			Node node = mapIDtoObstacleNode == null ? null : mapIDtoObstacleNode.get(id);
			// Obstacles that are this edge's own end nodes are skipped, since the branch
			// necessarily ends at them.
			if (edge != null && node != null && (node == edge.source() || node == edge.target())) {
				continue;
			}
			Rectangle2D.Double rectangle = mapIDtoObstacleRectangle == null ? null : mapIDtoObstacleRectangle.get(id);
			// The index yields candidates by bounding box; the exact test is line against
			// rectangle.
			if (rectangle != null && rectangle.intersectsLine(branch)) {
				return true;
			}
		}
		return false;
	}

	private static double angleDifference(double a, double b) {
		double difference = a - b;
		// Wraps the difference into [-PI, PI]; example: a = 3, b = -3 gives 6, wrapped to 6 - 2PI
		// ≈ -0.28.
		while (difference > Math.PI) {
			difference -= 2 * Math.PI;
		}
		while (difference < -Math.PI) {
			difference += 2 * Math.PI;
		}
		return difference;
	}

	/**
	 * The spirals branching from this one follow it to their new branching points.
	 */
	public void notifySpirals() {
		// Iterates a copy, so changes to the listener set during the callbacks do not disturb the
		// loop.
		for (Spiral spiral : new ArrayList<Spiral>(listeners)) {
			Point2D.Double point = point(spiral.targetSpiralPosition);
			spiral.targetX = point.x;
			spiral.targetY = point.y;
			if (spiral.edgeRealizer != null) {
				spiral.edgeRealizer.setDirty();
			}
			// The recursion moves the whole subtree, since each child's own branches hang on the
			// child's moved points.
			spiral.notifySpirals();
		}
	}

	/**
	 * Detaches this spiral from the spiral it branches from.
	 */
	public void clearListener() {
		setTargetSpiral(null);
	}

	/**
	 * Detaches this spiral from the spiral it branches from and from the ones branching from it.
	 */
	public void clearMe() {
		clearListener();
		// A copy is needed because setTargetSpiral(null) removes each child from this very set
		// while the loop runs.
		for (Spiral spiral : new ArrayList<Spiral>(listeners)) {
			spiral.setTargetSpiral(null);
		}
		listeners.clear();
	}

	/**
	 * 0 for a spiral from the bundle's root, else one more than the spiral it branches from.
	 */
	public int getDepth() {
		return targetSpiral == null ? 0 : targetSpiral.getDepth() + 1;
	}

	/**
	 * Whether the target follows the spiral this one branches from.
	 */
	public boolean isTrailed() {
		return targetSpiral != null;
	}

	// --- plain properties ---------------------------------------------------------------------

	public void setCenter(double x, double y) {
		centerX = x;
		centerY = y;
	}

	public Point2D.Double getTarget() {
		return new Point2D.Double(targetX, targetY);
	}

	public void setTarget(double x, double y) {
		targetX = x;
		targetY = y;
	}

	public Spiral getTargetSpiral() {
		return targetSpiral;
	}

	public double getTargetSpiralPosition() {
		return targetSpiralPosition;
	}

	public double getTangentAngle() {
		return tangentAngle;
	}

	public void setTangentAngle(double tangentAngle) {
		this.tangentAngle = tangentAngle;
	}

	public void setNodeRadius(double nodeRadius) {
		this.nodeRadius = nodeRadius;
	}

	public SpiralEdgeRealizer getEdgeRealizer() {
		return edgeRealizer;
	}

	public void setEdgeRealizer(SpiralEdgeRealizer edgeRealizer) {
		this.edgeRealizer = edgeRealizer;
	}

	public void setLimitCurvature(boolean limitCurvature) {
		this.limitCurvature = limitCurvature;
	}

	/**
	 * With the curvature limited, the tangent angle factor is kept below tan of this angle.
	 */
	public void setMaxCurvature(double maxCurvature) {
		this.maxCurvature = maxCurvature;
		// The tangent factor is clamped only if limitCurvature was set beforehand. Example: pi/4
		// gives tan = 1, so 1.732 becomes 1.
		if (limitCurvature && maxCurvature > 0 && maxCurvature < Math.PI / 2) {
			tangentAngle = Math.min(tangentAngle, Math.tan(maxCurvature));
		}
	}

	public void setOptimizeLength(boolean optimizeLength) {
		this.optimizeLength = optimizeLength;
	}

	public void setThickBundles(boolean thickBundles) {
		this.thickBundles = thickBundles;
	}

	public double getShiftLength() {
		return shiftLength;
	}

	public void setShiftLength(double shiftLength) {
		this.shiftLength = shiftLength;
	}

	// --- static helpers -----------------------------------------------------------------------

	/**
	 * The angle at (x1, y1) between the directions to (x0, y0) and to (x2, y2), 0 to PI.
	 */
	public static double computeAngle(double x0, double y0, double x1, double y1, double x2, double y2) {
		// Example: (1, 0), (0, 0), (0, 1) gives PI/2.
		double a = Math.atan2(y0 - y1, x0 - x1), b = Math.atan2(y2 - y1, x2 - x1);
		return Math.abs(angleDifference(a, b));
	}

	/**
	 * 1 if a, b, c turn counterclockwise (as computed in the plane), -1 if clockwise, 0 if they
	 * lie on a line.
	 */
	public static int counterclockwise(Point2D a, Point2D b, Point2D c) {
		// Example: (0, 0), (1, 0), (0, 1) gives a cross of 1, so 1.
		double cross = (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
		return cross > 0 ? 1 : cross < 0 ? -1 : 0;
	}

	/**
	 * The cross product of (x1, y1) and (x2, y2); positive if the second vector lies
	 * counterclockwise of the first (as computed in the plane).
	 */
	public static double crossProduct(double x1, double y1, double x2, double y2) {
		return x1 * y2 - y1 * x2;
	}

	/**
	 * Orders spirals by the position of their branching points, then by their sweep.
	 */
	@Override
	public int compareTo(Spiral other) {
		// Ordered by the branching position first, with the sweep breaking ties.
		int result = Double.compare(targetSpiralPosition, other.targetSpiralPosition);
		return result != 0 ? result : Double.compare(getSpiralAngle(), other.getSpiralAngle());
	}

	// --- as a shape: the complete path (the bounds are those of the component) ---------------

	@Override
	public Rectangle2D getBounds2D() {
		// Each Shape method builds the complete path afresh, so repeated hit tests redo the
		// sampling of every ancestor.
		return getPathComplete().getBounds2D();
	}

	@Override
	public boolean contains(double x, double y) {
		return getPathComplete().contains(x, y);
	}

	@Override
	public boolean contains(Point2D point) {
		return getPathComplete().contains(point);
	}

	@Override
	public boolean intersects(double x, double y, double w, double h) {
		return getPathComplete().intersects(x, y, w, h);
	}

	@Override
	public boolean intersects(Rectangle2D r) {
		return getPathComplete().intersects(r);
	}

	@Override
	public boolean contains(double x, double y, double w, double h) {
		return getPathComplete().contains(x, y, w, h);
	}

	@Override
	public boolean contains(Rectangle2D r) {
		return getPathComplete().contains(r);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at) {
		return getPathComplete().getPathIterator(at);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return getPathComplete().getPathIterator(at, flatness);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		((Graphics2D) g).draw(getPathComplete());
	}
}
