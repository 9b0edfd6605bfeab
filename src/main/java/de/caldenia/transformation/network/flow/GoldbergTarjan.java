package de.caldenia.transformation.network.flow;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeCursor;

/**
 * Push-relabel maximum flow on a dense capacity matrix. Index nodeCount() is the added source and nodeCount()+1
 * the added sink.
 */
public class GoldbergTarjan {
	private final double[][] cap;
	private final int[] heightLabels;
	private final double flowMatrix[][];
	private final double[] excessFlow;

	public GoldbergTarjan(Graph network, double tolerance) {
		// Two extra slots for the added source (nodeCount()) and sink (nodeCount()+1).
		int n = network.nodeCount() + 2;
		this.cap = new double[n][n];
		this.heightLabels = new int[n];
		this.flowMatrix = new double[n][n];
		this.excessFlow = new double[n];
		createNetwork(network, tolerance);
	}

	/**
	 * Each node's degree() is compared with the given value. With value 3, degree() of 1 gives an edge of
	 * capacity 2 to the sink, and degree() of 5 gives an edge of capacity 2 from the source.
	 */
	private void createNetwork(Graph network, double average) {
		NodeCursor nodes = network.nodes();
		while (nodes.ok()) {
			int i = nodes.node().index();
			NodeCursor nodes2 = nodes.node().neighbors();
			while (nodes2.ok()) {
				// add all existing edges with capacity 1
				addEdge(i, nodes2.node().index(), 1);
				nodes2.next();
			}
			// add a new sink if this node's out-capacity is smaller than the
			// average out-capacity
			if (nodes.node().degree() < average) {
				addEdge(i, (network.nodeCount() + 1), average - nodes.node().degree());
			}
			// add a new source if this node's out-capacity is bigger than the
			// average out-capacity
			else if (nodes.node().degree() > average) {
				addEdge((network.nodeCount()), i, nodes.node().degree() - average);
			}
			nodes.next();
		}
	}

	public void addEdge(int from, int to, double capacity) {
		// Overwrites rather than adds, so a repeated edge keeps the last capacity.
		this.cap[from][to] = capacity;
	}

	public int maxFlow(int source, int sink) {
		int nodeCount = this.cap.length;
		int activeNodesCount = 0;

		this.heightLabels[source] = nodeCount - 1;

		int[] activeNodes = new int[nodeCount];
		// initilize the residual network
		for (int i = 0; i < nodeCount; i++) {
			this.flowMatrix[source][i] = this.cap[source][i];
			// Reverse entries hold the negated flow, so the residual capacity back toward the
			// source is 0 - (-flow) = flow.
			this.flowMatrix[i][source] = -this.flowMatrix[source][i];
			this.excessFlow[i] = this.cap[source][i];
		}

		while (true) {
			// if activeNodes is empty, scan for active nodes;
			// active nodes are all nodes that have a positive excess flow except
			// for source and sink
			if (activeNodesCount == 0) {
				for (int i = 0; i < nodeCount; i++) {
					if (i != source
							&& i != sink
							&& this.excessFlow[i] > 0) {
						// A node with a higher label than the first entry discards the entries
						// collected so far.
						if (activeNodesCount != 0
								&& this.heightLabels[i] > this.heightLabels[activeNodes[0]])
							activeNodesCount = 0;
						activeNodes[activeNodesCount++] = i;
					}
				}
			}
			if (activeNodesCount == 0)
				break;
			// push/lift all newly active nodes
			// the highest most recent inserted node is in activeNodes[0]
			// the node that is currently processed
			while (activeNodesCount != 0) {
				// The last entry is processed. It leaves the list once its excess is exactly 0.
				int currentNode = activeNodes[activeNodesCount - 1];
				boolean noPush = true;
				for (int i = 0; i < nodeCount
						&& this.excessFlow[currentNode] != 0; i++) {
					// flow can be pushed to a neighbour exactly one level lower
					// with remaining residual capacity
					if (this.heightLabels[currentNode] == (this.heightLabels[i] + 1)
							&& ((this.cap[currentNode][i] - this.flowMatrix[currentNode][i]) > 0)) {
						// push the flow
						double flow = Math.min(this.cap[currentNode][i]
								- this.flowMatrix[currentNode][i],
								this.excessFlow[currentNode]);
						this.flowMatrix[currentNode][i] += flow;
						this.flowMatrix[i][currentNode] -= flow;
						this.excessFlow[currentNode] -= flow;
						this.excessFlow[i] += flow;

						// if the current node is not active any more remove it
						// from the activeNodes-list
						if (this.excessFlow[currentNode] == 0) {
							activeNodesCount--;
						}
						noPush = false;
					}
				}
				// if no push was executed the current node has to be lift
				// to the lowest possible level
				// given the current residualCapacity
				if (noPush == true) {
					// Take the lowest neighbour label plus one over the edges that still have
					// residual capacity.
					this.heightLabels[currentNode] = Integer.MAX_VALUE;
					for (int i = 0; i < nodeCount; i++)
						if (this.heightLabels[currentNode] > (this.heightLabels[i] + 1)
								&& ((this.cap[currentNode][i] - this.flowMatrix[currentNode][i]) > 0)) {
							this.heightLabels[currentNode] = this.heightLabels[i] + 1;
						}
					// if the current node is lifted higher than the
					// first active node, the active nodes are collected again
					if (this.heightLabels[currentNode] > this.heightLabels[activeNodes[0]]) {
						activeNodesCount = 0;
						break;
					}
				}
			}
		}
		// The net flow leaving the source is the flow value.
		double result = 0;
		for (int i = 0; i < nodeCount; i++)
			result += this.flowMatrix[source][i];
		return (int) Math.round(result);
	}
}
