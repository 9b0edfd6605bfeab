package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.calderio.graphml.h.h;
import org.calderio.graphml.h.s;

/**
 * The centroid step of {@link CentroidCalculatorForY} for the z (second) coordinate.
 */
public class CentroidCalculatorForZ extends CentroidCalculatorForY {

	public CentroidCalculatorForZ(double centroidWeight) {
		super(centroidWeight);
	}

	public void calcZPostitions(h network, double[] coordinates, int source, int target, s nodeMap) {
		calcYPostitions(network, coordinates, source, target, nodeMap);
	}
}
