package de.caldenia.generators;

import de.caldenia.base.Network;

import org.calderio.graphml.N.SeededRandom;
import org.calderio.graphml.h.Node;

/**
 * Creates random graphs with preferential attachment (Barabási-Albert model).
 * Every new node gets b edges to end points drawn uniformly from all end points
 * created so far, so targets are chosen proportionally to their degree. To
 * generate networks with power law distribution of a specific degree term,
 * choose an appropriate number of nodes and set an out degree b. This
 * parameter will also determine the number of edges.
 */
public class RandomGraphWithPreference extends AbstractGraphGenerator {

	public static final int DEFAULT_B = 0;

	private int outDegree;
	private SeededRandom random;

	public RandomGraphWithPreference() {
		this(0, DEFAULT_B, false, System.currentTimeMillis());
	}

	public RandomGraphWithPreference(int n, int b, boolean directed) {
		this(n, b, directed, System.currentTimeMillis());
	}

	public RandomGraphWithPreference(int n, int b, boolean directed, long seed) {
		this.n = testNodeCount(n);
		outDegree = testOutDegree(b);
		this.directed = directed;
		random = new SeededRandom(seed);
	}

	public int getOutDegree() {
		return outDegree;
	}

	public void setOutDegree(int b) {
		outDegree = testOutDegree(b);
	}

	@Override
	public void generate(Network network) {
		// Two slots per edge, holding both end points: n = 100, b = 3 gives 600 slots.
		Node[] nodes = new Node[2 * n * outDegree];
		int index = 0;

		network.clear();

		for (int i = 0; i < n; i++) {
			Node node = network.getGraph2D().createNode();
			for (int j = 0; j < outDegree; j++) {
				nodes[index] = node;
				// Slots 0..index hold every end point so far, including the node just stored. A
				// node therefore appears once per incident edge, which makes a draw over slots
				// degree-proportional.
				nodes[index + 1] = nodes[random.nextIntInRange(0, index + 1)];

				network.createEdge(nodes[index], nodes[index + 1], directed, 3);
				index += 2;
			}
		}
	}

	/**
	 * Negative out degrees become 0, which means no edges are created.
	 */
	private int testOutDegree(int b) {
		if (b < 0) {
			return 0;
		} else {
			return b;
		}
	}
}
