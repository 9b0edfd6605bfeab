/*
 * Counting sort of int keys. Both public methods find the key range, and the private sort counts
 * keys per bucket, turns the counts into bucket start positions, drops each original position into
 * its slot, then rewrites keys in sorted order.
 */
package de.caldenia.algorithms.datastructures;

/**
 * Stable bucket (counting) sort of int keys. Both methods sort the given key array in place
 * (ascending) and return the permutation: result[i] is the original position of the i-th
 * smallest key.
 */
public class BucketSort {

  /**
   * Sorts non-negative keys.
   */
  public static int[] sort(int[] keys) {
    int max = 0;
    for (int key : keys) {
      if (key < 0) {
        throw new IllegalArgumentException("negative key " + key + ", use sortWithNegative");
      }
      max = Math.max(max, key);
    }
    return sort(keys, 0, max);
  }

  /**
   * Sorts keys that may be negative.
   */
  public static int[] sortWithNegative(int[] keys) {
    if (keys.length == 0) {
      return new int[0];
    }
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int key : keys) {
      min = Math.min(min, key);
      max = Math.max(max, key);
    }
    return sort(keys, min, max);
  }

  private static int[] sort(int[] keys, int min, int max) {
    // Slot k+1 counts key min+k, so after the prefix sums slot k holds the first output position
    // of key min+k. For keys {2,0,2} with min 0, the counts [0,1,0,2] become [0,1,1,3].
    int[] start = new int[max - min + 2];
    for (int key : keys) {
      start[key - min + 1]++;
    }
    for (int b = 1; b < start.length; b++) {
      start[b] += start[b - 1];
    }
    int[] index = new int[keys.length];
    for (int i = 0; i < keys.length; i++) {
      // Scanning i upwards keeps equal keys in input order, so {2,0,2} yields [1,0,2].
      index[start[keys[i] - min]++] = i;
    }
    int[] sorted = new int[keys.length];
    for (int i = 0; i < index.length; i++) {
      sorted[i] = keys[index[i]];
    }
    System.arraycopy(sorted, 0, keys, 0, keys.length);
    return index;
  }
}
