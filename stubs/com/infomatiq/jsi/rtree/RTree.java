// Stand-in for the missing spatial index library (com.infomatiq.jsi): the R-tree index, written
// from its callers in this tree. It keeps the rectangles in a list and answers queries by
// scanning them, which gives the same answers as a tree.
package com.infomatiq.jsi.rtree;

import com.infomatiq.jsi.Rectangle;
import com.infomatiq.jsi.SpatialIndex;

import gnu.trove.TIntProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RTree implements SpatialIndex {

  private final List<Rectangle> rectangles = new ArrayList<Rectangle>();
  private final List<Integer> ids = new ArrayList<Integer>();

  @Override
  public void init(Properties properties) {
    rectangles.clear();
    ids.clear();
  }

  @Override
  public void add(Rectangle r, int id) {
    rectangles.add(r);
    ids.add(id);
  }

  @Override
  public void intersects(Rectangle r, TIntProcedure procedure) {
    for (int k = 0; k < rectangles.size(); k++) {
      if (rectangles.get(k).intersects(r) && !procedure.execute(ids.get(k))) {
        return;
      }
    }
  }
}
