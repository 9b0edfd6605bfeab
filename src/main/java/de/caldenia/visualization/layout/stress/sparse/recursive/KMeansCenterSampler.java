/*
 * Chooses k centers by a k-medoids style loop over a distance table that subclasses fill in
 * initialize. A random sample seeds the centers. Each round assigns nodes to their nearest center
 * and replaces each center with the cluster member whose summed distance to the others is
 * smallest. It stops after three rounds or when no center changes.
 */
package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * class which implements the k-means algorithm to sample centers.
 * Require a two dimensional array distances which includes all distances between all nodes.
 * indices are node ids.
 *
 */

public abstract class KMeansCenterSampler implements CenterSampler {
	/**
	 * Filled by subclasses in initialize. Indexed by node index() on both axes.
	 */
	double[][] distances;
	ArrayList<Node> centers;
	private final int MAX_ITERATION = 3;

	@Override
	public void calcCenters(Network n, ArrayList<Node> nodes,
			AttributeInterface<Edge> weights, int k) {
		// With no more nodes than k, every node becomes a center, and centers is the caller's own
		// list.
		if(nodes.size() <= k){
			this.centers = nodes;
			return;
		}
		
		RandomCenterSampler RSampler = new RandomCenterSampler();
		RSampler.calcCenters(n, nodes, weights, k);
		this.centers = RSampler.getCenters();
		ArrayList<List<Node>> clusters = null;

		boolean change = true;
		int counter = 0;
		while (change && counter < MAX_ITERATION) {
			counter++;
			// assign points to clusters
			clusters = assignClusters(nodes, this.centers, distances);

			// calculate centers of clusters
			change = false;
			for (int i = 0; i < centers.size(); i++) {
				Node candidate = findCenterOfCluster(clusters.get(i),
						centers.get(i), distances);
				if (!candidate.equals(centers.get(i))) {
					change = true;
					centers.set(i, candidate);
				}
			}
		}
	}

	@Override
	public ArrayList<Node> getCenters() {
		return this.centers;
	}
	
    ArrayList<List<Node>> assignClusters(ArrayList<Node> nodes, ArrayList<Node> centers, double[][] distances) {
        ArrayList<List<Node>> clusters = new ArrayList<List<Node>>();
        for (Node c : centers) {
            List<Node> cluster = new ArrayList<Node>();
            cluster.add(c);
            clusters.add(cluster);
        }
        for (Node node : nodes) {
            if (!centers.contains(node)) {
                int clusterId = 0;
                // Ties go to the lower center index because of the strict <. A node whose
                // distances to all centers are at least Integer.MAX_VALUE stays in cluster 0.
                double best = Integer.MAX_VALUE;
                for (int i = 0; i < centers.size(); i++) {
                    if (distances[centers.get(i).index()][node.index()] < best) {
                        best = distances[centers.get(i).index()][node.index()];
                        clusterId = i;
                    }
                }
                clusters.get(clusterId).add(node);
            }
        }
        return clusters;
    }

    Node findCenterOfCluster(List<Node> cluster, Node center, double[][] distances) {
        // With one or two members and symmetric distances, every member has the same sum, so the
        // current center is kept.
        if (cluster.size() <= 2) {
            return center;
        }
        Node minCenter = center;
        Double med = Double.MAX_VALUE;
        // For members at 0, 1 and 2 on a line, the sums are 3, 2 and 3, so the middle one wins;
        // the strict < keeps the first of equal minima.
        for (Node node : cluster) {
            Double sumDist = 0.0;
            for (Node c : cluster) {
                sumDist += distances[node.index()][c.index()];
            }
            if (sumDist < med) {
                med = sumDist;
                minCenter = node;
            }
        }
        return minCenter;
    }
}
