package de.caldenia.temporary;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.NodeNumbering;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

/**
 * This algorithm tries to group edges entering or leaving the same node, and
 * towards or from the same direction, into bundles. The algorithm then tries to
 * draw the bundles in a way that allows the user to see what edges are bundled.<br>
 * <br>
 * The edges around a node are split into bundles at the largest angles between
 * neighbouring edges (at most 6 splits) or when the summed angle of a bundle
 * would exceed <code>maxBundleAngle</code>.
 */
public class SameNodeEdgeBundling2 extends AbstractEdgeBundling {

	/**
	 * Creates a node numbering of the network. The comparator treats all nodes
	 * as equal.
	 * 
	 * @param network
	 *            The Network to create a new NodeNumbering from
	 * @return The new NodeNumbering object
	 */
	public static NodeNumbering getNodeOrderLeftRight(Network network) {

		// Every pair of nodes compares as equal, so this comparator imposes no order of its own on
		// the numbering.
		return new NodeNumbering(network.getGraph2D(), new Comparator<Node>() {
			@Override
			public int compare(Node n1, Node n2) {
				return 0;
			}
		});
	}

	/**
	 * Synchronized, so concurrent calls on the same instance run one after another. Without a
	 * network there is nothing to bundle.
	 */
	public synchronized void doBundling() {
		if (network == null) {
			return;
		}
		Graph2D graph = network.getGraph2D();

		/*
		 * Number all nodes by their X and Y coordinates
		 */
		NodeNumbering nodesByXY = new NodeNumbering(graph, new NodeNumberingComparatorAxis(
				graph, 1, 1));

		/* Order all nodes id's by the number of edges incoming or outgoing */
		NodeNumbering nodesByDegree = new NodeNumbering(graph, new NodeNumberingComparatorDegree());

		// graph hiders; everything is unhidden after the bundling
		GraphHider nodeHider = new GraphHider(graph);
		GraphHider edgeHider = new GraphHider(graph);

		// creates the integer edge attribute "pseudo"
		AttributeInterface edge_pseudo = (AttributeInterface) Mediator.getInstance()
				.getActiveNetwork().getEdgeAttributeManager()
				.createAttribute("pseudo", AttributeStructure.AttributeType.Integer);

		/*
		 * All control points get the smallest bundle edge width found
		 */
		double global_edge_width = Double.MAX_VALUE;

		// Helper EdgeMap for storing control points
		EdgeMap edgeMap = graph.createEdgeMap();

		// process nodes
		for (int nodeNumber = 0; nodeNumber < graph.nodeCount(); nodeNumber++) {
			// Each node writes only its own end of an edge into edgeMap, so an edge collects at
			// most one centroid from each of its two nodes.
			Node node = nodesByDegree.getNode(nodeNumber);

			// With degree at most 1 there is no pair of neighbouring edges to measure or bundle.
			if (node.degree() > 1) {

				// get all edges in and out of Node "node"
				EdgeCursor ec = node.edges();
				final int degree = node.degree();

				// Node's position
				double nx = graph.getCenterX(node);
				double ny = graph.getCenterY(node);

				// Separate all edges of a node by bundles
				ArrayList<Edge> nodeEdges = new ArrayList<Edge>(
						degree);
				while (ec.ok()) {
					nodeEdges.add(ec.edge());
					ec.next();
				}

				// sort edges counter clockwise around the node
				Collections.sort(nodeEdges, new EdgeCounterClockwiseComparator(node, graph));

				Edge e1 = null;
				// Starting e2 at the last edge makes angles[0] the gap from the last edge to the
				// first, closing the circle. In general angles[i] lies between edge i-1 and edge
				// i.
				Edge e2 = nodeEdges.get(degree - 1);

				double[] angles = new double[degree];
				int[] bundledeges = new int[degree];

				for (int i = 0; i < degree; i++) {
					e1 = e2;
					e2 = nodeEdges.get(i);

					Node e1n = e1.opposite(node);
					Node e2n = e2.opposite(node);

					double x1 = graph.getCenterX(e1n);
					double y1 = graph.getCenterY(e1n);

					double x3 = graph.getCenterX(e2n);
					double y3 = graph.getCenterY(e2n);

					// Measured between the neighbour positions as seen from this node, in radians
					// from 0 to 2*PI.
					angles[i] = calculateRightAngle(x1, y1, nx, ny, x3, y3);

					bundledeges[i] = 1;
				}

				double maxBundledEdgeAngle = maxBundleAngle;

				// the largest angles between neighbouring edges split the bundles
				ArrayList<Integer> largest = getLargest6Angles(angles);

				// For degree 2, getLargest6Angles asks for 2/3 = 0 cuts and returns null. Such
				// nodes get no bundles, and their edges get no control points from this end.
				if (largest == null) {
					continue;
				}

				HashSet<Integer> cuts = new HashSet<Integer>();
				cuts.addAll(largest);

				// summed angle of the current bundle
				double maxAngle0 = 0;

				ArrayList<ArrayList<Edge>> bundles = new ArrayList<ArrayList<Edge>>();

				// The start index is itself a cut, so the first step below always creates a bundle
				// before an edge is added. Starting elsewhere would leave currentBundle null at
				// the add.
				int startIndex = largest.get(0);
				int i = startIndex;

				ArrayList<Edge> currentBundle = null;

				// walk around the node, starting at the largest angle
				do {
					int nextIndex = i + 1;

					if (nextIndex >= nodeEdges.size()) {
						nextIndex = 0;
					}

					// A cut at i means the gap before edge i is among the largest, so edge i opens
					// a new bundle.
					if (cuts.contains(i)) {
						currentBundle = new ArrayList<Edge>();
						maxAngle0 = 0;
						bundles.add(currentBundle);
					} else if (maxAngle0 + angles[i] > maxBundledEdgeAngle) {
						currentBundle = new ArrayList<Edge>();
						maxAngle0 = 0;
						bundles.add(currentBundle);
					}

					currentBundle.add(nodeEdges.get(i));

					if (currentBundle.size() > 0) {
						maxAngle0 += angles[i];
					}

					i = nextIndex;

					// Each edge is visited exactly once; the walk stops on returning to the start
					// index.
					if (i == startIndex) {
						break;
					}
				} while (true);

				// Starting at 1 keeps the width division below away from zero.
				int maxBundle = 1;

				for (ArrayList<Edge> bundle : bundles) {
					int size = bundle.size();

					if (size > maxBundle) {
						maxBundle = size;
					}
				}

				// calculate the max width of a bundle edge.
				double max_bundle_edge_width = (graph.getRealizer(node).getWidth() * 0.84)
						/ maxBundle;

				/*
				 * Keep the smallest width over all nodes
				 */
				if (max_bundle_edge_width < global_edge_width) {
					// A bundle edge gets at most 84% of the node width, shared by the largest
					// bundle. For example, width 50 and 5 edges give 8.4. Only the smallest value
					// over all nodes is kept.
					global_edge_width = max_bundle_edge_width;
				}

				// Now we have edges grouped into bundles
				for (ArrayList<Edge> bundle : bundles) {
					int size = bundle.size();

					// A single edge is not bundled at this node. If its other end does not bundle
					// it either, it gets no control points and its bends are cleared when routing.
					if (size == 1) {
						continue;
					}

					// Every bundle receives an edge when it is created, so the walk above never
					// leaves one empty.
					if (size == 0) {
						throw new RuntimeException("EdgeBundle is empty. This should not happen.");
					}

					double centroid_x = 0;
					double centroid_y = 0;

					for (Edge node_edge : bundle) {
						Node e2n = node_edge.opposite(node);

						centroid_x += graph.getCenterX(e2n);
						centroid_y += graph.getCenterY(e2n);

					}

					// the centroid is the average of the neighbour positions
					centroid_x /= size;
					// Example: neighbours at (0,0) and (10,4) give the centroid (5,2).
					centroid_y /= size;

					// ordered by angle closes to all other edges
					Collections.sort(bundle, new ComparatorNeighbourOrder(graph, node, centroid_x,
							centroid_y, branchingAngle));

					// Sort all edges
					ArrayList<Edge> right = new ArrayList<Edge>();
					ArrayList<Edge> left = new ArrayList<Edge>();

					for (Edge link : bundle) {
						Point2D.Double node_pos = new Point2D.Double(nx, ny);
						Point2D.Double point = new Point2D.Double(centroid_x, centroid_y);
						Node otherNode = link.opposite(node);
						Point2D.Double other = new Point2D.Double(graph.getCenterX(otherNode),
								graph.getCenterY(otherNode));

						// Edges for which isRightOf along the node-to-centroid line is false go to
						// left; all others go to right.
						if (!Geometry.isRightOf(node_pos, point, other)) {
							left.add(link);
							continue;
						}

						right.add(link);
					}

					// Reversing left and then appending right numbers the edges across the bundle
					// from one side to the other.
					Collections.reverse(left);

					ArrayList<Edge> sorted = new ArrayList<Edge>();

					sorted.addAll(left);
					sorted.addAll(right);

					// count the node position; put it into an edge map
					EdgeMap l = graph.createEdgeMap();

					// Positions run from 0 to size-1 in the order of sorted.
					int pos = 0;

					for (Edge ce : sorted) {
						l.set(ce, pos);
						pos++;
					}

					// now move all the nodes with helper of this centroid
					for (Edge ce : bundle) {
						// The bundle is iterated in comparator order, not in the order of sorted,
						// so r is looked up rather than taken from a loop count.
						int r = l.getInt(ce);

						Integer pr_value = null;
						EdgeControlPoints ecp = (EdgeControlPoints) edgeMap.get(ce);

						if (ecp == null) {
							ecp = new EdgeControlPoints();

							ecp.setEdge(ce);
							edgeMap.set(ce, ecp);
						}

						// This node may be either end of ce; the test picks which end the centroid
						// and position belong to.
						if (ce.source() == node) {
							ecp.setSourceCentroid(centroid_x, centroid_y);
							ecp.setSourceRadialPosition(r);
						} else {
							ecp.setTargetCentroid(centroid_x, centroid_y);
							ecp.setTargetRadialPosition(r);
						}
					}
				}
			}
		}

		nodeHider.unhideAll();

		// Route the edges
		for (Edge e : graph.getEdgeArray()) {
			// Edges that got no control points at either end are drawn without bends.
			EdgeControlPoints ecp = (EdgeControlPoints) edgeMap.get(e);
			if (ecp != null) {
				// Every routed edge uses the one global width, the smallest found over all nodes.
				ecp.setGlobalEdgeWidth(global_edge_width);
				ecp.routeEdge(false, branchingAngle, smoothCurves, bezierCurves, removeGradient);
			} else {
				graph.getRealizer(e).clearBends();
			}
		}
	}

