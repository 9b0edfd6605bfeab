package de.caldenia.temporary;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

/**
 * 
 * This class is used for grouping edges to bundles and analyzing
 * ink-consumption and angular resolution for these edges bundles.
 * 
 */
public class EdgeBundle {

	private Node sourceNode;

	private ArrayList<Edge> edges;
	// if the bundle is a closed radial edge bundle
	private boolean closedRadial;
	// angles between the edges in this bundle
	private ArrayList<Double> angles;
	/**
	 * Sum of all angles except the last entry; 0 for a one-edge bundle.
	 */
	private double sumAngles;

	private boolean isHub = false;

	public void setSourceNode(Node sourceNode) {
		this.sourceNode = sourceNode;
	}

	public Node getSourceNode() {
		return sourceNode;
	}

	/**
	 * Returns every index tied at the maximum, ascending. maxAngle starts at Double.MIN_VALUE, the
	 * smallest positive double, so zero angles and the -1 filler never count. A list with no
	 * positive angle gives an empty result.
	 */
	public LinkedList<Integer> getUniqueMaxAngles() {
		// Get max angle and its position
		double maxAngle = Double.MIN_VALUE;
		LinkedList<Integer> maxAnglePositions = new LinkedList<Integer>();
		for (int i = 0; i < getAngles().size(); i++) {
			Double angle = getAngles().get(i);
			if (angle > maxAngle) {
				maxAngle = angle;
				maxAnglePositions.clear();
				maxAnglePositions.add(i);
			} else if (angle == maxAngle) {
				maxAnglePositions.add(i);
			}
		}
		return maxAnglePositions;
	}

	public ArrayList<EdgeBundle> splitByPositions(LinkedList<Integer> maxAnglePositions) {
		ArrayList<EdgeBundle> toReturn = new ArrayList<EdgeBundle>();
		if (!closedRadial) {
			// The argument list is changed in place, with 0 and the last index added as bounds.
			// With 6 edges and positions [2], the bounds become [0, 2, 5] and the bundles hold
			// edges 0..2 and 3..5.
			maxAnglePositions.addFirst(0);
			maxAnglePositions.add(getEdges().size() - 1);

			Iterator<Integer> maxPosIterator = maxAnglePositions.iterator();
			int secondMax = -1;
			// Starting one before the first bound makes the first segment begin at index 0.
			int maxAnglePos = maxPosIterator.next() - 1;
			while (maxPosIterator.hasNext()) {
				secondMax = maxAnglePos + 1;
				maxAnglePos = maxPosIterator.next();
				EdgeBundle newBundle = new EdgeBundle();

				ArrayList<Edge> newEdgeList = new ArrayList<Edge>(maxAnglePos - secondMax + 1);
				for (int i = secondMax; i <= maxAnglePos; i++) {
					newEdgeList.add(getEdges().get(i));
				}

				ArrayList<Double> newAngleList = new ArrayList<Double>(maxAnglePos - secondMax + 1);
				for (int i = secondMax; i <= maxAnglePos; i++) {
					newAngleList.add(angles.get(i));
				}
				// The angle after a segment's last edge is the gap toward the next segment, so it
				// becomes the -1 filler.
				newAngleList.set(newAngleList.size() - 1, -1.0);
				newBundle.setClosedRadial(false);
				newBundle.setEdges(sourceNode, newEdgeList, newAngleList);
				toReturn.add(newBundle);
			}
			return toReturn;
		} else {
			throw new RuntimeException("Edge Bundle is closed, this should not be at this point.");
		}
	}

	public ArrayList<EdgeBundle> splitByAngle(double angleThreshold) {

		ArrayList<EdgeBundle> newBundles = new ArrayList<EdgeBundle>();

		return newBundles;
	}

	protected void setEdges(Node sourceNode, ArrayList<Edge> edges, ArrayList<Double> angles) {
		this.sourceNode = sourceNode;
		this.edges = edges;

		// calclate the sum of the angles, ignoring the last entry (-1)
		setAngles(angles);

	}

