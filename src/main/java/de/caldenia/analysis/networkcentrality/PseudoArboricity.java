/*
 * Computes an integer bound for the graph by core decomposition followed by a binary search that
 * is tested with max flow. calcMaxCore returns the largest core number, and the search runs from
 * maxCore / 2 - 1 to maxCore. binSearch builds one flow network from the graph's edges. Each probe
 * replaces only the source and sink arcs, which it sizes from 2 * middle and the node degrees.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.transformation.network.flow.FlowEdge;
import de.caldenia.transformation.network.flow.FlowNetwork;
import de.caldenia.transformation.network.flow.FordFulkerson;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Binary search over a bound, where each step is tested with a max-flow run. The answer is
 * printed and kept for {@link #getPseudoArboricity()}.
 */
public class PseudoArboricity extends AnalysisAlgorithm {

	/**
	 * Stays 0 until doMainAnalysis has run.
	 */
	private int pseudoArboricity;

	@Override
	protected void doMainAnalysis() {
		Graph2D graph = network.getGraph2D();

		int maxCore = calcMaxCore(graph);
		binSearch(graph, maxCore / 2 - 1, maxCore);
	}

	private void binSearch(Graph2D graph, int i, int j) {
		// Indices 0 to nodeCount() - 1 are graph nodes, nodeCount() is the source and nodeCount()
		// + 1 the sink; the edge arcs are built once and every probe reuses them.
		FlowNetwork network = constructNetwork(graph);
		int lower = i;
		int higher = j;
		boolean foundHigher = false;
		while (lower <= higher) {
			int middle = (lower + higher) / 2;

			updateFlowNetwork(graph, network, 2 * middle);

			FordFulkerson solver = new FordFulkerson(network,
					graph.nodeCount(), graph.nodeCount() + 1);

			foundHigher = isEmptyCut(graph.nodeCount(), solver);
			if (foundHigher) {
				// empty cut for middle, continue with smaller values
				higher = middle - 1;
			} else if (!foundHigher) {
				lower = middle + 1;
			}
		}
		// The loop always exits with lower equal to higher + 1, which is the smallest middle found
		// with an empty cut, or j + 1 if none was found, so both print branches print the same
		// number.
		pseudoArboricity = lower;
		if(foundHigher){
			System.out.println(higher + 1);
		} else {
			System.out.println(lower);
		}
	}

	private boolean isEmptyCut(int nodeCount, FordFulkerson solver) {
		for (int i = 0; i < nodeCount; i++) {
			if (solver.inCut(i)) {
				// a node of the graph lies in the cut
				return false;
			}
		}
		// no node of the graph lies in the cut
		return true;
	}

	private int calcMaxCore(Graph2D graph) {
		int maxCore = 0;
		for (NodeCursor nd = graph.nodes(); nd.ok(); nd.next()) {
			maxCore = Math.max(nd.node().degree(), maxCore);
		}
		// core starts as each node's degree; bin's size is now the maximum degree + 1, so every
		// degree is a valid index.
		int[] core = new int[graph.nodeCount()];
		int[] nodeAtPos = new int[graph.nodeCount()];
		Node[] positionOfNode = new Node[graph.nodeCount()];
		maxCore = maxCore + 1;
		int[] bin = new int[maxCore];

		for (NodeCursor nd = graph.nodes(); nd.ok(); nd.next()) {
			core[nd.node().index()] = nd.node().degree();
			bin[nd.node().degree()]++;
		}

		// Counting sort turns per-degree counts into start positions, e.g. degrees 1, 1, 2 give
		// counts [0, 2, 1] and starts [0, 0, 2].
		int start = 0;
		for (int i = 0; i < maxCore; i++) {
			int num = bin[i];
			bin[i] = start;
			start = start + num;
		}

		for (NodeCursor nd = graph.nodes(); nd.ok(); nd.next()) {
			nodeAtPos[nd.node().index()] = bin[nd.node().degree()];
			positionOfNode[nodeAtPos[nd.node().index()]] = nd.node();
			bin[nd.node().degree()]++;
		}

		// Placing the nodes advanced each start by its bin's size, so shifting one slot right
		// restores the starts.
		for (int i = maxCore - 1; i > 0; i--) {
			bin[i] = bin[i - 1];
		}
		bin[0] = 0;

		// Nodes are visited in order of current core value. A neighbour with a higher value is
		// swapped to the front of its bin, its bin start moves past it, and its value drops by
		// one, so positionOfNode stays sorted by core.
		for (int i = 0; i < graph.nodeCount(); i++) {
			Node v = positionOfNode[i];
			NodeCursor adjBegin = v.neighbors();
			for (NodeCursor adj = adjBegin; adj.ok(); adj.next()) {
				Node u = adj.node();
				if (core[u.index()] > core[v.index()]) {
					Node w = positionOfNode[bin[core[u.index()]]];
					if (w.index() != u.index()) {
						nodeAtPos[w.index()] = nodeAtPos[u.index()];
						nodeAtPos[u.index()] = bin[core[u.index()]];

						positionOfNode[nodeAtPos[w.index()]] = w;
						positionOfNode[nodeAtPos[u.index()]] = u;
					}
					bin[core[u.index()]] = bin[core[u.index()]] + 1;
					core[u.index()] = core[u.index()] - 1;
				}
			}
		}

		// The last position holds a node with the highest core number.
		return core[positionOfNode[graph.nodeCount() - 1].index()];
	}

	private FlowNetwork constructNetwork(Graph2D graph) {
		FlowNetwork network = new FlowNetwork(graph.nodeCount() + 2);
		for (NodeCursor n = graph.nodes(); n.ok(); n.next()) {
			Node node = n.node();
			for (NodeCursor e = node.successors(); e.ok(); e.next()) {
				// Each directed edge yields two opposite arcs of capacity 1.
				network.addEdge(new FlowEdge(node.index(), e.node().index(), 1.0));
				network.addEdge(new FlowEdge(e.node().index(), node.index(), 1.0));
			}
		}
		return network;
	}

	private void updateFlowNetwork(Graph2D graph, FlowNetwork network,
			double i) {
		int sourceNode = graph.nodeCount();
		int targetNode = graph.nodeCount() + 1;
		// Dropping the earlier probe's source and sink arcs and clearing flow keeps probes
		// independent, so arcs from earlier bounds do not add up.
		network.removeAdjancencies(sourceNode);
		network.removeAdjancencies(targetNode);
		network.resetFlow();
		connectSourceTarget(graph, network, i);

	}

	private void connectSourceTarget(Graph2D graph, FlowNetwork network,
			double i) {
		int targetNode = graph.nodeCount() + 1;
		NodeCursor n = graph.nodes();
		while (n.ok()) {
			Node node = n.node();
			// Example: with i = 4, degree() = 1 gives an arc of capacity 3 to the sink, degree() = 6 gives
			// one of capacity 2 from the source, and degree() = 4 gives none.
			if (node.degree() < i) {
				network.addEdge(new FlowEdge(node.index(), targetNode, i
						- node.degree()));
			} else if (node.degree() > i) {
				// targetNode - 1 is the source index, nodeCount().
				network.addEdge(new FlowEdge(targetNode - 1, node.index(),
						node.degree() - i));
			}
			n.next();
		}
	}

	public int getPseudoArboricity() {
		return pseudoArboricity;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}
}