	/**
	 * Returns the indices of the largest angles, ordered from the biggest one
	 * downwards: 6 indices for 13 or more angles, otherwise a third of the
	 * number of angles.
	 * 
	 * @param angles
	 *            the angles
	 * @return the indices of the largest angles, or null if there are none to
	 *         pick
	 */
	private static ArrayList<Integer> getLargest6Angles(double[] angles) {
		// Copy of the angles, partially sorted from biggest to low
		double[] sorted = new double[angles.length];

		// Working on a copy leaves the caller's angles unchanged.
		for (int i = 0; i < angles.length; i++) {
			sorted[i] = angles[i];
		}

		// to store the index numbers for original angles
		int[] mapping = new int[angles.length];

		// start with the identity mapping
		for (int i = 0; i < angles.length; i++) {
			mapping[i] = i;
		}

		// number of largest angles to pick
		int needs = 6;

		// Below 13 angles a third is picked, rounded down: 12 give 4, 5 give 1, 2 give 0.
		if (angles.length < 13) {
			needs = angles.length / 3;
		}

		// With fewer than 3 angles nothing is picked, and the caller skips the node.
		if (needs == 0) {
			return null;
		}

		for (int i = 0; i < needs; i++) {
			double angle_j = sorted[i];
			int angles_index_j = i;

			// This is a partial selection sort: only the first needs slots end up ordered. Strict
			// > keeps the first one met among equal angles.
			for (int j = i + 1; j < angles.length; j++) {
				// Find biggest angle
				if (sorted[j] > angle_j) {
					angle_j = sorted[j];
					angles_index_j = j;
				}
			}

			// Get the current angle, but store now the biggest old one
			double temp_angle = sorted[angles_index_j];
			sorted[angles_index_j] = sorted[i];
			sorted[i] = temp_angle;

			// change the index mapping also
			int temp_index = mapping[angles_index_j];
			mapping[angles_index_j] = mapping[i];
			mapping[i] = temp_index;
		}

		// create the mapping ArrayList
		ArrayList<Integer> list = new ArrayList<Integer>(needs);

		for (int i = 0; i < needs; i++) {
			list.add(mapping[i]);
		}

		return list;
	}

