package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.calderio.graphml.f.STNumbering;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Assigns z coordinates to the nodes of a planar graph according to an
 * s-t-order.
 */
@Deprecated
public class ZCoordinateInitializer {

	/**
	 * Both bounds are public and read on every call, so changing them after construction changes
	 * the next result.
	 */
	public double maximum;
	public double minimum;

	public ZCoordinateInitializer(double minimum, double maximum) {
		this.maximum = maximum;
		this.minimum = minimum;
	}

	/**
	 * Computes an s-t-order for a planar graph given an edge on the outer face.
	 * This order is used to set the z coordinates.
	 *
	 * @param startNode
	 *            a node from the outer face. (start node for the calculations)
	 * @param endNode
	 *            a node from the outer face. (end node for the calculations)
	 * @return the positions.
	 */
	private int[] getOrder(Graph network, Node startNode, Node endNode) {
		boolean edgeExisted = true;
		Edge outerFaceEdge;

		// create a fictive edge
		if (!network.containsEdge(startNode, endNode)) {
			edgeExisted = false;
			outerFaceEdge = network.createEdge(startNode, endNode);
		} else {
			outerFaceEdge = startNode.getEdge(endNode);
		}
		int[] positions = new int[network.nodeCount()];
		STNumbering.computeSTNumbering(network, positions,
				outerFaceEdge);

		// delete if it didn't exist before
		if (!edgeExisted) {
			// Only a temporary edge is removed. An edge that was already there stays.
			network.removeEdge(outerFaceEdge);
		}

		return positions;
	}

	/**
	 * This method obtains z coordinates for the input planar graph. Each node
	 * gets its position in the s-t-order times (maximum - minimum) / (n - 1).
	 *
	 * @param source
	 *            the south pole.
	 * @param target
	 *            the north pole.
	 * @return an array of z coordinates.
	 */
	public double[] getZCoordinates(Graph network, Node source, Node target,
			NodeMap nodeMap) {
		int[] pos = getOrder(network, source, target);
		if (pos == null) {
			return null;
		}
		double[] yCoords = new double[pos.length];
		double zRange = 0;
		if (pos.length > 1) {
			// For example, minimum 1, maximum 9 and 5 nodes give a step of 2 and z values 0, 2, 4,
			// 6, 8; minimum is not added as an offset.
			zRange = (maximum - minimum) / (pos.length - 1);
		}
		for (Node v : network.getNodeArray()) {
			yCoords[nodeMap.getInt(v)] = pos[v.index()] * zRange;
		}
		return yCoords;
	}
}
