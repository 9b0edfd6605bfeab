/*
 * Runs stress majorization: doLayoutInternal reads start positions and edge costs, restarts from
 * pivot MDS when the start is degenerate, and builds terms through TermManager, which receives
 * this object. iterate then moves each node in turn to the weighted mean of its terms' votes, in
 * place, so later nodes already see earlier moves. After each iteration it projects orthogonal
 * orderings or stops on small movement. The layout is optionally aligned back onto the start by
 * rotation, and the positions are written to the graph. Layout, terms and graph are per-run state,
 * cleared when the run ends.
 */
package de.caldenia.visualization.layout.stress2;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDSCore;
import de.caldenia.visualization.layout.stress2.interfaces.OrthogonalConstrainsCaller;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.manager.OrthogonalOrderingManager;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.AbstractTerm;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Stress majorization by localized updates: in every iteration each node in turn moves to the
 * weighted mean of the positions its terms vote for, so that the weighted stress
 * sum w_ij (||x_i-x_j||-d_ij)^2 of the terms decreases. The terms, their weights and their
 * stabilities (one per iteration) come from a {@link StressMajorizationCaller} through the
 * {@link TermManager}, or are handed over directly. Orthogonal ordering constraints of an
 * {@link OrthogonalConstrainsCaller} are projected after every iteration.
 */
public final class StressMajorization implements Layouter {

	/** An iteration moving no node further than this ends the run. */
	private static final double MIN_MOVEMENT = 1e-3;

	/**
	 * Name of the node attribute looked up in the active network by getNewNodes.
	 */
	private static final String NEW_NODES_ATTRIBUTE = "m_NeW_nOdEs";

	private StressMajorizationCaller stressCaller;
	private OrthogonalConstrainsCaller orthogonalCaller;
	private boolean connectedComponentLayout;

	/** Positions, slot i belonging to node i of the graph; the terms share these points. */
	private Point2D.Double[] layout;
	/**
	 * Only stored and returned here.
	 */
	private Point2D.Double[] referenceLayout;
	/**
	 * Each term maps to stabilities indexed by iteration; iterations past the end reuse the last
	 * entry.
	 */
	private HashMap<AbstractTerm, double[]> terms;
	/**
	 * Only stored and returned here.
	 */
	private double[][] infiniteDistanceReplacement;

	private LayoutGraph graph;
	/**
	 * One cost per edge, in the order of the graph's edge array, recomputed at the start of each
	 * run.
	 */
	private double[] costs;
	private boolean costsUniform;
	private NodeList[] connectedComponents;

	public StressMajorization() {
	}

	public StressMajorization(StressMajorizationCaller caller) {
		this.stressCaller = caller;
	}

	/**
	 * A run on the given start positions and terms.
	 */
	public StressMajorization(Point2D.Double[] layout, HashMap<AbstractTerm, double[]> terms,
			StressMajorizationCaller caller) {
		this(caller);
		this.layout = layout;
		this.terms = terms;
	}

	public void setStressInterface(StressMajorizationCaller caller) {
		this.stressCaller = caller;
	}

	public void removeStressInterface() {
		this.stressCaller = null;
	}

	public void setOrthogonalInterface(OrthogonalConstrainsCaller caller) {
		this.orthogonalCaller = caller;
	}

	public void removeOrthogonalInterface() {
		this.orthogonalCaller = null;
	}

	/**
	 * With set, every connected component is laid out on its own (no terms between components);
	 * otherwise the whole graph is one node set and distances between components are replaced by
	 * finite ones.
	 */
	public void doConnectedComponentLayout(boolean componentLayout) {
		this.connectedComponentLayout = componentLayout;
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		doLayoutInternal(graph);
	}

	/**
	 * Runs the layout and writes the positions into the graph. Start positions and terms handed
	 * over beforehand are used for this run only.
	 */
	public void doLayoutInternal(LayoutGraph graph) {
		// The graph is stored first because TermManager.initTerms receives this object and can
		// read the graph, costs and components that are set before it.
		this.graph = graph;
		final Node[] nodes = graph.getNodeArray();
		try {
			// An empty graph returns at once, and the finally block still clears the per-run
			// state.
			if (nodes.length == 0) {
				return;
			}
			// Positions handed over by constructor or setLayout are used as they are; otherwise
			// they are read from the graph.
			if (layout == null) {
				layout = Helper4Layouts.getLayout(graph, nodes);
			}
			initCosts();
			// All points on one line or one spot would never leave it, so pivot MDS on the costs
			// gives a fresh start.
			if (nodes.length > 1 && isOnALine(layout)) {
				startFromPivotMDS();
			}
			connectedComponents = connectedComponentLayout ? GraphConnectivity.connectedComponents(graph) : new NodeList[] { new NodeList(nodes) };
			if (terms == null) {
				terms = TermManager.initTerms(this);
			}
			// Copied before iterating, since iterate moves the points in place; the copy is the
			// target of the optional Procrustes alignment.
			final Point2D.Double[] start = copy(layout);
			iterate(nodes);
			if (stressCaller != null && stressCaller.useProcrustes()) {
				alignTo(start);
			}
			for (int k = 0; k < nodes.length; k++) {
				graph.setCenter(nodes[k], layout[k].x, layout[k].y);
			}
		} finally {
			// Clearing here makes the next run read positions from the graph and build new terms
			// unless new ones are handed over; costs and components stay until then.
			layout = null;
			terms = null;
			this.graph = null;
		}
	}

