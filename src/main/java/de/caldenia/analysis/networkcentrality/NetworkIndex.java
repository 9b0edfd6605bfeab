package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes whole-network indices and stores each one as a decimal network attribute named after
 * its Indices label.
 */
public class NetworkIndex extends AnalysisAlgorithm {

	public static enum Indices {
		DENSITY, AVGINOUTDEG, AVGDEG, NOCOMP, HIGHESTK, CORENODES;

		@Override
		public String toString() {
			// These labels become attribute names in storeResult, so changing a label renames the
			// stored result.
			switch (this) {
			case DENSITY:
				return "density";
			case AVGINOUTDEG:
				return "avg. in- / outdegree";
			case AVGDEG:
				return "avg. degree";
			case NOCOMP:
				return "conn. components";
			case HIGHESTK:
				return "max core";
			case CORENODES:
				return "# nodes in max core";
			}
			// Only reached by a constant that has no case above.
			throw new IllegalArgumentException();
		}
	}

	private final Map<Indices, Boolean> analyse;

	public NetworkIndex() {
		// Every constant starts enabled. doMainAnalysis unboxes get() for each constant, so every
		// key must stay in the map. A missing key returns null, and unboxing it throws.
		analyse = new HashMap<Indices, Boolean>();

		for (Indices i : Indices.values()) {
			analyse.put(i, true);
		}
	}

	/**
	 * Returns the live map, so callers switch indices on or off by writing into it.
	 */
	public Map<Indices, Boolean> getAnalyse() {
		return analyse;
	}

	@Override
	protected void doMainAnalysis() {
		// Disabled indices are skipped and write nothing.
		if (analyse.get(Indices.DENSITY)) {
			storeResult(Indices.DENSITY.toString(), getDensityIndex());
		}

		if (analyse.get(Indices.AVGDEG)) {
			storeResult(Indices.AVGDEG.toString(), getAverageDegree(false));
		}

		if (analyse.get(Indices.AVGINOUTDEG)) {
			// Every edge adds one to the in-degree sum and one to the out-degree sum, so the
			// single in-degree average serves both.
			storeResult(Indices.AVGINOUTDEG.toString(), getAverageDegree(true));
		}

		if (analyse.get(Indices.NOCOMP)) {
			storeResult(Indices.NOCOMP.toString(), getNumberOfComponents());
		}

		// HIGHESTK and CORENODES each run their own core decomposition, so enabling both runs it
		// twice.
		if (analyse.get(Indices.HIGHESTK)) {
			storeResult(Indices.HIGHESTK.toString(),
					getHighestCoreNumber(false));
		}

		if (analyse.get(Indices.CORENODES)) {
			storeResult(Indices.CORENODES.toString(),
					getHighestCoreNumber(true));
		}

	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	@Override
	public void setNetwork(Network network) {
		this.network = network;
	}

	private void storeResult(String name, double value) {
		NetworkAttribute computedAnalysis = network
				.getNetworkAttributeManager().createAttribute(name,
						AttributeStructure.AttributeType.Decimal);
		computedAnalysis.set(value);
	}

	/**
	 * Calculates the density of a graph. Density describes how many edges are
	 * there in the graph, and is defined as D = e / (n * (n - 1)), where e is
	 * the number of edges and n the number of nodes
	 * 
	 * @return double value between 0 and 1 that represents the density
	 */
	private double getDensityIndex() {
		// Counts ordered pairs (v, w) where w is reached by at least one non-loop out-edge of v.
		// Parallel edges to the same w count once. Example: 3 nodes with edges 1→2, 1→2, 2→3 and a
		// loop 3→3 give 2 / (3 * 2) = 0.333.
		Graph2D graph = network.getGraph2D();
		int uniqueEdgesCounter = 0;
		boolean uniqueNodes[] = new boolean[network.nodeCount()];

		NodeCursor it = graph.nodes();
		while (it.ok()) {
			Node v = it.node();

			EdgeCursor edgeCursor = network.outEdges(v);
			while (edgeCursor.ok()) {
				Edge currentEdge = edgeCursor.edge();
				if (!network.isSelfLoop(currentEdge)) {
					Node w = network.opposite(currentEdge, v);
					if (!uniqueNodes[w.index()]) {
						uniqueNodes[w.index()] = true;
						uniqueEdgesCounter++;
					}
				}
				edgeCursor.next();
			}

			// reset uniqueNode array
			EdgeCursor resetCursor = network.outEdges(v);
			// Clears only the marks set for v, so the array never needs a full wipe per node.
			while (resetCursor.ok()) {
				Edge resetEdge = resetCursor.edge();
				if (!network.isSelfLoop(resetEdge)) {
					Node resetNode = network.opposite(resetEdge, v);
					uniqueNodes[resetNode.index()] = false;
				}
				resetCursor.next();
			}
			it.next();
		}

		int numNodes = network.nodeCount();
		return ((double) uniqueEdgesCounter / (double) (numNodes * (numNodes - 1)));
		

	}

	/**
	 * Calculates the average node degree of all nodes
	 * 
	 * @param inDegreeOnly
	 *            determines if only the in-degree averages are calculated or
	 *            the all degree
	 */
	private double getAverageDegree(boolean inDegreeOnly) {
		Graph2D graph = network.getGraph2D();
		double sumOfDegrees = 0;

		// Zero or one node yields 0 instead of a division.
		if (graph.nodeCount() <= 1) {
			return 0;
		}

		Node[] nodeArray = graph.getNodeArray();

		if (inDegreeOnly) {
			for (Node v : nodeArray) {
				sumOfDegrees += network.inDegree(v);
			}
		} else {
			for (Node v : nodeArray) {
				sumOfDegrees += network.degree(v);
			}
		}

		// Example: 3 nodes and 2 edges give an average in-degree of 2 / 3 = 0.667.
		return (sumOfDegrees / graph.nodeCount());
	}

	/**
	 * Returns the number of components of the active network
	 * 
	 * @return the number of components
	 */
	private double getNumberOfComponents() {
		return GraphConnectivity.connectedComponents(network.getGraph2D()).length;
	}


	/**
	 * Returns either the highest number of a core in the current network or the
	 * number of nodes that are part of the highest core.
	 * 
	 * @param calcNodes
	 *            true: calculate and return the number of nodes that belongs to
	 *            the highest core; false: return only the highest core number
	 */
	private double getHighestCoreNumber(boolean calcNodes) {

		CoreAlgorithm coreDecomposition = new CoreAlgorithm();
		coreDecomposition.setNetwork(network);
		coreDecomposition.doAnalysis();
		NodeMap coreNodeMap = coreDecomposition.getNodeResult();

		Node[] nodeList = network.getGraph2D().getNodeArray();

		// The search starts at 0, so values at or below 0 never raise the maximum. With no nodes
		// the result is 0.
		double highestCoreVal = 0;
		for (Node v : nodeList) {
			if (coreNodeMap.getInt(v) > highestCoreVal) {
				highestCoreVal = coreNodeMap.getInt(v);
			}
		}

		if (!calcNodes) {
			return highestCoreVal;
		}

		else {
			// Counts the nodes whose core value equals the maximum. For example, values 1, 2, 2, 0
			// give a maximum of 2 and a count of 2.
			double highestCoreNodes = 0;
			for (Node v : nodeList) {
				if (coreNodeMap.getInt(v) == highestCoreVal) {
					highestCoreNodes += 1;
				}
			}

			return highestCoreNodes;
		}

	}

}
