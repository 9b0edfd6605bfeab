// Stand-in for the missing Voronoi treemap library (kn.uni.voronoitreemap): the treemap
// computation behind VoronoiTreemapInterface, written from its callers in this tree.
package kn.uni.voronoitreemap.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import kn.uni.voronoitreemap.interfaces.VoronoiTreemapInterface;

/**
 * Voronoi treemap by power diagrams, level by level: the sites of the children of an item start
 * in the item's cell and are moved, for a number of iterations, to the centroids of their power
 * cells (clipped to the item's cell) while their weights grow or shrink with the ratio of wanted
 * to reached area.
 */
public class VoronoiTreemap implements VoronoiTreemapInterface {

  private double[] rootXs;
  private double[] rootYs;
  private int maxIterations = 200;
  private boolean cancelOnThreshold = true;
  private double errorThreshold = 0.01;
  private boolean negativeWeights;
  private boolean border;
  private double shrink = 1;
  private boolean guaranteeValidCells = true;
  private boolean aggressive;
  private long seed;

  private int[] parents;
  private double[] values;
  private double[][] reference;
  private double[][][] cells;

  @Override
  public void clear() {
    rootXs = null;
    rootYs = null;
    parents = null;
    values = null;
    reference = null;
    cells = null;
  }

  @Override
  public void setRootRectangle(double x, double y, double width, double height) {
    rootXs = new double[] { x, x + width, x + width, x };
    rootYs = new double[] { y, y, y + height, y + height };
  }

  @Override
  public void setRootPolygon(double[] xs, double[] ys) {
    rootXs = xs.clone();
    rootYs = ys.clone();
  }

  // The speed settings are taken but not needed: this stand-in computes the same cells in one
  // thread, without extrapolation or preflow.

  @Override
  public void setNumberThreads(int threads) {
  }

  @Override
  public void setUseExtrapolation(boolean extrapolation) {
  }

  @Override
  public void setPreflowIncrease(double increase) {
  }

  @Override
  public void setPreflowPercentage(double percentage) {
  }

  @Override
  public void setCancelOnThreshold(boolean cancel) {
    this.cancelOnThreshold = cancel;
  }

  @Override
  public void setErrorAreaThreshold(double threshold) {
    this.errorThreshold = threshold;
  }

  @Override
  public void setNumberMaxIterations(int iterations) {
    this.maxIterations = iterations;
  }

  @Override
  public void setUseNegativeWeights(boolean negative) {
    this.negativeWeights = negative;
  }

  @Override
  public void setUseBorder(boolean border) {
    this.border = border;
  }

  @Override
  public void setShrinkPercentage(double percentage) {
    this.shrink = percentage;
  }

  @Override
  public void setGuaranteeValidCells(boolean guarantee) {
    this.guaranteeValidCells = guarantee;
  }

  @Override
  public void setAggressiveMode(boolean aggressive) {
    this.aggressive = aggressive;
  }

  @Override
  public void setRandomSeed(long seed) {
    this.seed = seed;
  }

  @Override
  public void setTreeData(int[] parents, double[] weights) {
    this.parents = parents.clone();
    this.values = weights.clone();
  }

  @Override
  public void setReferencePositions(double[][] positions) {
    this.reference = positions;
  }

  @Override
  public double[][] getPolygon(int item) {
    return cells[item];
  }

  @Override
  public void compute() {
    int n = parents.length;
    // inner items weigh the sum of their leaves
    double[] sums = new double[n];
    List<List<Integer>> children = new ArrayList<>();
    for (int i = 0; i <= n; i++) {
      children.add(new ArrayList<Integer>());
    }
    for (int i = 0; i < n; i++) {
      children.get(parents[i] < 0 ? n : parents[i]).add(i);
    }
    for (int i = 0; i < n; i++) {
      if (children.get(i).isEmpty()) {
        double v = Math.max(0, values[i]);
        for (int k = i; k >= 0; k = parents[k]) {
          sums[k] += v;
        }
      }
    }
    cells = new double[n][][];
    Random random = new Random(seed);
    normalizeReference();
    divide(children, n, new double[][] { rootXs, rootYs }, sums, random);
  }

