package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.apache.log4j.Logger;
import org.calderio.graphml.f.STNumbering;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * This class applies the algorithm from "Simple Low-Crossing Lattice Layouts
 * for Planar Graphs".
 */
public class YCalculator {

	private static final Logger logger = org.apache.log4j.Logger
			.getLogger(YCalculator.class);

	/**
	 * This method obtains Y coordinates for the input planar graph.
	 * 
	 * First the s-t-order of a graph is obtained. It then sets the y
	 * coordinates accordingly as the postion in the order. Then the
	 * centroid method is applied.
	 * 
	 * @param network
	 *            the network to be processed.
	 * @param leastY
	 *            the preferred minimum y.
	 * @param maximumY
	 *            the preferred maximum y.
	 * @param centroidWeight
	 *            the centroidWeight.
	 * @param nodeMap
	 *            a nodeMap.
	 * @param source
	 *            the south pole.
	 * @param target
	 *            the north pole.
	 * @return an array of Y coordinates.
	 */
	public static double[] calculateYCoordinates(Graph network, double leastY,
			double maximumY, double centroidWeight, NodeMap nodeMap, Node source,
			Node target) {

		// First each node gets an evenly spaced y from its s-t position. The centroid step then
		// moves the nodes, with source and target passed as their nodeMap indices.
		double[] yCoordinates = getOriginalYCoordinates(network, source, target,
				nodeMap, leastY, maximumY);
		// A null result is passed on to the caller without running the centroid step.
		if (yCoordinates == null) {
			logger.trace("Error in calculateYCoordinates: yCoordinates could not be initialized.");
			return null;
		}
		CentroidCalculatorForY pCalc = new CentroidCalculatorForY(centroidWeight);
		pCalc.calcYPostitions(network, yCoordinates, nodeMap.getInt(source),
				nodeMap.getInt(target), nodeMap);

		return yCoordinates;
	}
	
	/**
     * Computes an s-t-order for a planar graph given an edge on the outer face. This order is used to set the y coordinates.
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
	
	private static double[] getOriginalYCoordinates(Graph network, Node source, Node target, NodeMap nodeMap,
			double leastY, double maximumY) {

		int[] pos = getOrder(network, source, target);
		if (pos == null) {
			logger.trace("Problem in getOriginalYCoordinates with obtaining the s-t-order");
			return null;
		}

		double[] yCoordinates = new double[pos.length];
		double yIncrement = 0;
		if (pos.length > 1) {
			// Positions are spread evenly over maximumY - leastY, starting at 0 rather than at
			// leastY. For example, leastY 2, maximumY 12 and 6 nodes give a step of 2 and values
			// 0, 2, ..., 10. A single node keeps step 0, which avoids division by zero.
			yIncrement = (maximumY - leastY) / (pos.length - 1);
		}
		for (Node v : network.getNodeArray()) {
			// pos is indexed by v.index(), while the result is indexed by nodeMap, so the two index
			// schemes may differ.
			yCoordinates[nodeMap.getInt(v)] = pos[v.index()] * yIncrement;
		}
		return yCoordinates;
	}
}
