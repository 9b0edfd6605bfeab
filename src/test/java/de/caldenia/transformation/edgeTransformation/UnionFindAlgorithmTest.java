/*
 * Checks union and find on four strings, and checks that the copy constructor gives an independent
 * structure. Joining b and d after the copy merges all four strings in the original. The copy
 * keeps the two sets {a, b} and {c, d}.
 */
package de.caldenia.transformation.edgeTransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UnionFindAlgorithmTest {

  @Test
  public void unionJoinsSetsAndCopyStaysIndependent() {
    UnionFindAlgorithm<String> uf = new UnionFindAlgorithm<String>(new String[] {"a", "b", "c", "d"});
    uf.union("a", "b");
    uf.union("c", "d");
    UnionFindAlgorithm<String> copy = new UnionFindAlgorithm<String>(uf);
    uf.union("b", "d");
    assertEquals(uf.find("a"), uf.find("c"));
    assertNotEquals(copy.find("a"), copy.find("c"));
    assertEquals(copy.find("a"), copy.find("b"));
  }
}
