package de.caldenia.generators;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * This variant of the threshold graph generator marks the first node and
 * (int) (n * threshold / 2) further randomly chosen nodes. Afterwards each
 * marked node is connected to every node before it in node order with the set
 * probability.
 */
public class ThresholdGraphGenerator2 extends ThresholdGraphGenerator {

	/**
	 * Create a new threshold graph generator.
	 * 
	 * @param nodeCount
	 *            number of nodes that will be generated. This must be an
	 *            integer &gt; 0.
	 * @param threshold
	 *            threshold for edge creation, this must be a real number in the
	 *            range [0;1]
	 * @param probability
	 *            probability that an edge exists if its creation is allowed by
	 *            the threshold
	 */
	public ThresholdGraphGenerator2(int nodeCount, double threshold,
			double probability) {
		super(nodeCount, threshold, probability);
	}

	/**
	 * Clears the graph and rebuilds it from scratch. A null network leaves everything untouched.
	 */
	@Override
	public void generate(Network graph) {
		if (graph == null) {
			return;
		}

		Graph2D graph2d = graph.getGraph2D();
		graph2d.clear();

		AttributeInterface labels = (AttributeInterface) graph
				.getNodeAttributeManager().createAttribute("labels",
						AttributeStructure.AttributeType.Binary);
		AttributeInterface order = (AttributeInterface) graph
				.getNodeAttributeManager().createAttribute("node order",
						AttributeStructure.AttributeType.Integer);

		for (int i = 0; i < n; i++) {
			graph2d.createNode();
		}

		/*
		 * mark the first node and (int) (n * threshold / 2) further random
		 * nodes; only marked nodes get edges to their predecessors
		 */
		int x = (int) (n * (threshold / 2));
		// Marks node 0 and then x more distinct random nodes, so x + 1 nodes are marked in total.
		// For example, n = 10 and threshold = 0.5 give x = 2, so 3 nodes are marked. A threshold
		// in [0;1] keeps x + 1 <= n; otherwise the loop below could never find an unmarked node.
		Node[] nodes = graph2d.getNodeArray();

		boolean[] selected = new boolean[nodes.length];
		selected[0] = true;
		labels.setBool(nodes[0], true);
		// Node 0 counts toward the x + 1 marked nodes, so the loop below picks only x more.
		x--;

		while (x >= 0) {
			// Indices that are already marked, including 0, are drawn again until an unmarked one
			// comes up.
			int index = random.nextInt(n);
			if (selected[index])
				continue;

			selected[index] = true;
			labels.setBool(nodes[index], true);
			x--;
		}

		for (int i = 0; i < nodes.length; ++i) {
			order.setInt(nodes[i], i);
		}

		// Node 0 has no predecessors, so it gets no edges here. An unmarked node can still be
		// reached by edges from later marked nodes.
		for (int i = 1; i < n; i++) {
			if (!selected[i])
				continue;

			for (int j = 0; j < i; j++) {
				if (random.nextDouble() <= p) {
					graph2d.createEdge(nodes[i], nodes[j]);
				}
			}
		}
	}

}
