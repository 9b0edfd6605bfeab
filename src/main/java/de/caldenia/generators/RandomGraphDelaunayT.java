package de.caldenia.generators;

import de.caldenia.base.Network;

import org.calderio.graphml.N.SeededRandom;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.i.Point;

/**
 * Graph generator for Delaunay Triangulations.
 * <p>
 * The nodes are put in a square only with the edges that form the triangulation
 */
public class RandomGraphDelaunayT extends AbstractGraphGenerator {

  public static final String XPOS = "xPos";
  public static final String YPOS = "yPos";
  private static final int DEFAULT_S = 1;

  private final int scalar;
  private final SeededRandom random;

  /**
   * creates a RandomGraphDelaunay with N=0 and S=DEFAULT_S and a seed based on
   * the system time
   */
  public RandomGraphDelaunayT() {
    // A node count of 0 yields an empty network.
    this(0, DEFAULT_S, System.currentTimeMillis());
  }

  /**
   * creates a RandomGraphDelaunay with N=n and S=s and a seed based on the
   * system time
   */
  public RandomGraphDelaunayT(int n, int s) {
    this(n, s, System.currentTimeMillis());
  }

  /**
   * creates a RandomGraphDelaunay with N=n and S=s and the given seed
   * 
   * @param n
   *          number of Nodes
   * @param s
   *          size of the (box) within that the algorithm puts the Nodes
   * @param seed
   *          if two generators have the same seed, they will generate the same
   *          (random) network
   */
  public RandomGraphDelaunayT(int n, int s, long seed) {
    // n is stored unchecked, so a negative value makes generateCoordinates throw
    // NegativeArraySizeException.
    this.n = n;
    scalar = s;
    random = new SeededRandom(seed);
  }

  @Override
  public void generate(Network n) {
    n.clear();
    Graph2D g = n.getGraph2D();
    // All coordinates are drawn from the seeded generator in node order before any node is
    // created.
    Point[] coordinates = generateCoordinates();

    for (int i = 0; i < this.n; i++) {
      g.createNode(coordinates[i].x, coordinates[i].y);
    }

    Delaunay d = new Delaunay();
    d.generateDelaunay(g);
  }

  private Point[] generateCoordinates() {
    Point[] res = new Point[n];
    for (int i = 0; i < n; i++) {
      // Two draws per node, x then y, both with bounds 0.0 and scalar.
      res[i] = new Point(random.nextDoubleInRange(0.0, scalar), random.nextDoubleInRange(0.0, scalar));
    }
    return res;
  }

  /**
   * Since delaunay already produces a planar layout, the layouter should not
   * further process the graph.
   * 
   * @see de.caldenia.generators.AbstractGraphGenerator#shouldLayoutGeneratedGraph()
   */
  @Override
  public boolean shouldLayoutGeneratedGraph() {
    return false;
  }
}