	private void iterate(Node[] nodes) {
		// Reads the iteration count from the stress caller, so a run needs one set.
		final int numOfIter = getNumOfIter();
		final boolean fixX = stressCaller != null && stressCaller.hasFixedXCoords();
		final boolean fixY = stressCaller != null && stressCaller.hasFixedYCoords();
		OrthogonalOrderingManager ordering = null;
		if (orthogonalCaller != null) {
			// The orderings are created once over all nodes and then reused in every iteration.
			ordering = new OrthogonalOrderingManager(layout, connectedComponents, graph, orthogonalCaller);
			ordering.createOrderings(new NodeList(nodes));
		}
		for (int iter = 0; iter < numOfIter; iter++) {
			if (ordering != null) {
				ordering.setInitialLayout();
			}
			double maxMovement = 0;
			for (int k = 0; k < nodes.length; k++) {
				double x = 0, y = 0, weight = 0;
				for (Map.Entry<AbstractTerm, double[]> entry : terms.entrySet()) {
					final AbstractTerm term = entry.getKey();
					final double[] stabilities = entry.getValue();
					// Example: stabilities {0.5, 0.2} give 0.2 in iteration 5; an empty array
					// gives 0.
					final double stability = stabilities.length == 0 ? 0
							: stabilities[Math.min(iter, stabilities.length - 1)];
					term.localizedMethod(k, stability, fixX, fixY);
					x += term.getVotedX();
					y += term.getVotedY();
					weight += term.getTotalWeight();
				}
				// A node with no weighted votes stays where it is and adds nothing to the
				// movement.
				if (weight <= 0) {
					continue;
				}
				final Point2D.Double point = layout[k];
				// The new position is the summed votes divided by the summed weights, per axis,
				// except that fixed axes keep their coordinate.
				final double newX = fixX ? point.x : x / weight;
				final double newY = fixY ? point.y : y / weight;
				maxMovement = Math.max(maxMovement, point.distance(newX, newY));
				// moved in place, since the terms hold these very points
				point.x = newX;
				point.y = newY;
			}
			// With orderings present the movement test is skipped, so every iteration runs.
			if (ordering != null) {
				if (orthogonalCaller.hasXOrdering()) {
					ordering.minStressProjection(true);
				}
				if (orthogonalCaller.hasYOrdering()) {
					ordering.minStressProjection(false);
				}
			} else if (maxMovement < MIN_MOVEMENT) {
				break;
			}
		}
	}

	/**
	 * Whether all positions lie on one line or one spot. The terms vote only for points on that
	 * line (a partner at distance 0 votes for its own position), so the layout would never leave it.
	 */
	private static boolean isOnALine(Point2D.Double[] points) {
		double mx = 0, my = 0;
		for (Point2D.Double point : points) {
			mx += point.x / points.length;
			my += point.y / points.length;
		}
		double xx = 0, yy = 0, xy = 0;
		for (Point2D.Double point : points) {
			xx += (point.x - mx) * (point.x - mx);
			yy += (point.y - my) * (point.y - my);
			xy += (point.x - mx) * (point.y - my);
		}
		// Compares the determinant of the covariance against the squared trace. Example: (0, 0),
		// (1, 1), (2, 2) gives xx = yy = xy = 2, so 4 - 4 = 0 and the test holds; one shared spot
		// gives 0 <= 0.
		return xx * yy - xy * xy <= 1e-9 * (xx + yy) * (xx + yy);
	}

	/**
	 * Replaces the coordinates that are not kept by those of pivot MDS on the edge costs, in place,
	 * since terms handed over may hold these very points.
	 */
	private void startFromPivotMDS() {
		final double[][] mds = new MDSCore().mdsLayout(graph, costs);
		// The MDS rows are taken in node order, matching the layout slots; a fixed axis keeps its
		// old coordinates.
		for (int k = 0; k < layout.length; k++) {
			if (stressCaller == null || !stressCaller.hasFixedXCoords()) {
				layout[k].x = mds[k][0];
			}
			if (stressCaller == null || !stressCaller.hasFixedYCoords()) {
				layout[k].y = mds[k][1];
			}
		}
	}