	private static ArrayList<Integer> getSplittingPositions(double[] angles) {
		// Copy of the angles, partially sorted from biggest to low
		double[] sorted = new double[angles.length];

		for (int i = 0; i < angles.length; i++) {
			sorted[i] = angles[i];
		}

		// to store the index numbers for original angles
		int[] mapping = new int[angles.length];

		// start with the identity mapping
		for (int i = 0; i < angles.length; i++) {
			mapping[i] = i;
		}

		// number of largest angles to pick
		int needs = 6;

		if (angles.length < 13) {
			needs = angles.length / 3;
		}

		if (needs == 0) {
			return null;
		}

		for (int i = 0; i < needs; i++) {
			double angle_j = sorted[i];
			int angles_index_j = i;

			for (int j = i + 1; j < angles.length; j++) {
				// Find biggest angle
				if (sorted[j] > angle_j) {
					angle_j = sorted[j];
					angles_index_j = j;
				}
			}

			// Get the current angle, but store now the biggest old one
			double temp_angle = sorted[angles_index_j];
			sorted[angles_index_j] = sorted[i];
			sorted[i] = temp_angle;

			// change the index mapping also
			int temp_index = mapping[angles_index_j];
			mapping[angles_index_j] = mapping[i];
			mapping[i] = temp_index;
		}

		// create the mapping ArrayList
		ArrayList<Integer> list = new ArrayList<Integer>(needs);

		for (int i = 0; i < needs; i++) {
			list.add(mapping[i]);
		}

		return list;
	}

