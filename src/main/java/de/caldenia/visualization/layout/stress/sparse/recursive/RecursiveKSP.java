/*
 * Splits a node set into clusters around sampled centers and cuts the graph apart along them.
 * Calls are meant to follow the order initialize, calcCenters, getShortestPaths, doAssignments,
 * cutOutEdges. initialize sizes assign by node index and cost by edge index, doAssignments writes
 * a cluster id per node into assign, and cutOutEdges reads those ids to hide edges between
 * clusters.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.ArrayList;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class RecursiveKSP {

	private CenterSampler centerSampler;
	private int[] assign;
	double[] cost;

	public void initialize(Network network, CenterSampler centerSampler,
			AttributeInterface<Edge> edgeWeight) {
		this.centerSampler = centerSampler;

		this.centerSampler.initialize(network, edgeWeight);

		assign = new int[network.getGraph2D().nodeCount()];

		cost = new double[network.getGraph2D().edgeCount()];

		EdgeCursor ec = network.getGraph2D().edges();
		while (ec.ok()) {
			cost[ec.edge().index()] = edgeWeight.getDouble(ec.edge());
			ec.next();
		}
	}

	public ArrayList<Node> calcCenters(Network g, ArrayList<Node> nodes,
			AttributeInterface<Edge> edgeWeight, int centerGoal) {
		centerSampler.calcCenters(g, nodes, edgeWeight, centerGoal);
		return centerSampler.getCenters();
	}

	/**
	 * removes all edges between two clusters and leaves the graph g in a state
	 * where connectedComponents returns a distinction of clusters
	 */
	public Network cutOutEdges(Network g) {

		GraphHider hiddenNetwork = new GraphHider(g.getGraph2D());
		EdgeCursor ec = g.getGraph2D().edges();
		ec.toFirst();
		while (ec.ok()) {
			// Only edges whose endpoints got different ids in doAssignments are hidden, so assign
			// must hold an id for both endpoints.
			if (assign[ec.edge().source().index()] != assign[ec.edge().target()
					.index()]) {
				hiddenNetwork.hide(ec.edge());
			}
			ec.next();
		}

		return g;
	}

	/**
	 * Row i holds distances from nodes.get(i), indexed by index(). When the sampler already
	 * computed its rows they are returned instead, so doAssignments can read distances[i] for
	 * centers.get(i) either way.
	 */
	public double[][] getShortestPaths(Network g, ArrayList<Node> nodes,
			AttributeInterface<Edge> edgeWeight) {

		if (centerSampler.getCenterDistances() != null) {
			return centerSampler.getCenterDistances();
		}

		double[][] output = new double[nodes.size()][g.getGraph2D().nodeCount()];
		for (int i = 0; i < nodes.size(); i++) {
			ShortestPaths
					.computeDistances(g.getGraph2D(), nodes.get(i), false, cost, output[i]);
		}

		return output;
	}

	/**
	 * Cluster ids are levels + j, so with levels 10 and three centers they are 10, 11 and 12. Ties
	 * go to the lower center index, and a node whose every distance is infinite falls into cluster
	 * levels + 0.
	 */
	public ArrayList<ArrayList<Node>> doAssignments(ArrayList<Node> nodes,
			ArrayList<Node> centers, double[][] distances, int levels) {

		double minimum = Double.POSITIVE_INFINITY;

		ArrayList<ArrayList<Node>> output = new ArrayList<ArrayList<Node>>();
		for (int j = 0; j < centers.size(); j++) {
			ArrayList<Node> tmp = new ArrayList<Node>();
			tmp.add(centers.get(j));
			assign[centers.get(j).index()] = levels + j;
			output.add(tmp);

		}

		for (Node v : nodes) {
			minimum = Double.POSITIVE_INFINITY;
			int minIndex = 0;
			if (centers.contains(v)) {
				continue;
			}
			for (int i = 0; i < centers.size(); i++) {
				if (distances[i][v.index()] < minimum) {
					minimum = distances[i][v.index()];
					minIndex = i;
				}
			}
			output.get(minIndex).add(v);
			assign[v.index()] = levels + minIndex;

		}
		return output;

	}

}
