package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.calderio.graphml.f.STNumbering;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * This class applies the algorithm from "Simple Low-Crossing Lattice Layouts
 * for Planar Graphs".
 */
public class ZCalculator {

	/**
	 * Works like YCalculator.calculateYCoordinates, but for z, with the centroid step from
	 * CentroidCalculatorForZ and without logging.
	 */
	public static double[] calculateZCoordinates(Graph network, double leastY,
			double maximumY, double centroidWeight, NodeMap nodeMap, Node source,
			Node target) {

		double[] yCoordinates = getOriginalZCoordinates(network, source, target,
				nodeMap, leastY, maximumY);
		// A null order is passed on to the caller without running the centroid step.
		if (yCoordinates == null) {
			return null;
		}
		CentroidCalculatorForZ pCalc = new CentroidCalculatorForZ(centroidWeight);
		pCalc.calcZPostitions(network, yCoordinates, nodeMap.getInt(source),
				nodeMap.getInt(target), nodeMap);

		return yCoordinates;
	}

	/**
	 * Computes an s-t-order for a planar graph given an edge on the outer face. This order is used to set the z coordinates.
	 *
	 * @param startNode a node from the outer face. (start node for the calculations)
	 * @param endNode a node from the outer face. (end node for the calculations)
	 * @return the positions.
	 */
	private static int[] getOrder(Graph network, Node startNode, Node endNode){
		Edge outerFaceEdge = startNode.getEdge(endNode);
		int[] positions = new int[network.nodeCount()];
		STNumbering.computeSTNumbering(network, positions, outerFaceEdge);
		return positions;
	}

	private static double[] getOriginalZCoordinates(Graph network, Node source, Node target, NodeMap nodeMap,
			double leastY, double maximumY) {

		int[] pos = getOrder(network, source, target);
		if (pos == null) {
			return null;
		}

		double[] yCoordinates = new double[pos.length];
		double yIncrement = 0;
		if (pos.length > 1) {
			// The values start at 0, not at leastY. For example, leastY 0, maximumY 8 and 5 nodes
			// give a step of 2 and values 0 to 8. One node gives step 0.
			yIncrement = (maximumY - leastY) / (pos.length - 1);
		}
		for (Node v : network.getNodeArray()) {
			yCoordinates[nodeMap.getInt(v)] = pos[v.index()] * yIncrement;
		}
		return yCoordinates;
	}
}