	/**
	 * Groups neighbouring angles in clusters. Cluster numbers start at 1;
	 * entries that get no cluster stay -1.<br>
	 * <br>
	 * 
	 * @param edges
	 *            Number of edges of all
	 * @param angles
	 *            Angles
	 * @param maxSum
	 *            Maximum value a clusters elements sum can get to
	 * @param maxAngle
	 *            The maximum value each clusters element can get
	 * @return the cluster number for each angle
	 */
	private static int[] clusterEdges(int edges, double[] angles, double maxSum, double maxAngle) {
		// clusters[i] for indexes of angles, will return the cluster number
		int[] clusters = new int[edges];

		// initial clear values
		for (int i = 0; i < edges; i++) {
			clusters[i] = -1;
		}

		// start with a pseudo random angle (fixed seed)
		Random r = new Random(4);
		int index = r.nextInt(edges);
		int forward = index;
		int backword = ((index - 1) % edges);

		// a counter for the lines
		int run_line = 0;

		// the start cluster
		int cluster = 1;

		// The first angle is always in the cluster 1
		clusters[index] = cluster;
		run_line++;

		// The cluster angle resulting sum always starts from 0
		double cluster_sum = 0;

		// set once the backward direction has been filled
		boolean switch_direction = false;

		while (true) {
			// Fill for every line a new cluster.
			if (run_line >= edges) {
				break;
			}

			// Always fill forward
			while (true) {
				if (forward >= edges) {
					forward = 0;
				}

				if (clusters[forward] >= 0) {
					break; // an already filled line
				}

				if (angles[forward] > maxAngle) {
					break; // over maxAngle (no correction)
				}

				if (cluster_sum + angles[forward] > maxSum) {
					break; // total sum
				}

				// The cluster for this angle
				clusters[forward] = cluster;

				// The cluster angle sum
				cluster_sum += angles[forward];

				// Next angle
				forward++;

				// count the line items
				run_line++;
			}

			// fill backward only once
			if (!switch_direction && run_line < edges && clusters[backword] < 0) {
				while (true) {
					if (angles[backword] > maxAngle) {
						break; // over maxAngle (no correction)
					}

					if (cluster_sum + angles[backword] > maxSum) {
						break; // total sum
					}

					// The cluster for this angle
					clusters[backword] = cluster;

					// The cluster angle sum
					cluster_sum += angles[backword];

					// Next angle
					backword--;

					if (backword == -1) {
						backword = edges - 1;
					}

					// count the line items
					run_line++;
				}

				switch_direction = true;
			}

			// continue with the next cluster
			cluster++;
			cluster_sum = 0;
		}

		return clusters;
	}

