/*
 * Checks that StressCoreLinearSystem with parallel updates pulls apart two linked nodes that start
 * on one point. After five iterations on a path with target length 10 per link, nodes 0 and 1 must
 * be 10 ± 1 apart.
 */
package de.caldenia.visualization.layout.stress;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StressCoreLinearSystemTest {

  @Test
  public void separatesLinkedNodesThatStartAtTheSamePosition() {
    StressCore core = new StressCoreLinearSystem();
    core.setUpdateStyle(StressCore.UPDATE_STYLE.PARALLEL);
    core.setPositions(Arrays.asList(new P2D(0, 0), new P2D(0, 0), new P2D(10, 0)));
    // path 0 - 1 - 2 with length 10 per link; nodes 0 and 1 start at the same point
    int[][] links = {{0, 1}, {1, 0}, {1, 2}, {2, 1}};
    StressTerm[] terms = {new StressTerm(0), new StressTerm(1), new StressTerm(2)};
    // Each link appears in both directions, so every node's own StressTerm gets a block for each
    // neighbour.
    for (int[] l : links) {
      terms[l[0]].addBlock(new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1.0, new Term(l[1], 10, 0.01)));
    }
    core.setStressTerms(Arrays.asList(terms));
    core.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, 5, false);

    List<P2D> pos = core.getPositions();
    assertEquals(10, pos.get(0).calcEuclDist(pos.get(1)), 1);
  }
}
