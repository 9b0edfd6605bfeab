/*
 * Lays out each bundle of edges as spirals, where every edge after the first is attached to the
 * spiral of an edge already placed in the bundle, at a chosen angular position. prepareNetwork
 * resets the spatial indices, builds the obstacle index and hides edges that do not start at a
 * selected node. doSingleBundle then runs getTargetSpirals2, which orders a bundle's edges by
 * priority and lets computeTargetEdges attach them greedily using the cost from
 * Spiral.getBestTargetPosition. Edges that find no target pile up in edgesNotBundled and are
 * retried against all bundled edges in doBundlingFinal. The segment index, obstacle index and id
 * maps are shared by all these steps, so prepareNetwork has to run first.
 */
package de.caldenia.visualization.layout.edgebundling.spiral;

import com.infomatiq.jsi.Rectangle;
import com.infomatiq.jsi.SpatialIndex;
import com.infomatiq.jsi.rtree.RTree;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.generators.Delaunay;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.util.LineStroke;
import de.caldenia.temporary.AbstractSameNodeEdgeBundlingForSpirals;
import de.caldenia.temporary.EdgeBundle;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;

/**
 * Holds both the settings and the per-run state for the layout; the index maps and edge lists are
 * rebuilt or cleared in prepareNetwork.
 */