	public ArrayList<EdgeBundle> splittByMaxAngles() {

		ArrayList<EdgeBundle> newBundles = new ArrayList<EdgeBundle>();

		// Get number of angles which have an angle of max size
		LinkedList<Integer> maxAnglePositions = getUniqueMaxAngles();

		// The filler never counts as a maximum, so size-1 tied positions means every real angle is
		// equal.
		if (maxAnglePositions.size() == getEdges().size() - 1) {
			// Special case, all edges get an angle of the same size.
			// the bundle is split to get a minimal number of bundles of size 3
			// if possible (meaning the number of edges in this bundle is not
			// dividable by 3, we split it by another plan).

			int nEdges = getEdges().size();

			// For 9 edges the split points are 2 and 5, giving bundles 0..2, 3..5 and 6..8. For 6
			// edges the single point 2 gives 0..2 and 3..5.
			LinkedList<Integer> splitPoints = new LinkedList<Integer>();
			if (nEdges % 2 == 0) {
				// Number is even, we divide it into two bundles with an
				// even number of edges
				splitPoints.add(nEdges / 2 - 1);
			} else {
				// Number is odd, all bundles get an uneven number of Edges

				// to get a minimal number of bundles, if the number of edges in
				// this bundle is
				//
				// 1) divided by 3 without remaining, split it into three equally
				// sized bundles
				//
				// 2) divided by 3 with remaining one, combine one additional
				// edge with each bundle
				//
				// 3) divided by 3 with remaining two, combine one additional
				// edge with the first bundle
				int nNewBundle1 = -1, nNewBundle2 = -1;

				if (nEdges % 3 == 1) {
					nNewBundle1 = ((nEdges - 1) / 3) - 1;
					nNewBundle2 = nEdges - ((nEdges - 1) / 3);
				} else if (nEdges % 3 == 2) {
					nNewBundle1 = ((nEdges - 1) / 3);
					nNewBundle2 = nEdges - ((nEdges - 1) / 3) - 1;

				} else {
					// (nEdges % 3 == 0)
					nNewBundle1 = nEdges / 3 - 1;
					nNewBundle2 = ((nEdges / 3) * 2) - 1;
				}
				splitPoints.add(nNewBundle1);
				splitPoints.add(nNewBundle2);
			}

			newBundles = splitByPositions(splitPoints);

		} else {
			// bundle has max anlges

			newBundles = splitByPositions(maxAnglePositions);

		}

		return newBundles;
	}

	public void setEdges(Node sourceNode, ArrayList<Edge> edges) {
		this.sourceNode = sourceNode;
		this.edges = edges;

		int nEdges = edges.size();

		Graph2D g2d = (Graph2D) sourceNode.getGraph();

		double sx = g2d.getCenterX(sourceNode);
		double sy = g2d.getCenterY(sourceNode);

		double[] angleGroup;
		Edge edge1 = null;
		Edge edge2 = null;

		// Requires a non-empty list. Angle i lies between edges i and i+1; the last angle is the
		// wrap-around gap from the last edge to the first.
		edge1 = this.edges.get(0);

		// a radial bundle contains all adjacent edges of the source node, so
		// it starts and finishes with the same edge
		setClosedRadial(true);

		ArrayList<Double> angleList = new ArrayList<Double>(nEdges);
		angleGroup = new double[nEdges];
		for (int i = 0; i < nEdges; i++) {
			edge2 = edge1;

			edge1 = this.edges.get((i + 1) % nEdges);
			Node np1 = edge2.opposite(sourceNode);
			Node np2 = edge1.opposite(sourceNode);

			angleGroup[i] = Geometry.calculateRightAngle(g2d.getCenterX(np1), g2d.getCenterY(np1), sx, sy,
					g2d.getCenterX(np2), g2d.getCenterY(np2));

			angleList.add(angleGroup[i]);

		}

		// calclate the sum of the angles, ignoring the last entry
		setAngles(angleList);

	}

	public void setClosedRadial(boolean closed) {
		this.closedRadial = closed;
	}

	public boolean isClosedRadial() {
		return this.closedRadial;
	}

	void setAngles(ArrayList<Double> angles) {
		this.angles = angles;

		if (angles.size() == 1) {
			// you can't split a bundle of one edge, therefore we give it a sum
			// of angles zero.
			sumAngles = 0.0;
		} else if (angles.size() == 0) {
			throw new RuntimeException("Angle array of Edge Bundle may not be zero");
		} else {
			sumAngles = 0.0;
			for (int i = 0; i <= angles.size() - 2; i++) {
				sumAngles += angles.get(i);
			}
		}
	}

	ArrayList<Double> getAngles() {
		return this.angles;
	}

	public double getSumAngles() {
		return sumAngles;
	}

