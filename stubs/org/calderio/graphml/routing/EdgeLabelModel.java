// Stand-in for the missing graph library: the edge label model of the edge router; callers use only its model
// parameter (where on the edge path a label sits), written from its callers.
package org.calderio.graphml.routing;

class EdgeLabelModel {

  /** A label place: segment of the edge path, ratio along it, distance, side and angle offset. */
  static class ModelParameter {
    private final int segmentIndex;
    private final double ratio;
    private final double distance;
    private final boolean useDirectDistance;
    private final byte side;
    private final double angleOffset;
    /** Track of the label centre along the segment: from (x1, y1) to (x2, y2). */
    private double rangeX1, rangeY1, rangeX2, rangeY2;

    ModelParameter(int segmentIndex, double ratio, double distance, boolean useDirectDistance, byte side,
        double angleOffset) {
      this.segmentIndex = segmentIndex;
      this.ratio = ratio;
      this.distance = distance;
      this.useDirectDistance = useDirectDistance;
      this.side = side;
      this.angleOffset = angleOffset;
    }

    /** Index of the segment; negative values count from the last segment. */
    int getSegmentIndex() {
      return segmentIndex;
    }

    double getRatio() {
      return ratio;
    }

    double getDistance() {
      return distance;
    }

    boolean isUseDirectDistance() {
      return useDirectDistance;
    }

    byte getSide() {
      return side;
    }

    double getAngleOffset() {
      return angleOffset;
    }

    /** Sets the track along which the label centre may move: from (x1, y1) to (x2, y2). */
    void setRange(double x1, double y1, double x2, double y2) {
      rangeX1 = x1;
      rangeY1 = y1;
      rangeX2 = x2;
      rangeY2 = y2;
    }
  }
}