	/**
	 * Edge costs in edge order: uniform, or read from the caller's attribute (interpolated into
	 * the caller's min/max range if asked for).
	 */
	private void initCosts() {
		final Edge[] edges = graph.getEdgeArray();
		final AttributeInterface<Edge> attribute = stressCaller == null ? null : stressCaller.getAttributeInterface();
		costsUniform = attribute == null;
		if (costsUniform) {
			costs = new double[edges.length];
			// Without a caller every edge costs 1.
			Arrays.fill(costs, stressCaller == null ? 1d : stressCaller.getUniformEdgeCosts());
			return;
		}
		costs = Helper4Layouts.getCostsFromAttr(edges, attribute);
		if (stressCaller.interpolateMinMax() && costs.length > 0) {
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double c : costs) {
				min = Math.min(min, c);
				max = Math.max(max, c);
			}
			final double low = stressCaller.getMinInterpolationValue();
			final double high = stressCaller.getMaxInterpolationValue();
			for (int k = 0; k < costs.length; k++) {
				// Maps costs linearly onto [low, high]; example: {2, 4, 6} onto [1, 3] gives 1, 2,
				// 3. If all costs are equal, each gets the midpoint.
				costs[k] = max == min ? (low + high) / 2 : low + (costs[k] - min) * (high - low) / (max - min);
			}
		}
	}

	/**
	 * Rotates and translates the layout onto the given positions (least squares).
	 */
	private void alignTo(Point2D.Double[] target) {
		final int n = layout.length;
		double lx = 0, ly = 0, tx = 0, ty = 0;
		for (int k = 0; k < n; k++) {
			lx += layout[k].x;
			ly += layout[k].y;
			tx += target[k].x;
			ty += target[k].y;
		}
		lx /= n;
		ly /= n;
		tx /= n;
		ty /= n;
		double dot = 0, cross = 0;
		for (int k = 0; k < n; k++) {
			final double ax = layout[k].x - lx, ay = layout[k].y - ly;
			final double bx = target[k].x - tx, by = target[k].y - ty;
			dot += ax * bx + ay * by;
			cross += ax * by - ay * bx;
		}
		// This is the rotation angle that best matches the centered layout to the centered target;
		// there is no scaling. Example: layout (0, 1) against target (1, 0) gives dot 0, cross -1,
		// an angle of -PI/2, and maps (0, 1) onto (1, 0).
		final double angle = Math.atan2(cross, dot);
		final double cos = Math.cos(angle), sin = Math.sin(angle);
		for (Point2D.Double point : layout) {
			final double ax = point.x - lx, ay = point.y - ly;
			// Rotates about the layout's centroid, then places that centroid on the target's
			// centroid.
			point.x = tx + cos * ax - sin * ay;
			point.y = ty + sin * ax + cos * ay;
		}
	}

	private static Point2D.Double[] copy(Point2D.Double[] points) {
		final Point2D.Double[] result = new Point2D.Double[points.length];
		for (int k = 0; k < points.length; k++) {
			// New points, so later in-place moves of the layout leave the copy untouched.
			result[k] = new Point2D.Double(points[k].x, points[k].y);
		}
		return result;
	}

	public Point2D.Double[] getLayout() {
		// Outside a run this is null unless positions were handed over, since the run clears it.
		return layout;
	}

	public void setLayout(Point2D.Double[] layout) {
		this.layout = layout;
	}

	public Point2D.Double[] getReferenceLayout() {
		return referenceLayout;
	}

	public void setReferenceLayout(Point2D.Double[] referenceLayout) {
		this.referenceLayout = referenceLayout;
	}

	/**
	 * The terms of the coming run, each with its stabilities per iteration.
	 */
	public HashMap<AbstractTerm, double[]> getTermList() {
		return terms;
	}

	public void setTerms(HashMap<AbstractTerm, double[]> terms) {
		this.terms = terms;
	}

	public List<StressTermObject> getTermObjects() {
		// Needs a stress caller set, as do getCentralities and getNumOfIter.
		return stressCaller.getTermList();
	}

	public LayoutGraph getGraph() {
		return graph;
	}

	public double[] getCosts() {
		return costs;
	}

	public boolean isCostsUniform() {
		return costsUniform;
	}

	public AttributeInterface<Node> getCentralities() {
		return stressCaller.getCentralities();
	}

	public NodeList[] getConnectedComponents() {
		return connectedComponents;
	}

	/**
	 * The nodes marked as new by the dynamic layouts, i.e. the nodes where the network changed.
	 */
	public AttributeInterface<Node> getIncidentChanges() {
		// Returns the same attribute as getNewNodes.
		return getNewNodes();
	}

	@SuppressWarnings("unchecked")
	public AttributeInterface<Node> getNewNodes() {
		final Network network = stressCaller == null ? null : stressCaller.getActiveNetwork();
		// With no caller or no active network there is no attribute to read, so null is returned.
		if (network == null) {
			return null;
		}
		return network.getNodeAttributeManager().getAttribute(NEW_NODES_ATTRIBUTE);
	}

	public int getNumOfIter() {
		return stressCaller.getNumberOfIterations();
	}

	public StressMajorizationCaller getStressCaller() {
		return stressCaller;
	}

	public double[][] getInfiniteDistanceReplacement() {
		return infiniteDistanceReplacement;
	}

	public void setInfiniteDistanceReplacement(double[][] replacement) {
		this.infiniteDistanceReplacement = replacement;
	}
}