	/**
	 * This method 1) turns this radial edge bundle into a non radial one,
	 * whose last angle is the filler -1, 2) gets the list of maximal anlge
	 * positions 3) calls splitByPositions
	 * 
	 * @return
	 */
	public ArrayList<EdgeBundle> doFirstSplitt() {

		LinkedList<Edge> tmpEdgeList = new LinkedList<Edge>();
		LinkedList<Double> tmpAngleList = new LinkedList<Double>();
		// clone the edge list and angle list since they elements get removed in
		// the following step
		tmpEdgeList.addAll(getEdges());
		tmpAngleList.addAll(angles);

		LinkedList<Integer> positions = getUniqueMaxAngles();

		if (positions.size() < getEdges().size()) {
			// not a special case

			int maxPos = positions.pollFirst();

			// start the bundle at the first max angle and end it with the edge
			// before the second max angle
			for (int position = 0; position <= maxPos; position++) {
				// Moving entries 0..maxPos to the back rotates the cycle: with 5 edges and maxPos
				// 1 the order becomes 2, 3, 4, 0, 1. The max angle then sits last and is replaced
				// by the -1 filler, so it is no longer a split point.
				tmpEdgeList.add(tmpEdgeList.pollFirst());
				tmpAngleList.add(tmpAngleList.pollFirst());
			}
			getEdges().clear();
			angles.clear();

			getEdges().addAll(tmpEdgeList);
			angles.addAll(tmpAngleList);
			angles.set(angles.size() - 1, -1.0);
			setAngles(angles);

			setClosedRadial(false);

			// Indices shifted with the rotation, so positions are recomputed. When none remain,
			// splitByPositions gets bounds [0, n-1] and returns one bundle with all edges.
			if (positions.size() > 0) {
				// first split done, all max angles will be within the
				// subbundle, except the one wo just removed.
				positions = getUniqueMaxAngles();
			}
			return splitByPositions(positions);

		} else {
			// special case, all angles are equal

			if (getEdges().size() == 1) {

				ArrayList<EdgeBundle> toReturn = new ArrayList<EdgeBundle>();

				// A single edge becomes an open bundle holding only the filler, and this instance
				// itself is returned.
				angles.set(0, -1.0);
				closedRadial = false;
				toReturn.add(this);

				return toReturn;
			}

			angles.set(angles.size() - 1, -1.0);
			setAngles(angles);
			setClosedRadial(false);

			return splittByMaxAngles();
		}
	}

	/**
	 *
	 * This method splits the {@link EdgeBundle} into an outer and an inner
	 * {@link EdgeBundle}.
	 *
	 * The dicrimination between inner and outer, i.e. the {@link EdgeBundle}
	 * splitt if performed by distinguishing if an edge is within a certain
	 * distance (in Pixel) of the source node or not.
	 *
	 * Furthermore if the inner bundle is finally not containing any edges, this
	 * {@link EdgeBundle} is not added to the result.
	 *
	 * @param distanceTh
	 *            distance in Pixel that edges have to be away from the source
	 *            node to be in the the outer bundle
	 * @return list of {@link EdgeBundle}s with 1 or 2 bundles
	 */
	ArrayList<EdgeBundle> splitByDistance(double distanceTh) {
		ArrayList<EdgeBundle> toReturn = new ArrayList<EdgeBundle>(2);

		ArrayList<Edge> edgesInner = new ArrayList<Edge>();
		ArrayList<Double> anglesInner = new ArrayList<Double>();
		ArrayList<Edge> edgesOuter = new ArrayList<Edge>();
		ArrayList<Double> anglesOuter = new ArrayList<Double>();

		double angleSumInner = 0d;
		double angleSumOuter = 0d;

		Graph2D graph = (Graph2D) sourceNode.getGraph();
		Point sourceCenter = graph.getCenter(sourceNode);

		boolean isLastFirst = true;
		boolean isLastFirstInner = true;

		for (int i = 0; i < getEdges().size(); i++) {
			Edge currentEdge = getEdges().get(i);
			
			angleSumInner += i > 0 ? angles.get(i - 1) : 0d;
			angleSumOuter += i > 0 ? angles.get(i - 1) : 0d;

			Point target = graph.getCenter(currentEdge.opposite(sourceNode));
			if (target.distanceTo(sourceCenter) < distanceTh) {
				// inner
				if (isLastFirstInner == false) {
					// start new bundle
					anglesInner.add(angleSumInner);
				}
				isLastFirstInner = false;
				angleSumInner = 0d;
					// add edge
					edgesInner.add(currentEdge);
			} else {
				// outer
				if (isLastFirst == false) {
					// start new bundle
					anglesOuter.add(angleSumOuter);
				}
				isLastFirst = false;
				angleSumOuter = 0d;
					// add edge
					edgesOuter.add(currentEdge);
			}
		}
		// The filler keeps each angle list non-empty, so setAngles does not throw for a side with
		// no edges. Such a side is still built but left out of the result.
		anglesInner.add(-1d);
		anglesOuter.add(-1d);

		EdgeBundle innerBundle = new EdgeBundle();
		innerBundle.setEdges(sourceNode, edgesInner, anglesInner);
		innerBundle.setClosedRadial(false);
		
		EdgeBundle outerBundle = new EdgeBundle();
		outerBundle.setEdges(sourceNode, edgesOuter, anglesOuter);
		innerBundle.setClosedRadial(false);
		
		if (edgesInner.size() > 0) {
			innerBundle.setIsHub(true);
			toReturn.add(innerBundle);
		}
		if (edgesOuter.size() > 0) {
			toReturn.add(outerBundle);
		}
		return toReturn;
	}

