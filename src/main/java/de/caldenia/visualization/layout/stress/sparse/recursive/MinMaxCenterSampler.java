/*
 * Chooses cluster centers by farthest-point sampling over a node subset: the first center is drawn
 * at random, and each later one is the node whose distance to its nearest chosen center is
 * largest. initialize must run first, because every shortest-path call reads the per-edge cost
 * array it fills. Each center's distance row is computed when that center is chosen, and the next
 * getNextCenter call folds that row into minDistances before it searches.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Random;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class MinMaxCenterSampler implements CenterSampler {

	private ArrayList<Node> centers;
	private double[][] centerDist;
	/**
	 * Smallest distance from nodes.get(i) to any center chosen so far, indexed by position in the
	 * node list rather than by index().
	 */
	private double[] minDistances;
	private double[] cost;

	@Override
	public void calcCenters(Network network, ArrayList<Node> nodes,
			AttributeInterface<Edge> edgeWeight, int numOfCenters) {
		// With no more nodes than requested centers, every node is a center, the given list itself
		// is kept and no distances are computed.
		if (nodes.size() <= numOfCenters) {
			centers = nodes;
			return;
		}

		centers = new ArrayList<Node>(numOfCenters);

		// Row k holds the distances of center k, read by node index(). Rows follow the order of
		// centers, which lets RecursiveKSP match distances[i] to centers.get(i).
		centerDist = new double[numOfCenters][network.getGraph2D().nodeCount()];
		minDistances = new double[nodes.size()];

		Random r = new Random();
		int firstNode = r.nextInt(nodes.size() - 1);
		centers.add(nodes.get(firstNode));

		ShortestPaths.computeDistances(network.getGraph2D(), centers.get(0), false, cost,
				centerDist[0]);

		// After the first center, each node's nearest-center distance is just its distance to that
		// center.
		for (int i = 0; i < nodes.size(); i++) {
			minDistances[i] = centerDist[0][nodes.get(i).index()];
		}

		for (int i = 1; i < numOfCenters; i++) {
			Node newCenter = getNextCenter(network, nodes, centers, i,
					numOfCenters);
			centers.add(newCenter);
		}

	}

	Node getNextCenter(Network network, ArrayList<Node> nodes,
			ArrayList<Node> centers, int centersCount, int numOfCenters) {
		// Builds row 0 and minDistances itself when called before calcCenters has set up the
		// distance table.
		if (centerDist == null) {

			centerDist = new double[numOfCenters][network.getGraph2D().nodeCount()];
			ShortestPaths.computeDistances(network.getGraph2D(), centers.get(0), false, cost,
					centerDist[0]);
			minDistances = new double[nodes.size()];
			for (int i = 0; i < nodes.size(); i++) {
				minDistances[i] = centerDist[centersCount - 1][nodes.get(i)
						.index()];
			}
		}
		if (centerDist.length < numOfCenters) {
			double[][] newBackup = new double[numOfCenters][nodes.size()];
			System.arraycopy(centerDist, 0, newBackup, 0, centerDist.length);
			centerDist = newBackup;
		}

		// Row centersCount - 1 belongs to the center returned by the previous call; for
		// centersCount 1 that is row 0, already in minDistances. Example: a node at 5 from earlier
		// centers and 3 from the newest drops to 3.
		if (centersCount >= 2) {
			for (int i = 0; i < nodes.size(); i++) {
				if (centerDist[centersCount - 1][nodes.get(i).index()] < minDistances[i]) {
					minDistances[i] = centerDist[centersCount - 1][nodes.get(i)
							.index()];
				}
			}
		}

		// The strict comparison keeps the first node on ties, and if no remaining node has a
		// positive distance, position 0 is returned.
		double max = 0;
		int searchedNode = 0;
		for (int i = 0; i < nodes.size(); i++) {
			if (!centers.contains(nodes.get(i))) {
				if (max < minDistances[i]) {
					max = minDistances[i];
					searchedNode = i;
				}
			}
		}

		// Fills the row that the following call will fold into minDistances.
		ShortestPaths.computeDistances(network.getGraph2D(), nodes.get(searchedNode),
				false, cost, centerDist[centersCount]);

		return nodes.get(searchedNode);
	}

	@Override
	public void initialize(Network network, AttributeInterface<Edge> edgeWeight) {
		// One cost per edge, stored at index(), in the layout RecursiveKSP also uses.
		cost = new double[network.getGraph2D().edgeCount()];
		EdgeCursor ec = network.getGraph2D().edges();
		while (ec.ok()) {
			cost[ec.edge().index()] = edgeWeight.getDouble(ec.edge());
			ec.next();
		}

	}

	@Override
	public ArrayList<Node> getCenters() {
		return centers;
	}

	@Override
	public double[][] getCenterDistances() {
		return centerDist;
	}

}
