/*
 * Builds a FilterPositionModel from filter positions with the given coefficients and checks that
 * the index and value of the largest and the smallest coefficient are found, even when all of them
 * are negative or the smallest comes first.
 */
package de.caldenia.gui.plot;

import static org.junit.Assert.assertEquals;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
import de.caldenia.analysis.networkcentrality.ModularityIterative;

import java.util.ArrayList;

import org.junit.Test;

public class FilterPositionModelTest {

  private static FilterPositionModel model(double... coefficients) {
    ClusterQualityAnalysisIncremental analysis = new ModularityIterative();
    ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> positions = new ArrayList<>();
    for (int i = 0; i < coefficients.length; i++) {
      // FilterPosition is an inner class, so it is created on an analysis instance; the other
      // arguments differ per position: a name f0, f1, and so on, a value counting down from 10,
      // and the index.
      positions.add(analysis.new FilterPosition("f" + i, 10 - i, coefficients[i], i));
    }
    return new FilterPositionModel(positions);
  }

  /** The best filter (marker) and the y range are the true extremes of the coefficients. */
  @Test
  public void extremesOfCoefficients() {
    FilterPositionModel negative = model(-0.5, -0.2, -0.3);
    assertEquals(1, negative.getMaxIndex());
    assertEquals(-0.2, negative.getMaxY(), 0);

    FilterPositionModel smallestFirst = model(0.1, 0.5, 0.3);
    assertEquals(0, smallestFirst.getMinIndex());
    assertEquals(0.1, smallestFirst.getMinY(), 0);
  }
}