	/**
	 * Calculates the right angle (counter clockwise) of two edges with the same
	 * source.
	 * 
	 * <pre>
	 *  Edge e1 = e(pointA,pointC) -&gt; C(src) A(target)
	 *  Edge e2 = e(pointB,pointC) -&gt; C(src) B(target)
	 *  
	 *              / s1
	 *          A  /
	 *             \ 
	 *              \ s2
	 *          B    C
	 * </pre>
	 * 
	 * @param x_p1
	 *            x coordinate of point A
	 * @param y_p1
	 *            y coordinate of point A
	 * @param x_o
	 *            x coordinate of point C
	 * @param y_o
	 *            y coordinate of point C
	 * @param x_p2
	 *            x coordinate of point B
	 * @param y_p2
	 *            y coordinate of point B
	 * @return An angle in radians from 0 to 2*PI (including)
	 */
	public static double calculateRightAngle(double x_p1, double y_p1, double x_o, double y_o,
			double x_p2, double y_p2) {
		// edges vectors
		double s1y = y_p2 - y_o;
		// s1 points from C to B and s2 from C to A.
		double s1x = x_p2 - x_o;
		double s2y = y_p1 - y_o;
		double s2x = x_p1 - x_o;

		// angle between the two vectors
		double angle = Math.acos((s1x * s2x + s1y * s2y)
				/ (Math.hypot(s1x, s1y) * Math.hypot(s2x, s2y)));

		// NaN arises when A or B sits on C (0/0), or when rounding pushes the cosine just outside
		// -1..1.
		if (Double.isNaN(angle)) {
			return Math.PI; // if edges are same or opposite
		}

		/*
		 * if the rh is positive to the lh - means if e1 is clock wise to e2
		 * around the center node - return the angle else return 360-angle.
		 */
		if ((x_p2 - x_p1) * (y_o - y_p1) - (x_o - x_p1) * (y_p2 - y_p1) > 0) {
			return angle;
		}

		// acos alone gives only 0..PI; the sign of the cross product picks the side, and a zero
		// cross product also lands here. Example: C=(0,0), A=(1,0), B=(0,1) returns PI/2 above;
		// swapping A and B returns 3*PI/2 here.
		return 2 * Math.PI - angle;
	}

	/**
	 * Calculates spreading angles.
	 * 
	 * @param n
	 *            number of edges
	 * @param clusters
	 *            for each edge its cluster id
	 * @param cluster_angles
	 *            Angle of each cluster
	 * @return A consideration of all angles for a homogeneous distribution.
	 */
	public static double computeBalancedRotation(int n, int[] clusters, double[] cluster_angles) {

		for (int i = 0; i < cluster_angles.length; i++) {
			System.out.print(cluster_angles[i]);
			System.out.print(", ");
		}

		double res = 0;

		// res = (sum over k=0..n-2 of (n-1-k)*cluster_angles[k] - (n-1)*PI) / n. cluster_angles
		// needs at least n-1 entries. Example: n=2 and cluster_angles[0]=PI give 0.
		for (int k = 0; k <= n - 2; k++) {
			res += (n - 1 - k) * cluster_angles[k];
		}

		res -= (n - 1) * Math.PI;
		res /= n;

		return res;
	}

	public static void main(String[] args) {
		System.out.println("Mod:" + -1);
	}

	@Override
	public boolean canLayout(LayoutGraph g) {
		// Any graph is accepted; doLayout ignores its argument and bundles the network field.
		return true;
	}

	@Override
	public void doLayout(LayoutGraph g) {
		doBundling();
	}
}
