/*
 * Groups nodes into components linked by two-step paths. From each unlabelled node, a
 * breadth-first queue follows a first incidence to a neighbor and then a second incidence onward,
 * giving every node reached that way the same index. Subclasses choose the directions, so coupling
 * joins nodes with a common out-neighbor and cocitation joins nodes with a common in-neighbor.
 */
package de.caldenia.analysis.connectedness;

import de.caldenia.base.Network;

import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes connected components in which nodes are joined by paths of length two.
 */
public abstract class WeaklyConnectedComponents2Paths extends GroupConnectednessAlgorithm {

	/**
	 * Convenience entry that sets the network, runs the analysis and returns the node result in
	 * one call.
	 */
	public NodeMap doNodeAnalysis(Network network) {
		setNetwork(network);
		doAnalysis();
		return getNodeResult();
	}

	@Override
	public void doMainAnalysis() {
		NodeMap ccindex = network.getGraph2D().createNodeMap();
		NodeMap visited = network.getGraph2D().createNodeMap();
		List tovisit = new LinkedList();
		EdgeCursor a;
		Node node, neighbor, secondNeighbor;
		int mainindex = -1;

		for (NodeCursor c = network.getGraph2D().nodes(); c.ok(); c.next()) {
			node = c.node();
			// A null entry means unlabelled; a node with no two-step partner still opens its own
			// component.
			if (ccindex.get(node) == null) {
				mainindex++;
				tovisit.add(node);
				ccindex.set(node, mainindex);

				while (!tovisit.isEmpty()) {
					node = (Node) tovisit.remove(0);

					for (a = getFirstIncidences(network, node); a.ok(); a.next()) {
						neighbor = network.opposite(a.edge(), node);

						// visited is shared across components: once a neighbor is expanded, all
						// its second neighbors carry the current index, so expanding it again
						// could add nothing.
						if (visited.get(neighbor) == null) {
							visited.set(neighbor, Boolean.TRUE);

							for (EdgeCursor a1 = getSecondIncidences(network, neighbor); a1.ok(); a1.next()) {
								secondNeighbor = network.opposite(a1.edge(), neighbor);

								if (ccindex.get(secondNeighbor) == null) {
									ccindex.set(secondNeighbor, mainindex);
									tovisit.add(secondNeighbor);
								}
							}
						}
					}
				}
			}
		}
		nodeResult = ccindex;
	}

	protected abstract EdgeCursor getFirstIncidences(Network network, Node node);

	protected abstract EdgeCursor getSecondIncidences(Network network, Node node);

	public static class CouplingConnectedComponents extends WeaklyConnectedComponents2Paths {

		@Override
		protected EdgeCursor getFirstIncidences(Network network, Node node) {
			return network.outEdges(node);
		}

		@Override
		protected EdgeCursor getSecondIncidences(Network network, Node node) {
			return network.inEdges(node);
		}
	}

	public static class CocitationConnectedComponents extends WeaklyConnectedComponents2Paths {

		@Override
		protected EdgeCursor getFirstIncidences(Network network, Node node) {
			return network.inEdges(node);
		}

		@Override
		protected EdgeCursor getSecondIncidences(Network network, Node node) {
			return network.outEdges(node);
		}
	}
}