	public boolean isHub() {
		return isHub;
	}

	public void setIsHub(boolean isHub) {
		this.isHub = isHub;
	}

	/**
	 * Computes the inc consumption of this {@link EdgeBundle}. In particular,
	 * ink is measured as 'trunk length' + sum('branch length').<br>
	 * <br>
	 * 
	 * 
	 * <b>Example:</b> <br>
	 * <br>
	 * Example for an edge bundle c connecting nodes t and s with bendpoints b1,
	 * b2 and b3: <br>
	 * <br>
	 * <pre>
	 * 
	 *     
	 *         
	 *         [b3]    [b2]
	 *           \    /
	 *            \  /
	 * [s]--[b1]---[m]
	 *              \
	 *               \
	 *                [t]
	 *          |             |
	 *          i             u
	 * </pre>
	 * 
	 * In this example, the measurement can be described as follows: <i>trunk
	 * length</i> + sum of <i>branch lengths</i> = i + u, where c is the trunk
	 * and t and s are the nodes of the branches.
	 * 
	 * @param edgeControlPointsMap
	 * @return
	 */
	public double computeInkConsumption(EdgeMap edgeControlPointsMap) {
		double trunkLength = 0;
		double sumBranchLength = 0;

		// get graph
		Graph2D g2d = (Graph2D) getEdges().get(0).getGraph();
		// Requires at least one edge; the graph is taken from the first one.
		Point2D.Double sourcePoint = new Point2D.Double(g2d.getCenterX(getSourceNode()), g2d.getCenterY(getSourceNode()));

		for (Edge edge : getEdges()) {
			// edgeControlPointsMap must hold an EdgeControlPoints for every edge in the bundle.
			EdgeControlPoints edgeControlPoints = (EdgeControlPoints) edgeControlPointsMap.get(edge);
			Point2D.Double lastControlPoint = null, secondControlPoint = null;

			// TODO: move to EdgeControlPoints
			if (edge.source().equals(getSourceNode())) {
				// source
				secondControlPoint = edgeControlPoints.controlPointSource2;
				lastControlPoint = edgeControlPoints.lastControlPointSource;
			} else if (edge.target().equals(getSourceNode())) {
				// target
				secondControlPoint = edgeControlPoints.controlPointTarget2;
				lastControlPoint = edgeControlPoints.lastControlPointTarget;
			} else {
				throw new RuntimeException("Edge is in bundle although neither the source nor th target belongs to it.");
			}

			// add length of branch
			double branchLength = secondControlPoint.distance(lastControlPoint)
					+ lastControlPoint.distance(edgeControlPoints.getMidPoint());
			// add how long the edge is from node to direction
			double firstDistance = sourcePoint.distance(secondControlPoint);

			// trunk length is the maximum distance,
			// since a point in the trunk must be the furthest point in the edge
			// bundle, seen from the source node
			if (firstDistance > trunkLength) {
				// Second control points 30 and 40 from the source give trunk 40, counted once
				// rather than summed.
				trunkLength = firstDistance;
			}
			// A branch runs from the second control point to the last control point, then to the
			// edge midpoint; legs of 10 and 15 add 25.
			sumBranchLength += branchLength;
		}
		// this is the ink consumption = trunk length + sum branches
		return sumBranchLength + trunkLength;
	}

	
	public ArrayList<Edge> getEdges() {
		return edges;
	}

	public void setEdges(ArrayList<Edge> edges) {
		this.edges = edges;
	}

}