public class SpiralEdgeBundling extends
		AbstractSameNodeEdgeBundlingForSpirals {

	private static Logger logger = Logger.getLogger(SpiralEdgeBundling.class);
	
	/**
	 * Edge orderings used by getTargetSpirals2; toString gives lowercase labels.
	 */
	public enum PriorityTypes {
		Furthest, Nearest, Random, Attribute;
		@Override
		public String toString() {
			switch (this) {
			case Furthest:
				return "furthest";
			case Nearest:
				return "nearest";
			case Random:
				return "random";
			case Attribute:
				return "attribute";

			}
			// Reached only by a constant without a case; all four current constants return above.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Passed as curvature whenever an edge gets its spiral, and used by doBundlingFinal as the
	 * tangent angle of edges left unbundled; the default is 60 degrees.
	 */
	private double rootCurvatureK = Math.PI / 3;
	private boolean optimizeLength = true;
	/**
	 * Angle handed to setTargetSpiral in getTargetSpirals; the default is 30 degrees.
	 */
	private double defaultTargetAngle = Math.PI / 6;
	private boolean limitCurvature;
	/**
	 * Read by getBestTargetPosition in computeTargetEdges and by setMaxCurvature in
	 * getTargetSpirals.
	 */
	private double maxCurvatureAngle;

	/**
	 * When true, doSingleBundle sets stroke widths and shifts spirals sideways by those widths.
	 */
	private boolean shiftBundles;

	/**
	 * Passed to getBestTargetPosition together with baselineLimitActivated, which tells whether it
	 * applies.
	 */
	private double baselineLimit;
	private boolean baselineLimitActivated;

	private AttributeFactory<AttributeInterface<Edge>> priorityAttribute;
	private AttributeFactory<AttributeInterface<Edge>> edgeWidthAttribute;
	/**
	 * Stroke width per unit of the edge width attribute.
	 */
	private double edgeWidthSingleUnit;

	private PriorityTypes priorityType;
	private int randomSeed;
	/**
	 * When true, an edge that finds no target is retried right after the next queued edge rather
	 * than at the end of the queue.
	 */
	private boolean postponeLight;

	private double minCurvatureAngle;

	/**
	 * R-tree of the bounding boxes of spiral segments, keyed by rectangleID; null unless
	 * crossing-free mode is on.
	 */
	SpatialIndex spatialIndex;

	/**
	 * R-tree of node boxes enlarged by m_minObstacleDistance; null unless obstacles are bypassed.
	 */
	SpatialIndex spatialObstacles;

	private HashMap<Integer, Node> mapIDtoObstacleNode;

	private HashMap<Integer, Rectangle2D.Double> mapIDtoObstacleRectangle;

	/**
	 * Next free id in spatialIndex, while obstacleID is the next free id in spatialObstacles; the
	 * two sequences are separate and each restarts at 0.
	 */
	private int rectangleID;
	private int obstacleID;

	protected HashMap<Integer, Spiral> mapIDtoSpiral;

	protected HashMap<Integer, Line2D.Double> mapIDtoLine;

	/**
	 * Maps an edge to the HashSet of its segment ids in spatialIndex; each call to
	 * addToSpatialIndex replaces the set.
	 */
	protected EdgeMap mapEdgeToSegmentIDs;

	/**
	 * Maps an edge to the HashSet of obstacle ids of the nodes it touches; passed to
	 * getBestTargetPosition.
	 */
	protected EdgeMap mapEdgeToNodeIDs;

	/**
	 * Both lists build up across all bundles of a run; doBundlingFinal uses them as the candidates
	 * and the retry queue.
	 */
	LinkedList<Edge> edgesBundled = new LinkedList<Edge>();
	LinkedList<Edge> edgesNotBundled = new LinkedList<Edge>();
	private boolean m_bypassObstacles;
	private boolean m_crossingFree;
	private double m_minObstacleDistance;
	/**
	 * Created in prepareNetwork, so bundle membership does not carry over between runs.
	 */
	private EdgeMap mapEdgeToBundle;

	/**
	 * Only stores the network and does not call the superclass.
	 */
	@Override
	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * resetSpatialIndex has to run before createObstacles, because it creates mapEdgeToNodeIDs,
	 * which createObstacles fills.
	 */
	@Override
	public void prepareNetwork() {
		super.prepareNetwork();

		resetSpatialIndex();

		Graph2D graph2D = network.getGraph2D();

		// parse obstacles
		createObstacles(graph2D);

		edgesBundled.clear();
		edgesNotBundled.clear();
		mapEdgeToBundle = graph2D.createEdgeMap();

		// if only selected nodes should be bundled, than remove the others
		Node[] nodeArray = graph2D.getNodeArray();
		// Keeps the outgoing edges of the selected nodes and hides all others; with no node
		// selected every edge is kept.
		EdgeMap edgeMap = graph2D.createEdgeMap();
		for (Node node : nodeArray) {
			if (graph2D.isSelected(node)) {
				for (EdgeCursor edgeCursor = node.outEdges(); edgeCursor.ok(); edgeCursor
						.next()) {
					Edge edge = (Edge) edgeCursor.current();
					edgeMap.setBool(edge, true);
				}
			}
		}

		// Edges are hidden only if at least one node is selected; an edge that ends at a selected
		// node but starts elsewhere is still hidden, since only outEdges are marked.
		boolean selection = graph2D.selectedNodes().ok();
		for (Edge edge : graph2D.getEdgeArray()) {
			if (selection && !edgeMap.getBool(edge)) {
				edgeHider.hide(edge);
			}

		}

	}

	/**
	 * Each non-group node becomes an obstacle rectangle enlarged by m_minObstacleDistance on every
	 * side, stored under one id in the R-tree and both id maps, and the id is added to the set of
	 * every incident edge.
	 */
	private void createObstacles(Graph2D graph2D) {
		if (m_bypassObstacles) {
			spatialObstacles = new RTree();
			spatialObstacles.init(null);
			// initialize some data structures
			if (mapIDtoObstacleNode == null) {
				mapIDtoObstacleNode = new HashMap<Integer, Node>();
			}
			mapIDtoObstacleNode.clear();

			if (mapIDtoObstacleRectangle == null) {
				mapIDtoObstacleRectangle = new HashMap<Integer, Rectangle2D.Double>();
			}
			mapIDtoObstacleRectangle.clear();

			obstacleID = 0;
			HierarchyManager hierarchyManager = graph2D.getHierarchyManager();
			for (NodeCursor nodeCursor = graph2D.nodes(); nodeCursor.ok(); nodeCursor
					.next()) {
				Node node = nodeCursor.node();
				// Group nodes are skipped, so only plain nodes act as obstacles.
				if (!hierarchyManager.isGroupNode(node)) {
					Rectangle2D.Double rectangleD = graph2D
							.getRealizer(node).getBoundingBox();

					// add a boundary frame of some given width (as set by user)
					// to the obstacles
					double obstacleFrameWidth = m_minObstacleDistance;
					// Example: a box at (10,20) with width 30 and height 40, at distance 5,
					// becomes a box at (5,15) with width 40 and height 50.
					rectangleD = new Rectangle2D.Double(
							rectangleD.getMinX() - obstacleFrameWidth,
							rectangleD.getMinY() - obstacleFrameWidth,
							rectangleD.getWidth() + 2 * obstacleFrameWidth,
							rectangleD.getHeight() + 2 * obstacleFrameWidth);

					// The jsi Rectangle takes two corner points, so the box is converted from
					// origin-and-size form to min and max corners.
					Rectangle rectangle = new Rectangle(
							(float) rectangleD.getMinX(),
							(float) rectangleD.getMinY(),
							(float) rectangleD.getMaxX(),
							(float) rectangleD.getMaxY());

					// This local takes its value from obstacleID and not from the field of the
					// same name used for the segment index.
					int rectangleID = this.obstacleID;
					spatialObstacles.add(rectangle, rectangleID);
					mapIDtoObstacleNode.put(rectangleID, node);
					mapIDtoObstacleRectangle.put(rectangleID, rectangleD);

					EdgeCursor incidentEdges = node.edges();
					for (; incidentEdges.ok(); incidentEdges.next()) {
						Edge edge = incidentEdges.edge();
						@SuppressWarnings("unchecked")
						HashSet<Integer> set = (HashSet<Integer>) mapEdgeToNodeIDs
								.get(edge);
						if (set == null) {
							set = new HashSet<Integer>();
							mapEdgeToNodeIDs.set(edge, set);
						}
						set.add(rectangleID);
					}

					obstacleID++;
				}
			}
		} else {
			spatialObstacles = null;
		}
	}

	/**
	 * Reads m_crossingFree, so changes to that flag apply from the next prepareNetwork onward.
	 */
	protected void resetSpatialIndex() {
		if (m_crossingFree) {
			// define a spatial index and initialize the resolver for obstacles
			spatialIndex = new RTree();
			spatialIndex.init(null);

			// initialize the variables for rectangle to spiral mapping
			rectangleID = 0;
			if (mapIDtoSpiral == null) {
				mapIDtoSpiral = new HashMap<Integer, Spiral>();
				mapIDtoSpiral.clear();
			} else {
				mapIDtoSpiral.clear();
			}

			if (mapIDtoLine == null) {
				mapIDtoLine = new HashMap<Integer, Line2D.Double>();
				mapIDtoLine.clear();
			}
			mapIDtoLine.clear();

			Graph2D graph2D = network.getGraph2D();
			mapEdgeToSegmentIDs = graph2D.createEdgeMap();
			mapEdgeToNodeIDs = graph2D.createEdgeMap();
		} else {
			// With spatialIndex null, computeTargetEdges skips segment indexing and
			// getBestTargetPosition receives no index.
			spatialIndex = null;
			mapEdgeToNodeIDs = network.getGraph2D().createEdgeMap();
		}
	}

	/**
	 * Returns a map from each edge to the edge it was attached to. A single-edge bundle only
	 * records its edge in edgesNotBundled and returns null, so doBundlingFinal can still attach
	 * that edge elsewhere. An empty bundle is rejected.
	 */
	public synchronized EdgeMap getTargetSpirals2(EdgeBundle bundle) {

		if (bundle.getEdges().size() == 0) {
			throw new RuntimeException("bundle should not be empty");
		} else if (bundle.getEdges().size() == 1) {
			edgesNotBundled.add(bundle.getEdges().get(0));
			return null;
		}

		Graph2D graph = (Graph2D) bundle.getSourceNode().getGraph();
		EdgeMap edge2TargetEdgeMap = graph.createEdgeMap();
		ArrayList<Edge> bundleEdges = bundle.getEdges();

		LinkedList<Edge> bundledEdges = new LinkedList<Edge>();
		LinkedList<Edge> notBundledEdges = new LinkedList<Edge>();

		// order the edges by the chosen priority
		switch (priorityType) {

		// Comparator with reverse false sorts the longest edge first; Nearest reverses this to put
		// the shortest first.
		case Furthest:
			Collections.sort(bundleEdges,
					new FurthestOppositeComparator(false));
			break;
		case Nearest:
			Collections.sort(bundleEdges, new FurthestOppositeComparator(true));
			break;
		case Random:
			// The seeded Random makes the shuffled order repeat for the same seed.
			Collections.shuffle(bundleEdges, new Random(randomSeed));
			break;
		case Attribute:
			// Without an attribute factory the edges keep their current order.
			if (priorityAttribute == null) {
				break;
			}
			final AttributeInterface priority = priorityAttribute
					.getAttribute(network);
			// Sorts ascending by the attribute's values, which must be mutually Comparable.
			Collections.sort(bundleEdges, new Comparator<Edge>() {
				@SuppressWarnings("unchecked")
				@Override
				public int compare(Edge edge1, Edge edge2) {
					return ((Comparable) priority.get(edge1))
							.compareTo(priority.get(edge2));
				}
			});
			break;
		default:
			throw new IllegalArgumentException();

		}

		Edge firstEdge = bundleEdges.get(0);
		// Every edge starts out unbundled; computeTargetEdges moves them into bundledEdges one at
		// a time, in the sorted order.
		notBundledEdges.addAll(bundleEdges);

		computeTargetEdges(edge2TargetEdgeMap, bundledEdges, notBundledEdges,
				graph);

		edgesBundled.addAll(bundledEdges);
		edgesNotBundled.addAll(notBundledEdges);

		// Bundle membership of these edges is written only after computeTargetEdges returns.
		for (Edge bundledEdge : bundledEdges) {
			mapEdgeToBundle.set(bundledEdge, bundle);
		}

		HashSet<Edge> setNotContained = new HashSet<Edge>();
		for (Edge bundledEdge : notBundledEdges) {
			setNotContained.add(bundledEdge);
		}

		ArrayList<Edge> listBundled = new ArrayList<Edge>(bundle.getEdges()
				.size() - setNotContained.size());
		for (Edge edge : bundle.getEdges()) {
			if (!setNotContained.contains(edge)) {
				listBundled.add(edge);
			}
		}

		// Stores the priority-sorted list back on the bundle.
		bundle.setEdges(bundleEdges);

		return edge2TargetEdgeMap;

	}

	/**
	 * Greedy queue: each polled edge gets a spiral realizer, and the first edge while bundledEdges
	 * is empty simply becomes the root. Any other edge is tested against every bundled edge and
	 * joins the one with the lowest cost. Edges that fail are requeued, and whatever is left in
	 * notBundledEdges when the method stops is unbundled.
	 */
	protected void computeTargetEdges(EdgeMap edge2TargetEdgeMap,
			LinkedList<Edge> bundledEdges, LinkedList<Edge> notBundledEdges,
			Graph2D graph) {
		// Clears the spirals of queued edges so that earlier results do not affect the new search.
		for (Edge edge : notBundledEdges) {
			EdgeRealizer er = graph.getRealizer(edge);
			if (er instanceof SpiralEdgeRealizer) {
				((SpiralEdgeRealizer) er).getSpiral().clearMe();
			}
		}

		int bound = 0;
		int maximumBoundIterations = notBundledEdges.size();
		// computes target edges for all edges that are not bundled yet
		while (notBundledEdges.size() > 0) {
			bound++;
			// Caps the work at 20 polls per initial queue entry; with 5 edges the loop stops after
			// 100 polls, even if some edges are still queued.
			if (bound > maximumBoundIterations * 20) {
				break;
			}
			Edge splitEdge = notBundledEdges.poll();
			Node source = splitEdge.source();
			Node target = splitEdge.target();
			Point sourcePoint = graph.getCenter(source);
			Point targetPoint = graph.getCenter(target);

			Line2D.Double directLine = new Line2D.Double(sourcePoint.x,
					sourcePoint.y, targetPoint.x, targetPoint.y);
			// give the edge a spiral realizer
			Edge edge2 = null;
			EdgeRealizer er = graph.getRealizer(splitEdge);
			SpiralEdgeRealizer spiralRealizer;

			if (er instanceof SpiralEdgeRealizer) {
				spiralRealizer = (SpiralEdgeRealizer) er;
				spiralRealizer.setEndPoints(source, target, rootCurvatureK);
			} else {
				spiralRealizer = new SpiralEdgeRealizer(er, source, target,
						rootCurvatureK);
				graph.setRealizer(splitEdge, spiralRealizer);

			}

			// if this is the first edge to process we do not have to
			// examine candidates
			if (bundledEdges.size() == 0) {
				bundledEdges.add(splitEdge);
				continue;
			}

			// otherwise go through all previously chosen target-edges and
			// choose the best bundling target
			double min = Double.MAX_VALUE;
			SpiralEdgeRealizer minRealizer = null;
			double targetPosition = -1;
			for (Edge candidateEdge : bundledEdges) {
				EdgeRealizer erCandidate = graph.getRealizer(candidateEdge);
				SpiralEdgeRealizer spiralRealizerCandidate = (SpiralEdgeRealizer) erCandidate;
				Spiral candidateSpiral = spiralRealizerCandidate.getSpiral();

				Spiral spiral = spiralRealizer.getSpiral();
				// The target is set only for the evaluation and cleared right after, so the spiral
				// is not left attached to a candidate it lost against.
				spiral.setTargetSpiral(candidateSpiral);
				double[] positionAndMin = spiral
						.getBestTargetPosition(0, Math.PI * 2, 20,
								maxCurvatureAngle, minCurvatureAngle,
								directLine, baselineLimitActivated,
								baselineLimit, spatialIndex, mapIDtoLine,
								spatialObstacles, mapIDtoObstacleNode,
								mapIDtoObstacleRectangle, mapEdgeToNodeIDs,
								mapEdgeToSegmentIDs);
				spiral.setTargetSpiral(null);

				double candidatePosition = positionAndMin[0];
				double candidateMin = positionAndMin[1];

				if (candidateMin < min) {
					min = candidateMin;
					minRealizer = spiralRealizerCandidate;
					targetPosition = candidatePosition;
				}
			}

			// minRealizer stays null only if no candidate had a cost below Double.MAX_VALUE.
			if (minRealizer != null) {
				// found a suitable target edge
				EdgeRealizer erSplit = graph.getRealizer(splitEdge);
				spiralRealizer = new SpiralEdgeRealizer(erSplit);

				Spiral targetSpiral = minRealizer.getSpiral();
				targetSpiral.getPointWithAngle(targetPosition);
				graph.setRealizer(splitEdge, spiralRealizer);

				// create a new spiral centered at the target point of the
				// split edge
				Spiral branchSpiral = new Spiral(targetPoint.x, targetPoint.y,
						1, 1);
				spiralRealizer.setSpiral(branchSpiral);
				branchSpiral.setTargetSpiral(targetSpiral, targetPosition);
				bundledEdges.add(splitEdge);
				// Puts the edge into the winner's bundle if it has none yet; within
				// getTargetSpirals2 neither edge has a mapping at this point, so this takes effect
				// in later passes such as doBundlingFinal.
				if (mapEdgeToBundle.get(splitEdge) == null) {
					Edge alreadyBundledEdge = minRealizer.getEdge();
					EdgeBundle bundle = (EdgeBundle) mapEdgeToBundle
							.get(alreadyBundledEdge);
					if (bundle != null) {
						mapEdgeToBundle.set(splitEdge, bundle);
						bundle.getEdges().add(splitEdge);
					}
				}

				// Indexing the new spiral's segments makes it visible to crossing checks for edges
				// placed later.
				if (spatialIndex != null) {
					addToSpatialIndex(spatialIndex, branchSpiral);
				}

				logger.info("Remaining Edges: " + notBundledEdges.size());

				edge2TargetEdgeMap.set(splitEdge, minRealizer.getEdge());
			} else {

				// Example with postponeLight: failing A from queue [B,C] gives [B,A,C]; without it
				// the queue becomes [B,C,A].
				if (postponeLight) {
					if (notBundledEdges.size() >= 1) {
						notBundledEdges.add(1, splitEdge);
						continue;
					}
				}

				notBundledEdges.add(splitEdge);
			}

		}
	}

	/**
	 * Cuts the shifted point list of the spiral into consecutive segments. Each segment gets the
	 * next rectangleID, its bounding box goes into the index, and the id is mapped to the spiral
	 * and to the line. For example, 5 points give 4 segments with 4 new ids.
	 */
	private void addToSpatialIndex(SpatialIndex spatialIndex2,
			Spiral newSpiral) {
		// split the shifted spiral into line segments and index each of them
		List<Point2D.Double> pointsListShifted = newSpiral.getPointsListShifted(0, true);
		List<Line2D.Double> newLinesList = new ArrayList<Line2D.Double>(
				pointsListShifted.size() - 1);
		Edge edge = newSpiral.getEdgeRealizer().getEdge();
		HashSet<Integer> newSegmentIDs = new HashSet<Integer>();
		for (int i = 0; i < pointsListShifted.size() - 1; i++) {

			Point2D.Double point1 = pointsListShifted.get(i);
			Point2D.Double point2 = pointsListShifted.get(i + 1);
			Line2D.Double line1 = new Line2D.Double(point1, point2);
			newLinesList.add(line1);

			Rectangle rect = new Rectangle((float) point1.x, (float) point1.y,
					(float) point2.x, (float) point2.y);

			// add the rectangle to the spatial index and map the rect ID to the
			// spiral
			int id = rectangleID;
			spatialIndex2.add(rect, id);
			mapIDtoSpiral.put(id, newSpiral);
			mapIDtoLine.put(id, line1);
			newSegmentIDs.add(id);

			rectangleID++;
		}
		mapEdgeToSegmentIDs.set(edge, newSegmentIDs);
	}

	/**
	 * Orders edges by the straight distance between the centers of their end nodes.
	 */
	private class FurthestOppositeComparator implements Comparator<Edge> {

		private int reverse = 1;

		public FurthestOppositeComparator(boolean reverse) {
			if (reverse) {
				this.reverse = -1;
			}
		}

		@Override
		public int compare(Edge edge1, Edge edge2) {
			Graph2D graph = (Graph2D) edge1.getGraph();
			double dist1 = graph.getCenter(edge1.source()).distanceTo(
					graph.getCenter(edge1.target()));
			double dist2 = graph.getCenter(edge2.source()).distanceTo(
					graph.getCenter(edge2.target()));

			// Example: lengths 10 and 4 give diff 6 and return -1, so 10 sorts first; with reverse
			// set the result is 1, so 4 sorts first.
			double diff = dist1 - dist2;

			if (diff < 0) {
				return 1 * reverse;
			} else if (diff > 0) {
				return -1 * reverse;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Delaunay-based targets: copies the bundle node and the far ends of its edges into a new
	 * graph, triangulates it, and builds a shortest-path tree from the copied bundle node. Each
	 * edge is then attached to the edge of its parent in that tree. Returns null for bundles of at
	 * most one edge.
	 */
	public EdgeMap getTargetSpirals(EdgeBundle bundle) {
		if (bundle.getEdges().size() <= 1) {
			// if there is only one edge, then no target edge needs to be sought
			return null;
		}
		Node node = bundle.getSourceNode();

		Graph2D graph = (Graph2D) node.getGraph();
		EdgeMap edge2TargetEdgeMap = graph.createEdgeMap();
		Graph2D delaunayGraph = new Graph2D();
		ArrayList<Edge> bundleEdges = bundle.getEdges();

		NodeMap orin2CopiedNode = graph.createNodeMap();
		NodeMap copiedNode2Orin = delaunayGraph.createNodeMap();

		Node newNode = delaunayGraph.createNode();
		delaunayGraph.setCenter(newNode, graph.getCenter(node));
		orin2CopiedNode.set(node, newNode);
		copiedNode2Orin.set(newNode, node);
		for (Edge edge : bundleEdges) {
			// Reverses such edges in the original graph, so the bundle node is the target of every
			// bundle edge afterwards.
			if (edge.source().equals(node)) {
				graph.reverseEdge(edge);
			}
			Node oppositeNode = edge.opposite(node);
			Node copiedNode = delaunayGraph.createNode();
			delaunayGraph.setCenter(copiedNode, graph.getCenter(oppositeNode));
			orin2CopiedNode.set(oppositeNode, copiedNode);
			copiedNode2Orin.set(copiedNode, oppositeNode);
		}

		new Delaunay().generateDelaunay(delaunayGraph);

		this.network.getEdgeAttributeManager();

		// keep only the first edge at the copied source node and remove the
		// others
		Graph2D delaunayUncommented = delaunayGraph;
		// Removes all but the first triangulation edge at the root copy, so only the node at the
		// other end of that edge can have the root as its parent.
		EdgeCursor edgesOnConvexHull = newNode.edges();
		Edge firstEdge = (Edge) edgesOnConvexHull.current();
		edgesOnConvexHull.next();
		ArrayList<Edge> edgesToDelete = new ArrayList<Edge>(
				edgesOnConvexHull.size());
		while (edgesOnConvexHull.ok()) {
			Edge nextEdge = (Edge) edgesOnConvexHull.current();
			edgesToDelete.add(nextEdge);
			edgesOnConvexHull.next();
		}
		for (Edge edge : edgesToDelete) {
			delaunayGraph.removeEdge(edge);
		}

		// Edge lengths are Euclidean distances between copied node centers and serve as weights
		// for the shortest-path tree.
		EdgeMap edgeLength = delaunayUncommented.createEdgeMap();
		for (Edge edge : delaunayUncommented.getEdgeArray()) {
			double x = delaunayUncommented.getCenterX(edge.source())
					- delaunayUncommented.getCenterX(edge.target());
			double y = delaunayUncommented.getCenterY(edge.source())
					- delaunayUncommented.getCenterY(edge.target());
			double length = Math.sqrt(x * x + y * y);
			edgeLength.setDouble(edge, length);
		}

		// compute a tree rooted at the copied source node; parentEdge maps
		// each node to the edge towards its parent
		NodeMap parent = delaunayUncommented.createNodeMap();
		NodeMap parentEdge = delaunayUncommented.createNodeMap();
		Node delRoot = newNode;
		ShortestPaths.computeShortestPathTree(delaunayGraph, delRoot, false,
				edgeLength, parent, parentEdge);
		for (Node node2 : delaunayUncommented.getNodeArray()) {
			if (node2 != delRoot) {
				Edge pEdge = (Edge) parentEdge.get(node2);
				Node oppositeNodeDelRoot = pEdge.opposite(node2);
				Node currentNode = (Node) copiedNode2Orin.get(node2);
				Node oppositeNode = (Node) copiedNode2Orin
						.get(oppositeNodeDelRoot);
				// Children of the root get no target and remain root spirals; example: for tree
				// root-A-B, B's edge maps to A's edge and A's edge maps to nothing.
				if (oppositeNodeDelRoot != delRoot) {
					Edge edgeBetweenNeighbours = oppositeNode
							.getEdgeTo(node);
					edge2TargetEdgeMap.set(currentNode.getEdgeTo(node),
							edgeBetweenNeighbours);
				}
			}
		}

		double curvatureK = rootCurvatureK;

		// Listeners are cleared before the endpoints are reset below.
		for (Edge edge : bundleEdges) {
			EdgeRealizer er = graph.getRealizer(edge);
			if (er instanceof SpiralEdgeRealizer) {
				((SpiralEdgeRealizer) er).getSpiral().clearListener();
			}
		}

		// set the spiral realizers of the bundle edges
		for (Edge edge : bundleEdges) {
			Node source = edge.source();
			Node target = edge.target();
			Edge split = null;

			EdgeRealizer er = graph.getRealizer(edge);
			if (er instanceof SpiralEdgeRealizer) {
				SpiralEdgeRealizer spiralRealizer = (SpiralEdgeRealizer) er;
				spiralRealizer.setEndPoints(source, target, curvatureK);
			} else {
				SpiralEdgeRealizer newEr = new SpiralEdgeRealizer(er, source,
						target, curvatureK);
				graph.setRealizer(edge, newEr);
			}
		}

		// Only edges with a parent edge are attached, using the configured length, curvature and
		// default angle settings.
		for (Edge edge : bundleEdges) {
			if (edge2TargetEdgeMap.get(edge) == null) {
				continue;
			}

			Spiral targetSpiral = ((SpiralEdgeRealizer) graph
					.getRealizer((Edge) edge2TargetEdgeMap.get(edge)))
					.getSpiral();

			Spiral currentSpiral = ((SpiralEdgeRealizer) graph
					.getRealizer(edge)).getSpiral();
			currentSpiral.setOptimizeLength(optimizeLength);
			currentSpiral.setLimitCurvature(limitCurvature);
			currentSpiral.setMaxCurvature(maxCurvatureAngle);
			currentSpiral.setTargetSpiral(targetSpiral, defaultTargetAngle);
		}

		return edge2TargetEdgeMap;

	}

	public void doLayoutBundle(EdgeBundle bundle) {

		Node node = bundle.getSourceNode();

		ArrayList<Edge> edges = bundle.getEdges();

	}

	public boolean getOptimizeLength() {
		return optimizeLength;
	}

	public void setOptimizeLength(boolean optimizeLength) {
		this.optimizeLength = optimizeLength;
	}

	public double getRootCurvatureK() {
		return rootCurvatureK;
	}

	/**
	 * Writes the maxBundleAngle inherited from the superclass.
	 */
	public void setMaxBundleAngle(double radians) {
		maxBundleAngle = radians;
	}

	public void setRootCurvatureK(double rootCurvatureK) {
		this.rootCurvatureK = rootCurvatureK;
	}

	public void setPriorityAttribute(
			AttributeFactory<AttributeInterface<Edge>> priorityAttribute) {
		this.priorityAttribute = priorityAttribute;
	}

	public void setPostponeLight(boolean postponeLight) {
		this.postponeLight = postponeLight;
	}

	public void setPriorityType(PriorityTypes priorityType) {
		this.priorityType = priorityType;
	}

	public void setRandomSeed(int randomSeed) {
		this.randomSeed = randomSeed;
	}

	public double getDefaultTargetAngle() {
		return defaultTargetAngle;
	}

	public void setDefaultTargetAngle(double defaultTargetAngle) {
		this.defaultTargetAngle = defaultTargetAngle;
	}

	public void setLimitCurvature(boolean limitCurvature) {
		this.limitCurvature = limitCurvature;
	}

	public void setMaxCurvatureAngle(double maxCurvatureAngle) {
		this.maxCurvatureAngle = maxCurvatureAngle;
	}

	public void setMinCurvatureAngle(double minCurvatureAngle) {
		this.minCurvatureAngle = minCurvatureAngle;
	}

	public void setShiftBundles(boolean thickBundles) {
		this.shiftBundles = thickBundles;
	}

	public void setEdgeWidthAttribute(
			AttributeFactory<AttributeInterface<Edge>> edgeWidthAttribute) {
		this.edgeWidthAttribute = edgeWidthAttribute;
	}

	public void setEdgeWidthSingleUnit(double d) {
		this.edgeWidthSingleUnit = d;

	}

	/**
	 * Read by createObstacles, so the change applies on the next prepareNetwork; the same is true
	 * for the distance setter below.
	 */
	public void setBypassObstacles(boolean activated) {
		this.m_bypassObstacles = activated;

	}

	public void setMinObstacleDistance(double i) {
		this.m_minObstacleDistance = i;

	}

	/**
	 * Read by resetSpatialIndex, so the change applies on the next prepareNetwork.
	 */
	public void setCrossingFree(boolean cf) {
		this.m_crossingFree = cf;
	}

	public void setBaselineLimitActivated(boolean activated) {
		this.baselineLimitActivated = activated;

	}

	public void setBaselineLimit(double i) {
		this.baselineLimit = i;

	}

	/**
	 * Computes the targets first, then, if shiftBundles is set, gives each edge a stroke width
	 * equal to its attribute value (1 if missing) times the unit, and shifts each spiral sideways
	 * by its offset.
	 */
	@Override
	public void doSingleBundle(EdgeBundle bundle) {
		getTargetSpirals2(bundle);
		@SuppressWarnings("unchecked")
		ArrayList<Edge> edges = bundle.getEdges();
		if (shiftBundles) {

			double edgeWidthSingleUnit = this.edgeWidthSingleUnit;
			AttributeInterface<Edge> edgeAttribute = edgeWidthAttribute
					.getAttribute(network);

			// sort the edges by their branching point
			Collections.sort(edges, new BranchingPointComparator());

			Graph2D graph = (Graph2D) bundle.getSourceNode().getGraph();

			double[] distances = new double[edges.size()];
			double sumDistance = 0;

			for (int i = 0; i < edges.size(); i++) {
				Edge edge = edges.get(i);

				double edgeWidth = edgeAttribute.getDouble(edge, 1)
						* edgeWidthSingleUnit;
				distances[i] = edgeWidth;
				sumDistance += edgeWidth;

				EdgeRealizer edgeRealizer = graph.getRealizer(edge);

				LineStroke.setLineWidth(edgeRealizer, edgeWidth);
			}

			// shift the spirals so that the widths of all edges are laid
			// side by side, centered around the common course
			sumDistance = -sumDistance / 2;
			// Offsets place the widths side by side around zero; for widths 2, 4, 2 the running
			// sum starts at -4 and the offsets are -3, 0 and 3.
			for (int i = 0; i < edges.size(); i++) {

				double distance = sumDistance + distances[i] / 2;
				sumDistance += distances[i];

				EdgeRealizer er = graph.getRealizer(edges.get(i));
				if (er instanceof SpiralEdgeRealizer) {
					Spiral spiral = ((SpiralEdgeRealizer) er).getSpiral();
					spiral.setThickBundles(shiftBundles);
					spiral.setShiftLength(distance);
				}
			}

			// Widths are set again with the same default of 1 as used for the shift offsets.
			for (Edge edge : edges) {
				double edgeWidth = edgeAttribute.getDouble(edge, 1)
						* edgeWidthSingleUnit;
				EdgeRealizer edgeRealizer = graph.getRealizer(edge);
				LineStroke.setLineWidth(edgeRealizer, edgeWidth);
			}
		}
	}

	/**
	 * Retries all edges left over from every bundle against all edges bundled so far; edges that
	 * still find no target get rootCurvatureK as their tangent angle.
	 */
	@Override
	protected void doBundlingFinal() {
		Graph2D graph = network.getGraph2D();
		EdgeMap edge2TargetEdgeMap = graph.createEdgeMap();
		System.out.println("Not Bundled in first round: "+edgesNotBundled);
		computeTargetEdges(edge2TargetEdgeMap, edgesBundled, edgesNotBundled,
				graph);
		
		for (Edge edge : edgesNotBundled) {
			SpiralEdgeRealizer spiralRealizer = (SpiralEdgeRealizer) graph
					.getRealizer(edge);
			Spiral spiral = spiralRealizer.getSpiral();
			spiral.setTangentAngle(rootCurvatureK);
		}
		

	}

	/**
	 * For each edge, follows the chain of target spirals from its own spiral up to the root and
	 * collects one shifted path per spiral. The first piece starts at position 0; each later piece
	 * starts at the position where the previous spiral branched onto it. The pieces are then
	 * appended root first.
	 */
	public void computeCompletePaths(EdgeBundle bundle) {
		ArrayList<Edge> edges = bundle.getEdges();
		Graph2D g2d = (Graph2D) bundle.getSourceNode().getGraph();
		for (Edge edge : edges) {
			ArrayList<GeneralPath> gp = new ArrayList<GeneralPath>();
			ArrayList<Spiral> sp = new ArrayList<Spiral>();
			ArrayList<Point2D.Double> branchPoints = new ArrayList<Point2D.Double>();
			ArrayList<Double> branchPointPositions = new ArrayList<Double>();

			SpiralEdgeRealizer eR = (SpiralEdgeRealizer) g2d.getRealizer(edge);
			double shiftLength = eR.getSpiral().getShiftLength();
			Spiral lastBranchingSpiral = null;
			Spiral alternativeSpiral = eR.getSpiral();
			while (alternativeSpiral != null) {
				Point2D.Double branchPoint = alternativeSpiral.getTarget();
				double branchPosition = alternativeSpiral
						.getTargetSpiralPosition();
				GeneralPath positiveShiftedSpiralPath = null;
				if (lastBranchingSpiral == null) {
					positiveShiftedSpiralPath = alternativeSpiral
							.getPathToPositionShifted(0, shiftLength, true);
				} else {
					double startPosition = lastBranchingSpiral
							.getTargetSpiralPosition();
					positiveShiftedSpiralPath = alternativeSpiral
							.getPathToPositionShifted(startPosition,
									shiftLength, false);
				}

				gp.add(positiveShiftedSpiralPath);
				sp.add(alternativeSpiral);
				branchPoints.add(branchPoint);
				branchPointPositions.add(branchPosition);
				lastBranchingSpiral = alternativeSpiral;
				alternativeSpiral = alternativeSpiral.getTargetSpiral();
			}

			GeneralPath gp2 = new GeneralPath();
			if (gp.size() == 1) {
				gp2 = gp.get(0);
			} else {
				// Appends in reverse, so the combined path runs from the root spiral toward the
				// edge's own spiral.
				for (int i = gp.size() - 1; i >= 0; i--) {
					GeneralPath gp3 = gp.get(i);
					gp2.append(gp3, false);
				}
			}
		}
	}

}
