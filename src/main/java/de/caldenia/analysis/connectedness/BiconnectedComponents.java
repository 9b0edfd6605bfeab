/*
 * Labels each edge with its biconnected component index and gives each node a list of the distinct
 * indices of its incident edges, so a node on several components carries several ids; the result
 * type is therefore IntegerList.
 */
package de.caldenia.analysis.connectedness;

import de.caldenia.attributes.AttributeStructure;

import java.util.LinkedList;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class BiconnectedComponents extends GroupConnectednessAlgorithm {

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.IntegerList;
	}

	@Override
	protected void doMainAnalysis() {
		Graph g = network.getGraph2D();
		edgeResult = g.createEdgeMap();
		// stores the biconnected component index of each edge
		GraphConnectivity.biconnectedComponents(g, edgeResult);
		
		// Every node gets a list first, so a node without edges ends with an empty list and
		// addToIntListNodeMap can cast without a null check.
		NodeMap nodeLists = g.createNodeMap();
		for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			nodeLists.set(nc.node(), new LinkedList());
		}
		
		for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Integer edgeId = edgeResult.getInt(ec.edge());
			addToIntListNodeMap(nodeLists, ec.edge().source(), edgeId);
			addToIntListNodeMap(nodeLists, ec.edge().target(), edgeId);
		}
		nodeResult = nodeLists;
	}

	private static void addToIntListNodeMap(NodeMap nodeLists, Node n, Integer edgeId) {
		LinkedList list = (LinkedList) nodeLists.get(n);
		if (!list.contains(edgeId))
			list.add(edgeId);
	}

}
