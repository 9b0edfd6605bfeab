package de.caldenia.experimentalTests;

import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;

/**
 * Class to measure the radius and diameter of networks
 * @see NetworkMetric
 */
public class DiameterRadiusMetric implements NetworkMetric {

	public double[][] dist;

	@Override
	public String toString() {
		// The name reflects the next call: with no stored distances the next call computes the
		// diameter, otherwise the radius.
		if (dist == null) {
			return "diameter";
		} else {
			return "radius";
		}
	}

	/**
	 * Calls alternate: the first computes all distances and returns the diameter, keeping them;
	 * the second returns the radius from those distances and clears them. Path a-b-c gives
	 * diameter 2, then radius 1.
	 */
	public double getNetworkMetric(Network network) {
		double val;
		if (dist == null) {
			Graph2D g = network.getGraph2D();
			double[] lengths = new double[g.getEdgeArray().length]; // all edges
			for (int q = 0; q < lengths.length; q++) {
				// Unit lengths make distances hop counts.
				lengths[q] = 1;
			}
			// get shortest distance between all end-nodes of possible paths
			// kept until the radius has been computed
			dist = new double[g.nodeCount()][g.nodeCount()];
			// 	get shortest distance between two points (no direction and no weights considered)
			ShortestPaths.computeAllPairsDistances(g, false, lengths, dist);
			val = 0;
			// get maximal distance - done by brute force due to high calculation effort anyway
			for (int q = 0; q < dist.length - 1; q++) {
				// Only pairs with q < w are read, relying on distances being symmetric for
				// undirected computation.
				for (int w = q + 1; w < dist.length; w++) {
					if (dist[q][w] > val) {
						val = dist[q][w];
					}
				}
			}
		} else {
			// With no nodes this value is returned unchanged.
			val = Double.MAX_VALUE;
			// get minimal eccentricity - done by brute force
			for (int q = 0; q < dist.length; q++) {
				double localMax = 0;
				for (int w = 0; w < dist.length; w++) {
					if (q != w && dist[q][w] > localMax) {
						localMax = dist[q][w];
					}
				}
				if (localMax < val) {
					val = localMax;
				}
			}
			// Cleared so the next call recomputes distances for whatever network it gets.
			dist = null;
		}
		return val;
	}

}
