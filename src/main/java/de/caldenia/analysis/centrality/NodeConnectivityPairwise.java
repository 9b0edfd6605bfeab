package de.caldenia.analysis.centrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.f.NetworkFlows;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Produces a symmetric node-by-node matrix as dyadResult. The diagonal stays 0 because only pairs
 * with i1 < i2 are filled.
 */
public class NodeConnectivityPairwise extends AnalysisAlgorithm {

	@Override
	protected void doMainAnalysis() {
		Graph2D g = network.getGraph2D();

		// Returns before dyadResult is assigned, so in this case the previous result is kept.
		if (g.nodeCount() < 2) {
			return;
		}
		// Matrix rows and columns follow the order of this array, which is fixed here, before
		// anything is hidden.
		Node[] nodeArray = g.getNodeArray();
		// store the node connectivity for every pair of distinct nodes
		double[][] matrix = new double[g.nodeCount()][g.nodeCount()];

		// The hider is closed when the block ends, so self-loops and parallel edges are hidden
		// only while the matrix is filled.
		try (ScopedGraphHider sgh = new ScopedGraphHider(g)) {

			sgh.hideSelfLoops();
			// With parallel edges hidden, each connected pair adds only one pair of unit-capacity
			// arcs to the flow graph.
			sgh.hideMultipleEdges();

			// for every node store the size of the node list containing it minus one
			NodeMap map = g.createNodeMap();
			for (NodeList multiEdge : GraphConnectivity.connectedComponents(g)) {
				NodeCursor nodeCursor = multiEdge.nodes();
				while (nodeCursor.ok()) {
					map.setInt(nodeCursor.node(), multiEdge.size() - 1);
					nodeCursor.next();
				}
			}

			for (int i1 = 0; i1 < g.nodeCount() - 1; i1++) {
				for (int i2 = i1 + 1; i2 < g.nodeCount(); i2++) {
					// fill the upper triangular matrix and mirror the result
					if (g.containsEdge(nodeArray[i1], nodeArray[i2]) || g.containsEdge(nodeArray[i2], nodeArray[i1])) {
						// adjacent nodes get the precomputed value of the
						// first node
						matrix[i2][i1] = matrix[i1][i2] = map.getInt(nodeArray[i1]);
					}
					else {
						// Only non-adjacent pairs reach the flow construction.
						matrix[i2][i1] = matrix[i1][i2] = getNodeConnectivty(g, nodeArray[i1], nodeArray[i2]);
					}
				}
			}
		}
		dyadResult = matrix;
	}

	/**
	 * Uses max flow algorithms for computing the node connectivity. For every
	 * node there will be two "copies" in a temporary graph. All incoming
	 * edges (except for the start and endNode) will flow into the first copy
	 * variable and all outgoing edges will go out of the second copy variable.
	 * By interconnecting these two copy variables for each node, every node is
	 * able to transport only one flow unit (if resulting edges are assigned
	 * with a capacity of 1). The start and end node are each represented by a
	 * single temporary source and sink node.
	 * 
	 * @return maximal flow allowed = minimum node cut between these two node,
	 *         or -1 if the nodes are adjacent
	 */
	private double getNodeConnectivty(Graph2D graph, Node startNode, Node endNode) {

		if (graph.containsEdge(startNode, endNode) || graph.containsEdge(endNode, startNode)) {
			return -1;
		}
		// for every node of the network there are two copy in the temporary
		// flow graph
		// every incoming edge "finds" the first copy and every outgoing edge
		// "finds" the second copy (except for the ones from the end and start
		// node)

		NodeMap inCopies = graph.createNodeMap();
		NodeMap outCopies = graph.createNodeMap();

		// A fresh flow graph is built for every pair. The start and end nodes get no split copies.
		Graph flowGraph = new Graph();

		NodeCursor nc = graph.nodes();
		Node temp;

		while (nc.ok()) {
			temp = nc.node();
			if (!temp.equals(startNode) && !temp.equals(endNode)) {
				Node inCopy = flowGraph.createNode();
				Node outCopy = flowGraph.createNode();

				// This internal arc has capacity 1 like every other arc, so each intermediate node
				// carries at most one unit of flow. Two paths through distinct middle nodes
				// therefore give 2, while two paths sharing a middle node give 1.
				flowGraph.createEdge(inCopy, outCopy);

				inCopies.set(temp, inCopy);
				outCopies.set(temp, outCopy);
			}
			nc.next();
		}
		// temporary source and sink node
		Node tempStartNode = flowGraph.createNode();
		Node tempEndNode = flowGraph.createNode();

		// Both maps send the start node to the one source node, so its edges in either direction
		// attach there. The end node and the sink are handled the same way.
		inCopies.set(startNode, tempStartNode);
		outCopies.set(startNode, tempStartNode);
		inCopies.set(endNode, tempEndNode);
		outCopies.set(endNode, tempEndNode);

		EdgeCursor ec = graph.edges();

		Node source;
		Node target;

		// for every edge connect the out copy of the source to the in copy of
		// the target and vice versa
		
		while (ec.ok()) {
			source = ec.edge().source();
			target = ec.edge().target();
			// if source and target are same we have a loop
			if (!source.equals(target)) {
				Node sourceIn = (Node) inCopies.get(source);
				Node sourceOut = (Node) outCopies.get(source);
				Node targetIn = (Node) inCopies.get(target);
				Node targetOut = (Node) outCopies.get(target);
				// Each edge is added in both directions, so edge direction in the network is
				// ignored.
				flowGraph.createEdge(sourceOut, targetIn);
				flowGraph.createEdge(targetOut, sourceIn);
			}
			ec.next();
		}
		// every resulting edge should be only available once
		EdgeMap edgeCaps = flowGraph.createEdgeMap();
		ec = flowGraph.edges();
		while (ec.ok()) {
			edgeCaps.setInt(ec.edge(), 1);
			ec.next();
		}

		// now the temporary graph is prepared and flow can be calculated
		EdgeMap edgeFlows = flowGraph.createEdgeMap();
		int maxflow = NetworkFlows.computeMaxFlow(flowGraph, tempStartNode, tempEndNode, edgeCaps, edgeFlows);

		// dispose temporal data
		graph.disposeNodeMap(inCopies);
		graph.disposeNodeMap(outCopies);
		flowGraph.disposeEdgeMap(edgeCaps);
		flowGraph.disposeEdgeMap(edgeFlows);

		return maxflow;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

}
