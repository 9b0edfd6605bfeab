/*
 * Picks centers by swapping random positions of the node list to the front, copying the first
 * numOfClusters entries, then swapping the same pairs again in the same order. No distance table
 * is produced, so getCenterDistances returns null.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Random;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public final class RandomCenterSampler implements CenterSampler {

	private ArrayList<Node> centers;

	@Override
	public void initialize(Network network, AttributeInterface<Edge> edgeWeight) {
	}

	@Override
	public void calcCenters(Network network, ArrayList<Node> nodes,
			AttributeInterface<Edge> edgeWeight, int numOfClusters) {

		centers = new ArrayList<Node>(numOfClusters);
		// With no more nodes than clusters, the given list itself becomes the center list.
		if (nodes.size() <= numOfClusters) {
			centers = nodes;
			return;
		}

		Random r = new Random();
		// tmp keeps each swap partner, drawn from 0 to size minus numOfClusters minus one, so the
		// second pass can repeat the swaps.
		int[] tmp = new int[numOfClusters];

		for (int i = 0; i < numOfClusters; i++) {
			// links werden aus der liste zu clustern
			tmp[i] = r.nextInt(nodes.size() - numOfClusters);

			Node backup = nodes.get(tmp[i]);
			nodes.set(tmp[i], nodes.get(i));
			nodes.set(i, backup);
		}

		for (int i = 0; i < numOfClusters; i++) {
			centers.add(nodes.get(i));
		}

		for (int i = 0; i < numOfClusters; i++) {

			Node backup = nodes.get(tmp[i]);
			nodes.set(tmp[i], nodes.get(i));
			nodes.set(i, backup);

		}

	}

	@Override
	public ArrayList<Node> getCenters() {
		return centers;
	}

	@Override
	public double[][] getCenterDistances() {
		return null;
	}

}
