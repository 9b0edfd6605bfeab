package de.caldenia.experimentalTests;

import de.caldenia.base.Network;

/**
 * A single value measured on a whole network, e.g. its diameter. The experiment runners write
 * toString() as the metric name and the returned value into one csv row per measuring point.
 * @see DiameterRadiusMetric
 */
public interface NetworkMetric {

	/**
	 * @param network the network in its current state (hidden edges do not count)
	 * @return the value of this metric
	 */
	public double getNetworkMetric(Network network);

}
