/*
 * Asks the graph library for the node lists of the connected components and writes each list's
 * array index into a new node map, which becomes the node result.
 */
package de.caldenia.analysis.connectedness;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes the connected components of the network, link directions ignored. Each node gets the
 * number of its component (from 0).
 */
public class ConnectedComponents extends GroupConnectednessAlgorithm {

	@Override
	protected void doMainAnalysis() {
		Graph2D graph = network.getGraph2D();
		NodeMap components = graph.createNodeMap();
		NodeList[] componentLists = GraphConnectivity.connectedComponents(graph);
		// Component numbers follow the order of the returned array.
		for (int c = 0; c < componentLists.length; c++) {
			for (NodeCursor nc = componentLists[c].nodes(); nc.ok(); nc.next()) {
				components.setInt(nc.node(), c);
			}
		}
		nodeResult = components;
	}
}
