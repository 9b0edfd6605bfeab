/*
 * Adapts the generic union-find to ints by making element i the Integer i, so each int call boxes
 * its argument, delegates and unboxes the result.
 */
package de.caldenia.algorithms.datastructures;

import de.caldenia.transformation.edgeTransformation.UnionFindAlgorithm;

/**
 * Union-find over the integers 0..n-1 (e.g. node indices), on top of the generic
 * {@link UnionFindAlgorithm}. Returns plain ints, so callers may compare roots with == and !=.
 */
public class UnionFind extends UnionFindAlgorithm<Integer> {

  public UnionFind(int n) {
    super(elements(n));
  }

  private static Integer[] elements(int n) {
    Integer[] elements = new Integer[n];
    for (int i = 0; i < n; i++) {
      elements[i] = i;
    }
    return elements;
  }

  /**
   * @return the representative of the set that holds x
   */
  public int find(int x) {
    return find(Integer.valueOf(x)).intValue();
  }

  /**
   * Joins the sets of x and y.
   * 
   * @return the representative of the joined set, or -1 if x and y already were in one set
   */
  public int union(int x, int y) {
    // Both finds run before merging; -1 can never be a representative, since the elements are
    // 0..n-1.
    if (find(x) == find(y)) {
      return -1;
    }
    union(Integer.valueOf(x), Integer.valueOf(y));
    // Looked up again because which root survives is decided inside the superclass union.
    return find(x);
  }
}
