/*
 * Fills the shared distance table with the straight-line distance between the layout positions of
 * every pair of nodes, indexed by index(). getCenterDistances returns null.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.NodeLayout;

public class KMeansLayoutCenterSampler extends KMeansCenterSampler {

	@Override
	public void initialize(Network n, AttributeInterface<Edge> weights) {
		// calculate distances between all the nodes
		distances = new double[n.getGraph2D().nodeCount()][n.getGraph2D().nodeCount()];

		Node[] nodes = n.getGraph2D().getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			NodeLayout sl = n.getGraph2D().getNodeLayout(nodes[i]);
			// Starting j at i computes each pair once and mirrors it, and the i == j case sets the
			// diagonal to 0.
			for (int j = i; j < nodes.length; j++) {
				NodeLayout tl = n.getGraph2D().getNodeLayout(nodes[j]);
				distances[nodes[i].index()][nodes[j].index()] = Math.sqrt(Math.pow(
						sl.getX() - tl.getX(), 2)
						+ Math.pow(sl.getY() - tl.getY(), 2));
				distances[nodes[j].index()][nodes[i].index()] = distances[nodes[i].index()][nodes[j].index()];
			}
		}
	}

	@Override
	public double[][] getCenterDistances() {
		return null;
	}
}
