// Stand-in for the missing graph library: helpers of the circular layouters, written from their callers.
package org.calderio.graphml.circular;

final class CircularUtil {

  /** get(edge): key of an edge; edges with equal keys are drawn alike by SameKeyEdgeLayouter. */
  static final Object SAME_KEY_DPKEY = "org.calderio.graphml.circular.CircularUtil.SAME_KEY_DPKEY";

  private CircularUtil() {
  }

  /** The angle in radians brought into [0, 2 pi). */
  static double normalizeAngle(double angle) {
    double twoPi = 2 * Math.PI;
    double result = angle % twoPi;
    return result < 0 ? result + twoPi : result;
  }
}
