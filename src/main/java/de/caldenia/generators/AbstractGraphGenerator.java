/*
 * Holds the settings that all graph generators share: node count, directedness and the random
 * source. The setters check their input through the test methods, which subclasses can also call
 * for their own parameters.
 */
package de.caldenia.generators;

import java.util.Random;

/**
 * Base of the graph generators: node count, directedness and the random source.
 */
public abstract class AbstractGraphGenerator implements GraphGenerator {

  /** number of nodes to generate */
  protected int n;

  protected boolean directed;

  /**
   * Unseeded by default, so two runs differ until setSeed is called.
   */
  protected Random random = new Random();

  /**
   * @return the given node count, if it is valid
   * @throws IllegalArgumentException if it is negative
   */
  protected int testNodeCount(int nodeCount) {
    // Zero passes this check; only negative counts are rejected.
    if (nodeCount < 0) {
      throw new IllegalArgumentException("node count must not be negative: " + nodeCount);
    }
    return nodeCount;
  }

  /**
   * @return the given probability, if it is valid
   * @throws IllegalArgumentException if it is not within [0, 1]
   */
  protected double testProbability(double p) {
    // The range test is negated so that NaN, which fails every comparison, is rejected as well.
    if (!(p >= 0.0 && p <= 1.0)) {
      throw new IllegalArgumentException("probability must be within [0, 1]: " + p);
    }
    return p;
  }

  @Override
  public void setNodeCount(int nodeCount) {
    this.n = testNodeCount(nodeCount);
  }

  @Override
  public int getNodeCount() {
    return n;
  }

  @Override
  public void setDirected(boolean directed) {
    this.directed = directed;
  }

  @Override
  public boolean isDirected() {
    return directed;
  }

  @Override
  public void setSeed(long seed) {
    // The random source is replaced, so after this call a given seed always yields the same
    // sequence.
    random = new Random(seed);
  }
}
