/*
 * Reads an edge list from a test resource into an empty network, then checks the graph and the
 * diameter and radius that a metric object reports. The metric reports the diameter on its first
 * call and the radius on its second, as toString shows, so the order of the calls matters.
 */
package de.caldenia.experimentalTests;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.io.File;

import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class EdgeListRunnerTest {

	/**
	 * The edge-list runners read each file with IOReader and measure the graph with their
	 * NetworkMetrics. The comment line and the header are skipped, the self-loop 4-4 gives no
	 * edge and the reverse duplicate 2-1 is merged, leaving the path 1-2-3-4.
	 */
	@Test
	public void readsEdgeListAndMeasuresDiameterThenRadius() throws Exception {
		// The resource is looked up next to this class.
		File file = new File(getClass().getResource("path4.txt").toURI());
		Network network = IOReader.readEdgeListMTX(file, new SimpleMediator().createDummyNetwork());
		Graph2D g = network.getGraph2D();
		assertEquals(4, g.nodeCount());
		assertEquals(3, g.edgeCount());

		// On the four-node path the greatest distance is 3, from node 1 to node 4, and the
		// smallest eccentricity is 2, at an inner node.
		NetworkMetric metric = new DiameterRadiusMetric();
		assertEquals("diameter", metric.toString());
		assertEquals(3, metric.getNetworkMetric(network), 0);
		assertEquals("radius", metric.toString());
		assertEquals(2, metric.getNetworkMetric(network), 0);
	}
}
