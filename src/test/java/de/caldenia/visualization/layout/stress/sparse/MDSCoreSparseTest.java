package de.caldenia.visualization.layout.stress.sparse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MDSCoreSparseTest {

  /** one pivot (one selected node) gives a 1x1 matrix for the two wanted eigenvectors */
  @Test(timeout = 10000)
  public void oneByOneMatrixEnds() {
    double[][] vectors = new double[2][1];
    double[] values = new double[2];

    MDSCoreSparse.eigenValueDecomposition(new double[][] {{4}}, vectors, values);

    assertEquals(4, values[0], 1e-9);
    assertEquals(0, values[1], 0);
  }
}
