// Stand-in for the missing graph library: random number source with a seed, written from its
// callers.
package org.calderio.graphml.N;

import java.util.Random;

public class SeededRandom extends Random {
  public SeededRandom(long seed) {
    super(seed);
  }

  /** A random int in [low, high). */
  public int nextIntInRange(int low, int high) {
    return low + nextInt(high - low);
  }

  /** A random double in [low, high). */
  public double nextDoubleInRange(double low, double high) {
    return low + nextDouble() * (high - low);
  }
}
