// Stand-in for the missing Voronoi treemap library (kn.uni.voronoitreemap): the treemap
// interface, written from its callers in this tree.
package kn.uni.voronoitreemap.interfaces;

/**
 * A Voronoi treemap: the root polygon is divided into one cell per top-level item, every cell into
 * one cell per child, each in proportion to the item's weight (the sum of its children's).
 * Items are numbered 0..n-1; the tree is given by the parent of every item (-1 for the top level).
 */
public interface VoronoiTreemapInterface {

  /** Forgets the tree, the result and the root polygon; the settings stay. */
  void clear();

  /** The root polygon is this rectangle (unless a polygon is set). */
  void setRootRectangle(double x, double y, double width, double height);

  /** The root polygon, given by its corners. */
  void setRootPolygon(double[] xs, double[] ys);

  /** Speed setting: threads to compute with. */
  void setNumberThreads(int threads);

  /** Speed setting: extrapolate the weight changes of the last iterations. */
  void setUseExtrapolation(boolean extrapolation);

  /** Speed setting: growth of the preflow steps. */
  void setPreflowIncrease(double increase);

  /** Speed setting: share of the preflow. */
  void setPreflowPercentage(double percentage);

  /** Stop a level once the area error is below the threshold. */
  void setCancelOnThreshold(boolean cancel);

  /** Share of the area that may be misplaced when a level stops (one percent unless set). */
  void setErrorAreaThreshold(double threshold);

  void setNumberMaxIterations(int iterations);

  /** Allow negative power weights (cells may then shrink below their sites' neighbourhood). */
  void setUseNegativeWeights(boolean negative);

  /** Leave a border around every cell (see {@link #setShrinkPercentage(double)}). */
  void setUseBorder(boolean border);

  /** Share of a cell kept inside its border (scaled towards its centroid). */
  void setShrinkPercentage(double percentage);

  /** Keep every cell non-empty by bounding the weights by the distances of the sites. */
  void setGuaranteeValidCells(boolean guarantee);

  /** Take larger weight steps. */
  void setAggressiveMode(boolean aggressive);

  /** Seed of the random start positions. */
  void setRandomSeed(long seed);

  /**
   * @param parents the parent of every item, -1 for the top level
   * @param weights the weight of every leaf (inner items take the sum of their children's)
   */
  void setTreeData(int[] parents, double[] weights);

  /**
   * Start positions of the items (null entries, or no array, start at random positions). Only
   * their arrangement counts: their bounding box is mapped onto the root polygon's.
   */
  void setReferencePositions(double[][] positions);

  /** Computes the cells. */
  void compute();

  /**
   * @return the corners of the item's cell as {xs, ys}
   */
  double[][] getPolygon(int item);
}
