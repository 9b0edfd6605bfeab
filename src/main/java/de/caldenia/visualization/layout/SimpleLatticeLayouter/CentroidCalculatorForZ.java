/*
 * Runs the same centroid smoothing for the second coordinate; the inherited method does all the
 * work unchanged.
 */
package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

/**
 * The centroid step of {@link CentroidCalculatorForY} for the z (second) coordinate.
 */
public class CentroidCalculatorForZ extends CentroidCalculatorForY {

	public CentroidCalculatorForZ(double centroidWeight) {
		super(centroidWeight);
	}

	public void calcZPostitions(Graph network, double[] coordinates, int source, int target, NodeMap nodeMap) {
		// The arrays and the map are handled exactly as for y.
		calcYPostitions(network, coordinates, source, target, nodeMap);
	}
}
