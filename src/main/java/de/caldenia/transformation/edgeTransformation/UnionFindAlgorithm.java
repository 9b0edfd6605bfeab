package de.caldenia.transformation.edgeTransformation;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of the unionfind algorithm.
 * 
 * @param <EntryType>
 */
public class UnionFindAlgorithm<EntryType> {

  /**
   * Every element maps to its parent, and a root maps to itself.
   */
  private final Map<EntryType, EntryType> parentMap;

  /**
   * Ranks bound tree height. Only the ranks of roots are read.
   */
  private final Map<EntryType, Integer> rankMap;

  /** 
   * Create a new UnionFindAlgorithm for the entries in the given array
   * @param entries
   */
  public UnionFindAlgorithm(Object[] entries) {
    this.parentMap = new HashMap<EntryType, EntryType>();
    this.rankMap = new HashMap<EntryType, Integer>();
    // The cast to EntryType[] is unchecked. A duplicate entry just overwrites the same singleton.
    for (EntryType entry : (EntryType[])entries) {
      this.parentMap.put(entry, entry);
      this.rankMap.put(entry, 0);
    }
  }
  
  /**
   * Create a copy of the unionfindalgorithm
   * @param algorithm
   */
  public UnionFindAlgorithm(UnionFindAlgorithm<EntryType> algorithm) {
    this.parentMap = new HashMap<EntryType, EntryType>();
    this.rankMap = new HashMap<EntryType, Integer>();
    // The new maps are independent, so unions and path compression on either object do not affect
    // the other.
    this.parentMap.putAll(algorithm.parentMap);
    this.rankMap.putAll(algorithm.rankMap);
  }
  
  /**
   * Add an element to the partition.
   * 
   * @param element
   */
  public void addElement(EntryType element) {
    this.parentMap.put(element, element);
    this.rankMap.put(element, 0);
  }

  protected Map<EntryType, EntryType> getParentMap() {
    return this.parentMap;
  }
  
  protected Map<EntryType, Integer> getRankMap() {
    return this.rankMap;
  }
  
  
  /**
   * Returns the root node of the given elements cluster
   * @param element
   * @return the root of the element's cluster
   */
  public EntryType find(EntryType element) {
    // The element must have been added; otherwise parent is null and equals throws a
    // NullPointerException.
    EntryType parent = this.parentMap.get(element);
    if (parent.equals(element)) {
      return element;
    }
    EntryType foundParent = find(parent);
    //path compression
    this.parentMap.put(element, foundParent);
    return foundParent;
  }

  /**
   * Makes two elements be within the same partition 
   * @param element1
   * @param element2
   */
  public void union(EntryType element1, EntryType element2) {
    EntryType rootOfElement1 = find(element1);
    EntryType rootOfElement2 = find(element2);
    if (rootOfElement1.equals(rootOfElement2)) {
      return;
    }
    int rankOfCluster1 = this.rankMap.get(rootOfElement1);
    int rankOfCluster2 = this.rankMap.get(rootOfElement2);
    // The lower-ranked root goes under the higher one. On equal ranks, element1's root wins and
    // its rank grows, e.g. two singletons give rank 1.
    if (rankOfCluster1 > rankOfCluster2) {
      this.parentMap.put(rootOfElement2, rootOfElement1);
    } else if (rankOfCluster1 < rankOfCluster2) {
      this.parentMap.put(rootOfElement1, rootOfElement2);
    } else {
      this.parentMap.put(rootOfElement2, rootOfElement1);
      this.rankMap.put(rootOfElement1, rankOfCluster1 + 1);
    }
  }
}
