package de.caldenia.analysis.connectedness;

import org.calderio.graphml.P.V;
import org.calderio.graphml.f.i;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.s;

/**
 * Computes the connected components of the network, link directions ignored. Each node gets the
 * number of its component (from 0).
 */
public class ConnectedComponents extends GroupConnectednessAlgorithm {

	@Override
	protected void doMainAnalysis() {
		V graph = network.getGraph2D();
		s components = graph.createNodeMap();
		r[] componentLists = i.a(graph);
		for (int c = 0; c < componentLists.length; c++) {
			for (q nc = componentLists[c].a(); nc.ok(); nc.next()) {
				components.setInt(nc.node(), c);
			}
		}
		nodeResult = components;
	}
}
