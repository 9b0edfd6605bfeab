/*
 * Numbers new nodes and edges in their "id" attribute as the graph reports their creation. Inside
 * pre/post event blocks the numbering is deferred: a counter tracks nested blocks, and it runs
 * once the outermost block ends, so a whole batch is numbered in one pass.
 */
package de.caldenia.base;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;

class InitialNameGenerator implements GraphListener {

	private final Network network;
	/**
	 * Number of open pre-event blocks; numbering waits while it is above zero.
	 */
	private int preEvents;
	private boolean haveNewNodes, haveNewEdges;

	public InitialNameGenerator (Network network) {
		this.network = network;
	}

	@Override
	public void onGraphEvent(GraphEvent e) {
		switch (e.getType()) {
		// node created
		case GraphEvent.NODE_CREATION:
			haveNewNodes = true;
			if (preEvents == 0) {
				assignIDs();
			}
			break;
		// edge created
		case GraphEvent.EDGE_CREATION:
			haveNewEdges = true;
			if (preEvents == 0) {
				assignIDs();
			}
			break;
		// start of a block of events
		case GraphEvent.PRE_EVENT:
			preEvents++;
			break;
		// end of a block of events
		case GraphEvent.POST_EVENT:
			preEvents--;
			// Only the outermost post event triggers numbering; closing a nested block just
			// decrements the counter.
			if (preEvents == 0) {
				assignIDs();
			}
			break;
		default:
			break;
		}			
	}

	private final void assignIDs() {
		if (haveNewNodes) {
			assignIDs(network.getNodeAttributeManager());
		}
		haveNewNodes = false;
		if (haveNewEdges) {
			assignIDs(network.getEdgeAttributeManager());
		}
		haveNewEdges = false;
	}

	@SuppressWarnings("unchecked")
	private final <GraphItem> void assignIDs(AttributeManager<GraphItem> mgr) {
		AttributeInterface<GraphItem> idAttr = 
				getNameAttribute(mgr);
		List<GraphItem> newItems = new ArrayList<>();
		// Starts from the largest existing id and numbers default-valued items after it; with ids
		// 3 and 7 and two new items they get 8 and 9, and with no ids yet numbering starts at 1.
		int currentID = 0;
		if (!idAttr.isList()) {
			for (GraphItem item : idAttr.getItemsIterator()) {
				if (!idAttr.isDefault(item)) {
					int id = idAttr.getInt(item);
					if (id > currentID) currentID = id;
				} else {
					newItems.add(item);
				}	
			}
		} else {
			for (GraphItem item : idAttr.getItemsIterator()) {
				if (!idAttr.isDefault(item)) {
					// For list-valued ids every entry counts toward the maximum.
					for (int id : (List<Integer>) idAttr.get(item, AttributeStructure.AttributeType.IntegerList)) {
						if (id > currentID) {
							currentID = id;
						}
					}
				} else {
					newItems.add(item);
				}	
			}
		}
		for (GraphItem item : newItems) {
			currentID++;
			idAttr.setInt(item, currentID);
		}
	}
	
	
	private <GraphItem> AttributeInterface<GraphItem> getNameAttribute (AttributeManager<GraphItem> netAttr) {
		if (!netAttr.isAttribute("id")) {
			// Created as text if absent; createAttributes calls this for both managers so the
			// attribute exists before any event arrives.
			netAttr.createAttribute("id", AttributeStructure.AttributeType.Text);
		}
		return netAttr.getAttribute("id");
	}

	void createAttributes() {
		getNameAttribute(network.getNodeAttributeManager());
		getNameAttribute(network.getEdgeAttributeManager());
	}
}
