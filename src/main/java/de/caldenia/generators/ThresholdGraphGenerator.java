package de.caldenia.generators;

import de.caldenia.base.Network;

import java.util.Random;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * Generates random threshold graphs. Every node gets a uniformly random weight
 * in [0, 1); two nodes are connected with the configured probability if the
 * sum of their weights exceeds the threshold.
 * 
 * */
public class ThresholdGraphGenerator extends AbstractGraphGenerator {

	protected double p;
	protected double threshold;

	public ThresholdGraphGenerator(int n, double threshold, double probability) {
		setNodeCount(n);
		setThreshold(threshold);
		setPropability(probability);
		random = new Random();
	}

	/**
	 * A sum of two weights in [0,1) lies in [0,2), so thresholds outside that range are clamped;
	 * at 2, no edge can occur.
	 */
	private void setThreshold(double t) {
		if (t < 0) {
			this.threshold = 0;
		} else if (t > 2) {
			this.threshold = 2;
		} else {
			this.threshold = t;
		}
	}

	@Override
	public void generate(Network n) {
		// A null network is ignored without error.
		if (n == null) {
			return;
		}
		Graph2D g2d = n.getGraph2D();
		g2d.clear();
		for (int i = 0; i < this.n; i++) {
			g2d.createNode();
		}
		Node[] nodeArray = g2d.getNodeArray();

		double[] weights = new double[this.n];

		for (int i = 0; i < weights.length; i++) {
			weights[i] = random.nextDouble();
		}
		for (int i = 0; i < this.n - 1; i++) {
			for (int j = i + 1; j < this.n; j++) {
				// Pairs above the threshold are joined with chance p; the second random draw
				// happens only for those pairs.
				if (weights[i] + weights[j] > threshold
						&& random.nextDouble() <= this.p) {
					g2d.createEdge(nodeArray[i], nodeArray[j]);
				}
			}
		}
	}

	public double getPropability() {
		return this.p;
	}

	public void setPropability(double probability) {
		this.p = testProbability(probability);
	}
}
