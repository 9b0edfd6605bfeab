/*
 * Runs a Dijkstra-style single-source search from each given node over the edge lengths, storing
 * distances and predecessor edges in node maps that subclasses and their accumulator read through
 * the getters. Each removed node is pushed on a shared stack, so popping it later visits nodes
 * from farthest to nearest during accumulation. setNetwork must run before analysis: it builds the
 * maps and the queue and calls accumulator.initData, so a subclass must assign the accumulator in
 * its constructor first. dispose releases the maps, the queue and the accumulator data.
 */
package de.caldenia.analysis.centrality;

import de.teltadex.algo.utils.Helper4Lists;
import de.caldenia.base.Network;
import de.caldenia.util.Helper4Math;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.calderio.graphml.O.DoubleNodePriorityQueue;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public abstract class PathCentralityAlgorithm extends CentralityAlgorithm {

	public static Logger logger = Logger.getLogger(PathCentralityAlgorithm.class);

	private DoubleNodePriorityQueue queue;
	private final Stack<Node> stack = new Stack<Node>();
	/**
	 * One list of predecessor edges per node, created lazily by getPredecessors and cleared for
	 * every new source.
	 */
	private NodeMap pred;
	private NodeMap distance;
	protected Graph graph;
	protected AbstractCentralityAccumulator accumulator;

	protected PathCentralityAlgorithm() {}
	
	@Override
	public void setNetwork(Network network) {
		super.setNetwork(network);
		this.graph = network.getGraph2D();
		pred = this.graph.createNodeMap();
		distance = this.graph.createNodeMap();
		queue = new DoubleNodePriorityQueue(this.graph);
		// Requires accumulator to be non-null here, which is why subclasses assign it in their
		// constructor.
		accumulator.initData();
		this.stack.clear();
	}

	public void dispose() {
		graph.disposeNodeMap(pred);
		graph.disposeNodeMap(distance);
		queue.dispose();
		accumulator.dispose();
		graph = null;
	}

	private void cleanUp() {
		queue.clear();
		this.stack.clear();
	}

	/**
	 * Returns (and creates if necessary) the list of predecessor edges for the
	 * given node.
	 */
	public List<Edge> getPredecessors(Node n) {
		if (pred.get(n) == null)
			pred.set(n, new LinkedList<Edge>());
		return (List<Edge>) pred.get(n);
	}

	@Override
	protected void doCentralityAnalysis() {
		doCentralityAnalysis(Helper4Lists.<Node>toList(graph.nodes()));
	}
	
	protected void doCentralityAnalysis(Iterable<Node> nodes){
		// STAGE 1: loop over all source nodes
		for (Node s : nodes) {
			// reset shortest path data structures
			for (Node v : nodes) {
				// The inner search loop runs until the queue is empty, so every node can be
				// re-added here for each source; Double.MAX_VALUE marks a node as not yet reached.
				queue.add(v, Double.MAX_VALUE);
				getPredecessors(v).clear();
			}

			// STAGE 2: compute shortest paths
			accumulator.initialization(s);
			queue.decreasePriority(s, 0.0);
			while (!queue.isEmpty()) {
				double dist_v = queue.getMinPriority();
				Node v = queue.removeMin();
				distance.setDouble(v, dist_v);

				// add v to stack and scan out-edges of v, unless v is unreachable from s
				stack.push(v);
				// Unreachable nodes are still pushed onto the stack and get distance
				// Double.MAX_VALUE, but their out-edges are skipped so no distance overflows past
				// that value.
				if (dist_v == Double.MAX_VALUE)
					continue;
				EdgeCursor out = network.outEdges(v);
				while (out.ok()) {
					Edge e = out.edge();
					Node w = e.opposite(v);

					double penalizedDist_v_w = dist_v + edgeLength.getDouble(e);
					// A strictly shorter path resets w's predecessors; because the priority now
					// equals the new distance, the check below also passes and e becomes the first
					// predecessor. Example: w at 5, new distance 3, so w drops to 3, its list is
					// cleared and then e is added.
					if (queue.contains(w) && queue.getPriority(w) > penalizedDist_v_w) {
						queue.decreasePriority(w, penalizedDist_v_w);
						distance.setDouble(w, penalizedDist_v_w);
						getPredecessors(w).clear();
						accumulator.pathDiscovery(e, v);
					}

					// Equal-length paths, within Helper4Math.areClose tolerance, only append e, so
					// all shortest-path predecessors are kept.
					if (queue.contains(w) && Helper4Math.areClose(queue.getPriority(w), penalizedDist_v_w)) {
						getPredecessors(w).add(e);
						accumulator.pathCounting(e, v);
					}

					out.next();
				} // STAGE 2
			}

			// STAGE 3: accumulation
			accumulator.accumulationPrepare();
			while (!stack.isEmpty()) {
				Node w = stack.pop();
				accumulator.accumulationLoop(w);
			}
			accumulator.accumulationFinish();
		}
		// Standardization runs once, after every source has been accumulated.
		if (isStandardize())
			accumulator.standardization();
		// clean up
		cleanUp();
	}

	/**
	 * @return the shortest path distance
	 */
	public double getDistance(Node v) {
		return distance.getDouble(v);
	}

	public DoubleNodePriorityQueue getQueue() {
		return queue;
	}

	protected Stack<Node> getStack() {
		return stack;
	}
}