  /**
   * Maps the bounding box of the start positions onto the root polygon's (5% inside).
   */
  private void normalizeReference() {
    if (reference == null) {
      return;
    }
    double[] from = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
    for (double[] position : reference) {
      if (position != null) {
        from[0] = Math.min(from[0], position[0]);
        from[1] = Math.min(from[1], position[1]);
        from[2] = Math.max(from[2], position[0]);
        from[3] = Math.max(from[3], position[1]);
      }
    }
    double[] to = bounds(new double[][] { rootXs, rootYs });
    double insetX = (to[2] - to[0]) * 0.05, insetY = (to[3] - to[1]) * 0.05;
    double[][] mapped = new double[reference.length][];
    for (int i = 0; i < reference.length; i++) {
      if (reference[i] != null) {
        double rx = from[2] > from[0] ? (reference[i][0] - from[0]) / (from[2] - from[0]) : 0.5;
        double ry = from[3] > from[1] ? (reference[i][1] - from[1]) / (from[3] - from[1]) : 0.5;
        mapped[i] = new double[] { to[0] + insetX + rx * (to[2] - to[0] - 2 * insetX),
            to[1] + insetY + ry * (to[3] - to[1] - 2 * insetY) };
      }
    }
    reference = mapped;
  }

  private void divide(List<List<Integer>> children, int item, double[][] polygon, double[] sums, Random random) {
    List<Integer> kids = children.get(item);
    if (kids.isEmpty()) {
      return;
    }
    double[][][] kidCells = layoutLevel(kids, polygon, sums, random);
    for (int k = 0; k < kids.size(); k++) {
      int kid = kids.get(k);
      cells[kid] = border ? scale(kidCells[k], shrink) : kidCells[k];
      divide(children, kid, cells[kid], sums, random);
    }
  }

  private double[][][] layoutLevel(List<Integer> items, double[][] polygon, double[] sums, Random random) {
    int n = items.size();
    double totalArea = Math.abs(area(polygon));
    double total = 0;
    for (int item : items) {
      total += sums[item];
    }
    double[] wanted = new double[n];
    double[][] sites = new double[n][];
    double[] weights = new double[n];
    double[] box = bounds(polygon);
    for (int k = 0; k < n; k++) {
      int item = items.get(k);
      wanted[k] = totalArea * (total > 0 ? sums[item] / total : 1d / n);
      double[] start = reference != null ? reference[item] : null;
      if (start == null || !contains(polygon, start[0], start[1])) {
        do {
          start = new double[] { box[0] + random.nextDouble() * (box[2] - box[0]),
              box[1] + random.nextDouble() * (box[3] - box[1]) };
        } while (!contains(polygon, start[0], start[1]));
      }
      // a little jitter keeps equal start positions apart
      sites[k] = new double[] { start[0] + (random.nextDouble() - 0.5) * 1e-3 * (box[2] - box[0]),
          start[1] + (random.nextDouble() - 0.5) * 1e-3 * (box[3] - box[1]) };
      weights[k] = wanted[k] / Math.PI / 4;
    }
    if (n == 1) {
      return new double[][][] { polygon };
    }
    double[][][] result = new double[n][][];
    for (int iteration = 0; iteration < maxIterations; iteration++) {
      cap(sites, weights);
      double error = 0;
      for (int k = 0; k < n; k++) {
        result[k] = powerCell(polygon, sites, weights, k);
        double reached = Math.abs(area(result[k]));
        error += Math.abs(reached - wanted[k]);
        if (reached > 0) {
          sites[k] = centroid(result[k]);
          double ratio = wanted[k] / reached;
          if (aggressive) {
            ratio *= ratio;
          }
          if (negativeWeights) {
            weights[k] += (wanted[k] - reached) / Math.PI;
          } else {
            weights[k] = Math.max(1e-9, weights[k] * ratio);
          }
        } else {
          weights[k] = negativeWeights ? weights[k] + wanted[k] / Math.PI : weights[k] * 2 + 1e-9;
        }
      }
      if (cancelOnThreshold && error / (2 * totalArea) < errorThreshold) {
        break;
      }
    }
    cap(sites, weights);
    for (int k = 0; k < n; k++) {
      result[k] = powerCell(polygon, sites, weights, k);
    }
    return result;
  }

  /**
   * Bounds every weight by the squared distance to the nearest other site, so that every site
   * stays inside its own cell.
   */
  private void cap(double[][] sites, double[] weights) {
    if (!guaranteeValidCells) {
      return;
    }
    for (int k = 0; k < sites.length; k++) {
      double nearest = Double.MAX_VALUE;
      for (int l = 0; l < sites.length; l++) {
        if (l != k) {
          double dx = sites[k][0] - sites[l][0], dy = sites[k][1] - sites[l][1];
          nearest = Math.min(nearest, dx * dx + dy * dy);
        }
      }
      weights[k] = Math.min(weights[k], nearest);
    }
  }

