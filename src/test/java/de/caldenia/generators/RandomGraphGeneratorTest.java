/*
 * Runs each generator on a fresh DefaultNetwork and checks the node and link counts against the
 * closed forms of the graph it has to build.
 */
package de.caldenia.generators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.junit.Test;

/** Node and link counts of the generators of the generate dialog. */
public class RandomGraphGeneratorTest {

  @Test
  public void randomWithProbabilityOneIsComplete() {
    Network net = new DefaultNetwork();
    // Every pair of the 10 nodes is linked once: 10 times 9 divided by 2 gives 45.
    new RandomGraphGenerator(10, 1.0, false, 1L).generate(net);
    assertEquals(10, net.getGraph2D().nodeCount());
    assertEquals(45, net.getGraph2D().edgeCount());
  }

  @Test(expected = IllegalArgumentException.class)
  public void probabilityAboveOneIsRejected() {
    new RandomGraphGenerator(10, 1.5, false);
  }

  /** without rewiring, the small world is the ring lattice: radius links per node */
  @Test
  public void smallWorldWithoutRewiringIsTheRingLattice() {
    Network net = new DefaultNetwork();
    // Each of the 10 nodes links to the next 2 around the ring, which gives 10 times 2 = 20 links.
    new RandomGraphSmallWorld(10, 2, 0.0, false).generate(net);
    assertEquals(10, net.getGraph2D().nodeCount());
    assertEquals(20, net.getGraph2D().edgeCount());
  }

  /** a Delaunay triangulation of n points in general position has at most 3n - 6 links */
  @Test
  public void planarIsATriangulation() {
    Network net = new DefaultNetwork();
    new RandomGraphDelaunayT(30, 500).generate(net);
    assertEquals(30, net.getGraph2D().nodeCount());
    assertTrue(net.getGraph2D().edgeCount() <= 3 * 30 - 6);
    // For 30 points the bounds are 2 times 30 minus 3 = 57 links, the count when every point lies
    // on the convex hull, and 3 times 30 minus 6 = 84.
    assertTrue(net.getGraph2D().edgeCount() >= 2 * 30 - 3);
  }
}
