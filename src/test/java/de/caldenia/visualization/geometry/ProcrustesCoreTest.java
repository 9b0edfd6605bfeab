/*
 * Checks that ProcrustesCore fits point sets onto their targets. Two points on the x axis must
 * land on the y axis, and three points on a line through the origin must be turned from the x axis
 * onto the y axis, each coordinate within 1e-9.
 */
package de.caldenia.visualization.geometry;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ProcrustesCoreTest {

  @Test
  public void twoPointsAreTurnedOntoTheTarget() {
    double[][] x = {{1, 0}, {-1, 0}};
    double[][] y = {{0, 1}, {0, -1}};

    double[][] fitted = new ProcrustesCore(false, true).applyAnalysis(x, y);

    assertArrayEquals(y[0], fitted[0], 1e-9);
    assertArrayEquals(y[1], fitted[1], 1e-9);
  }

  @Test
  public void pointsOnOneLineAreTurnedOntoTheTarget() {
    double[][] x = {{0, 0}, {1, 0}, {2, 0}};
    double[][] y = {{0, 0}, {0, 1}, {0, 2}};

    double[][] fitted = new ProcrustesCore(false, true).applyAnalysis(x, y);

    for (int i = 0; i < 3; i++) {
      assertArrayEquals(new double[] {0, i}, fitted[i], 1e-9);
    }
  }
}
