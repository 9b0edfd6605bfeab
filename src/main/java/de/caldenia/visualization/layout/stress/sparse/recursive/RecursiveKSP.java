package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.ArrayList;

import org.calderio.graphml.N.u;
import org.calderio.graphml.f.s;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;

public class RecursiveKSP {

	private CenterSampler centerSampler;
	private int[] assign;
	double[] cost;

	public void initialize(Network network, CenterSampler centerSampler,
			AttributeInterface<d> edgeWeight) {
		this.centerSampler = centerSampler;

		this.centerSampler.initialize(network, edgeWeight);

		// Cluster label per node index. It starts at 0, and only doAssignments writes it.
		assign = new int[network.getGraph2D().N()];

		cost = new double[network.getGraph2D().E()];

		e ec = network.getGraph2D().edges();
		while (ec.ok()) {
			cost[ec.edge().b()] = edgeWeight.getDouble(ec.edge());
			ec.next();
		}
	}

	public ArrayList<p> calcCenters(Network g, ArrayList<p> nodes,
			AttributeInterface<d> edgeWeight, int centerGoal) {
		centerSampler.calcCenters(g, nodes, edgeWeight, centerGoal);
		return centerSampler.getCenters();
	}

	/**
	 * removes all edges between two clusters and leaves the graph g in a state
	 * where connectedComponents returns a distinction of clusters
	 */
	public Network cutOutEdges(Network g) {

		u hiddenNetwork = new u(g.getGraph2D());
		e ec = g.getGraph2D().edges();
		ec.toFirst();
		while (ec.ok()) {
			// Compares the labels written by doAssignments, so that must run first. Nodes it never
			// saw keep 0 or an earlier label.
			if (assign[ec.edge().c().d()] != assign[ec.edge().d()
					.d()]) {
				hiddenNetwork.hide(ec.edge());
			}
			ec.next();
		}

		return g;
	}

	public double[][] getShortestPaths(Network g, ArrayList<p> nodes,
			AttributeInterface<d> edgeWeight) {

		// Reuses the sampler's rows when it has them. Otherwise each row is computed for
		// nodes.get(i), so row i lines up with the list passed in.
		if (centerSampler.getCenterDistances() != null) {
			return centerSampler.getCenterDistances();
		}

		double[][] output = new double[nodes.size()][g.getGraph2D().N()];
		for (int i = 0; i < nodes.size(); i++) {
			s
					.c(g.getGraph2D(), nodes.get(i), false, cost, output[i]);
		}

		return output;
	}

	/**
	 * Labels are levels plus the center index. Example: levels 10 and three centers give 10, 11
	 * and 12.
	 */
	public ArrayList<ArrayList<p>> doAssignments(ArrayList<p> nodes,
			ArrayList<p> centers, double[][] distances, int levels) {

		double minimum = Double.POSITIVE_INFINITY;

		ArrayList<ArrayList<p>> output = new ArrayList<ArrayList<p>>();
		for (int j = 0; j < centers.size(); j++) {
			ArrayList<p> tmp = new ArrayList<p>();
			tmp.add(centers.get(j));
			// Centers label themselves first, and the loop below skips them.
			assign[centers.get(j).d()] = levels + j;
			output.add(tmp);

		}

		for (p v : nodes) {
			minimum = Double.POSITIVE_INFINITY;
			int minIndex = 0;
			if (centers.contains(v)) {
				continue;
			}
			// A tie goes to the lower center index. A node with every distance infinite stays with
			// center 0.
			for (int i = 0; i < centers.size(); i++) {
				if (distances[i][v.d()] < minimum) {
					minimum = distances[i][v.d()];
					minIndex = i;
				}
			}
			output.get(minIndex).add(v);
			assign[v.d()] = levels + minIndex;

		}
		return output;

	}

}
