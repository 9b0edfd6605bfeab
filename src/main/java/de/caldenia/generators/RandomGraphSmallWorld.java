/*
 * Places n nodes on a ring and joins each node to the next radius nodes around it, rewiring each
 * such link at random with the given probability. A directed generator repeats the pass with
 * source and target swapped, so every link is drawn once per direction. The fields n, directed and
 * random are inherited and filled by the constructor, and the radius clamp reads n.
 */
package de.caldenia.generators;

import de.caldenia.base.Network;

import java.util.Random;

import org.calderio.graphml.h.Node;

/**
 * Creates small-world graphs according to the model introduced by Watts and
 * Strogatz (extension of the Erdoes-Renyi model).
 */
public class RandomGraphSmallWorld extends AbstractGraphGenerator {

	public static final double DEFAULT_P = 0;
	public static final int DEFAULT_R = 0;

	private int radius;
	private final double probability;

	public RandomGraphSmallWorld() {
		this(0, DEFAULT_R, DEFAULT_P, false,
				System.currentTimeMillis());
	}

	public RandomGraphSmallWorld(int n, int r, double p, boolean directed) {
		this(n, r, p, directed, System.currentTimeMillis());
	}

	public RandomGraphSmallWorld(int n, int r, double p, boolean directed,
			long seed) {
		this.n = testNodeCount(n);
		// Must follow the n assignment, because testRadius clamps against the node count.
		this.radius = testRadius(r);
		probability = testProbability(p);
		this.directed = directed;
		random = new Random(seed);
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int r) {
		radius = testRadius(r);
	}

	@Override
	public void generate(Network network) {
		Node[] nodes = new Node[n];

		network.clear();

		for (int i = 0; i < n; i++) {
			nodes[i] = network.getGraph2D().createNode();
		}
		undirectedRandomPairs(network, nodes, false);
		if (directed) {
			undirectedRandomPairs(network, nodes, true);
		}
	}

	private void undirectedRandomPairs(Network network, Node[] nodes,
			boolean reverse) {
		double pi = probability / 2d;
		double p; // random number used to compute target node in case of
					// random
					// reassignement
		int target; // index of target node for a specified index of source node
		int pace; // step in case of reassignement

		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j <= i + radius; j++) {
				target = j % n;
				p = random.nextDouble();
				// The kept band has width 1 - probability; with probability 0.2 the cut-off pi is
				// 0.1, so draws in [0.1, 0.9] keep the ring edge.
				if (p >= pi && p <= 1 - pi) {
					if (!reverse) {
						network.createEdge(nodes[i], nodes[target], directed, 3);
					} else {
						network.createEdge(nodes[target], nodes[i], directed, 3);
					}
				} else if (p < pi) {
					// Here 2p/probability lies in [0, 1), scaled to a step across the ring. With n
					// 11, probability 0.2 and p 0.05: ceil(0.05·2·10/0.2) = 5.
					pace = (int) Math.ceil(2 * p * (n - 1) / probability);
					if (!reverse) {
						network.createEdge(nodes[i], nodes[(i + pace) % n], directed, 3);
					} else {
						network.createEdge(nodes[(i + pace) % n], nodes[i], directed, 3);
					}
				} else {
					// The upper tail rewires from the target side instead, using 1 - p, which also
					// lies below pi.
					pace = (int) Math.ceil(2 * (1 - p) * (n - 1) / probability);
					if (!reverse) {
						network.createEdge(nodes[target],
								nodes[(target + pace) % n], directed, 3);
					} else {
						network.createEdge(nodes[(target + pace) % n],
								nodes[target], directed, 3);
					}
				}
			}
		}
	}

	private int testRadius(int r) {
		// With n 10 the largest radius kept is 4.
		if (r > ((n - 1) / 2)) {
			return (n - 1) / 2;
		} else {
			return r;
		}
	}
}
