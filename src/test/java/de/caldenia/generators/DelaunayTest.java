/*
 * Creates nodes from flat x, y pairs and counts the links Delaunay adds, once for a square with
 * its centre and once for a start whose first three points lie on one line.
 */
package de.caldenia.generators;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

/** Link counts of the Delaunay triangulation of given node positions. */
public class DelaunayTest {

  /**
   * The varargs are read two at a time as x and y, so an odd count throws
   * ArrayIndexOutOfBoundsException on the last pair.
   */
  private static Graph2D graph(double... xy) {
    Graph2D g = new Graph2D();
    for (int i = 0; i < xy.length; i += 2) {
      g.createNode(xy[i], xy[i + 1]);
    }
    return g;
  }

  /** a square with its centre: four sides and four links to the centre, no diagonal */
  @Test
  public void nodeOnAnInnerLinkSplitsIt() {
    Graph2D g = graph(0, 0, 2, 0, 2, 2, 0, 2, 1, 1);
    new Delaunay().generateDelaunay(g);
    assertEquals(8, g.edgeCount());
  }

  /** the third node is on the line of the first two and is left out; the link 0-1 gets flipped */
  @Test
  public void collinearStartLeavesNoStaleLink() {
    Graph2D g = graph(0, 0, 1, 0, 2, 0, 1, 1, 0.5, -0.1);
    new Delaunay().generateDelaunay(g);
    assertEquals(5, g.edgeCount());
  }
}
