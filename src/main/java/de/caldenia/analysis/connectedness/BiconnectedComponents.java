package de.caldenia.analysis.connectedness;

import de.caldenia.attributes.AttributeStructure;

import java.util.LinkedList;

import org.calderio.graphml.f.i;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

public class BiconnectedComponents extends GroupConnectednessAlgorithm {

	@Override
	public AttributeStructure.AttributeType getResultType() {
		// Overrides the parent's Integer type because each node gets a list of ids.
		return AttributeStructure.AttributeType.IntegerList;
	}

	@Override
	protected void doMainAnalysis() {
		h g = network.getGraph2D();
		edgeResult = g.createEdgeMap();
		// stores the biconnected component index of each edge
		i.a(g, edgeResult);
		
		s nodeLists = g.createNodeMap();
		for(q nc = g.nodes(); nc.ok(); nc.next()) {
			// Every node gets its own list, filled below with the component ids of its incident
			// edges. Nodes with no edges keep an empty list.
			nodeLists.set(nc.node(), new LinkedList());
		}
		
		for(e ec = g.edges(); ec.ok(); ec.next()) {
			Integer edgeId = edgeResult.getInt(ec.edge());
			addToIntListNodeMap(nodeLists, ec.edge().c(), edgeId);
			addToIntListNodeMap(nodeLists, ec.edge().d(), edgeId);
		}
		nodeResult = nodeLists;
	}

	private static void addToIntListNodeMap(s nodeLists, p n, Integer edgeId) {
		LinkedList list = (LinkedList) nodeLists.get(n);
		// Several edges at a node can carry the same id, so the contains check keeps each id once
		// per list.
		if (!list.contains(edgeId))
			list.add(edgeId);
	}

}