  /**
   * The polygon clipped to the points nearer (in power distance) to site k than to every other.
   */
  private static double[][] powerCell(double[][] polygon, double[][] sites, double[] weights, int k) {
    double[][] cell = polygon;
    for (int l = 0; l < sites.length && cell[0].length > 0; l++) {
      if (l == k) {
        continue;
      }
      // |x-s_k|^2 - w_k <= |x-s_l|^2 - w_l  <=>  a . x <= b
      double ax = 2 * (sites[l][0] - sites[k][0]);
      double ay = 2 * (sites[l][1] - sites[k][1]);
      double b = sites[l][0] * sites[l][0] + sites[l][1] * sites[l][1] - sites[k][0] * sites[k][0]
          - sites[k][1] * sites[k][1] - weights[l] + weights[k];
      cell = clip(cell, ax, ay, b);
    }
    return cell;
  }

  /**
   * Sutherland-Hodgman: the part of the polygon with ax * x + ay * y <= b.
   */
  private static double[][] clip(double[][] polygon, double ax, double ay, double b) {
    double[] xs = polygon[0], ys = polygon[1];
    int n = xs.length;
    double[] outX = new double[2 * n], outY = new double[2 * n];
    int size = 0;
    for (int i = 0; i < n; i++) {
      int j = (i + 1) % n;
      double vi = ax * xs[i] + ay * ys[i] - b, vj = ax * xs[j] + ay * ys[j] - b;
      if (vi <= 0) {
        outX[size] = xs[i];
        outY[size++] = ys[i];
      }
      if ((vi < 0 && vj > 0) || (vi > 0 && vj < 0)) {
        double t = vi / (vi - vj);
        outX[size] = xs[i] + t * (xs[j] - xs[i]);
        outY[size++] = ys[i] + t * (ys[j] - ys[i]);
      }
    }
    return new double[][] { Arrays.copyOf(outX, size), Arrays.copyOf(outY, size) };
  }

  private static double area(double[][] polygon) {
    double[] xs = polygon[0], ys = polygon[1];
    double sum = 0;
    for (int i = 0; i < xs.length; i++) {
      int j = (i + 1) % xs.length;
      sum += xs[i] * ys[j] - xs[j] * ys[i];
    }
    return sum / 2;
  }

  private static double[] centroid(double[][] polygon) {
    double[] xs = polygon[0], ys = polygon[1];
    double a = area(polygon);
    if (a == 0) {
      return new double[] { xs[0], ys[0] };
    }
    double cx = 0, cy = 0;
    for (int i = 0; i < xs.length; i++) {
      int j = (i + 1) % xs.length;
      double cross = xs[i] * ys[j] - xs[j] * ys[i];
      cx += (xs[i] + xs[j]) * cross;
      cy += (ys[i] + ys[j]) * cross;
    }
    return new double[] { cx / (6 * a), cy / (6 * a) };
  }

  private static double[][] scale(double[][] polygon, double factor) {
    if (polygon[0].length == 0) {
      return polygon;
    }
    double[] c = centroid(polygon);
    double[] xs = new double[polygon[0].length], ys = new double[polygon[0].length];
    for (int i = 0; i < xs.length; i++) {
      xs[i] = c[0] + (polygon[0][i] - c[0]) * factor;
      ys[i] = c[1] + (polygon[1][i] - c[1]) * factor;
    }
    return new double[][] { xs, ys };
  }

  private static double[] bounds(double[][] polygon) {
    double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
    for (int i = 0; i < polygon[0].length; i++) {
      b[0] = Math.min(b[0], polygon[0][i]);
      b[1] = Math.min(b[1], polygon[1][i]);
      b[2] = Math.max(b[2], polygon[0][i]);
      b[3] = Math.max(b[3], polygon[1][i]);
    }
    return b;
  }

  /** Even-odd test. */
  private static boolean contains(double[][] polygon, double x, double y) {
    double[] xs = polygon[0], ys = polygon[1];
    boolean inside = false;
    for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
      if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
        inside = !inside;
      }
    }
    return inside;
  }
}
