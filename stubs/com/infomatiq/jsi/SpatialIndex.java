// Stand-in for the missing spatial index library (com.infomatiq.jsi): the index interface,
// written from its callers in this tree.
package com.infomatiq.jsi;

import gnu.trove.TIntProcedure;

import java.util.Properties;

/**
 * Index of rectangles with integer ids, answering which rectangles intersect a given one.
 */
public interface SpatialIndex {

  /** Prepares the index; the properties may be null. */
  void init(Properties properties);

  void add(Rectangle r, int id);

  /**
   * Hands the id of every rectangle intersecting r to the procedure, until it returns false.
   */
  void intersects(Rectangle r, TIntProcedure procedure);
}
