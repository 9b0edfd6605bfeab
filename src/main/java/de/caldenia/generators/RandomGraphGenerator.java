package de.caldenia.generators;

import de.caldenia.base.Network;

import java.util.Random;

import org.calderio.graphml.h.Node;

public class RandomGraphGenerator extends AbstractGraphGenerator {

  public static final double DEFAULT_P = 0.0;

  private double probability;

  /**
   * creates a RandomGraphGenerator with N=0 and p=DEFAULT_P and directed=false,
   * seed based on system time, no self-loops
   */
  public RandomGraphGenerator() {
    this(0, DEFAULT_P, false, System.currentTimeMillis());
  }

  /**
   * creates a RandomGraphGenerator with seed based on system time, no
   * self-loops
   */
  public RandomGraphGenerator(int n, double p, boolean directed) {
    this(n, p, directed, System.currentTimeMillis());
  }

  /**
   * creates a RandomGraphGenerator with the given parameters,no self-loops
   */
  public RandomGraphGenerator(int n, double p, boolean directed, long seed) {
    this.n = testNodeCount(n);
    probability = testProbability(p);
    this.directed = directed;
    random = new Random(seed);
  }

  public double getProbability() {
    return probability;
  }

  public void setProbability(double p) {
    probability = testProbability(p);
  }

  @Override
  public void generate(Network network) {
    Node[] nodes = new Node[n];
    network.clear();
    // create n nodes
    for (int i = 0; i < n; i++) {
      nodes[i] = network.getGraph2D().createNode();
    }

    // The nodes are kept even without edges. Returning here keeps p = 0 out of createRandomEdges,
    // where 1/log(1) is infinite.
    if (probability == 0.0) {
      return;
    }

    // to test each edge:
    // random.nextDouble() < probability
    // instead we calculate the number of edges to skip
    // until the next edge should be created
    // This speeds up calculation for very sparse networks,
    // as we do not have to calculate a random number just to
    // decide not to create a new edge

    createRandomEdges(network, nodes, false);
    if (directed) {
      // The second pass walks the same lower triangle with the direction reversed, covering the
      // upper triangle independently.
      createRandomEdges(network, nodes, true);
    }
  }

  private void createRandomEdges(Network network, Node[] nodes, boolean swapWalkDirection) {
    int v = 0;
    int w = -1;
    // For 0 < p < 1 this is negative, and log(1 - r) <= 0, so the skip is never negative. At p = 1
    // it is -0.0, so the skip is 0 and every pair gets an edge.
    double log_1_prob = 1 / Math.log(1 - probability);
    while (v < n) {
      double r = random.nextDouble();
      // The skip is geometric. Example: p = 0.5 and r = 0.75 give log(0.25)/log(0.5) = 2, so w
      // advances by 3.
      w = w + 1 + (int) (log_1_prob * Math.log(1 - r));
      // as there are no self-loops (and hence no edges from a node to itself)
      // the random walk through the lower triangular matrix of the edges
      // transcends to the next row if w >= v
      while (w >= v && v < n) {
        // Row v holds the pairs (v, 0..v-1). Example: v = 2, w = 3 becomes v = 3, w = 1.
        w = w - v;
        v++;
      }
      if (v < n) {
        if (!swapWalkDirection) {
          network.createEdge(nodes[v], nodes[w], directed, 3);
        } else {
          network.createEdge(nodes[w], nodes[v], directed, 3);
        }
      }
    }
  }
}
