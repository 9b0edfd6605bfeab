package de.caldenia.transformation;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.util.LayoutUtils;

import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * This transformation takes a collection and merges it into a single network.
 * 
 * 
 */
public class CollectionMerge extends TransformationAlgorithm {

	private static final String NME_ID = "network comparison";
	private Mediator mediator;
	private NetworkCollection collection;
	private PresenceStorageHandler<Node> nodeStorage;
	private PresenceStorageHandler<Edge> edgeStorage;
	private String presenceName;
	private Map<Network, String> suffixNetworkMapping;
	private boolean mergeEdges;

	public void setCollection(NetworkCollection col) {
		collection = col;
	}

	public void setMediator(Mediator med) {
		mediator = med;
	}

	/*
	 * Save the edgestorage type in a PresenceStorageHandler
	 */
	public void setEdgeStorage(String type) {
		edgeStorage = PresenceStorageHandler.getStorage(type);
	}

	/*
	 * Save the node storage type in a PresenceStorageHandler
	 */
	public void setNodeStorage(String type) {
		nodeStorage = PresenceStorageHandler.getStorage(type);
	}

	/*
	 * save name of the new attribute for presence storing
	 */
	public void setPresenceName(String name) {
		presenceName = name;
	}

	/*
	 * save mapping for suffix to network
	 */
	public void setSuffixNetworkMapping(Map<Network, String> mapping) {
		suffixNetworkMapping = mapping;
	}

	public void setMergeEdges(boolean merge) {
		mergeEdges = merge;
	}

	@Override
	public void doTransformation() {
		try {
			/* create clean fresh network and set it as temporary network */
			network = mediator.createDummyNetwork();
			network.initializeNetwork();
			// Paired with the post event in the finally block below, so it fires even when the
			// merge throws.
			network.fireNetworkModificationPreEvent(NME_ID);
			try {
				/* Only the networks of the collection need suffixes */
				suffixNetworkMapping.keySet().retainAll(
						collection.getNetworks());
				if (suffixNetworkMapping.size() != collection.getNetworkCount()) {
					throw new IllegalArgumentException(
							"missing suffixes for some networks");
				}
				AggregateNetwork partialNetwork = new AggregateNetwork(network,
						edgeStorage, nodeStorage, presenceName, mergeEdges);
				partialNetwork.doMerge(suffixNetworkMapping,
						collection.getAttribute(),
						collection.getAttributeType());
			} finally {
				network.fireNetworkModificationPostEvent(NME_ID);
			}
			/* Everything okay so put that network in the mediator */
			mediator.setNetwork(network);
			LayoutUtils.doDefaultLayout(network);
		} finally {
			/* Be aware of clean up */
			freeMemory();
		}

	}

	/*
	 * Ensure a clean state
	 */
	private void freeMemory() {
		// Runs after every attempt, so every setter except setMergeEdges must be called again
		// before the next run.
		mediator = null;
		collection = null;
		edgeStorage = null;
		nodeStorage = null;
		presenceName = null;
		suffixNetworkMapping = null;

	}

}
