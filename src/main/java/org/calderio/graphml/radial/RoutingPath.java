package org.calderio.graphml.radial;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Keeps the bounds of a routing path and writes a low and a high bound into the shared
 * RoutingContext. Subclasses fill the bounds list in order, so index 0 is the first bound added.
 */
abstract class RoutingPath {
  protected List bounds = new ArrayList();
  protected RoutingContext transform;

  protected RoutingPath(RoutingContext transform){
    this.transform = transform;
  }

  /**
   * Adds the given RoutingBound to the bounds List.
   */
  void addBound(RoutingBound bound){
    // Every extent getter reads point0 without a null check, so a bound without a first point is
    // rejected here.
    if(!bound.hasPoint0())
      throw new IllegalArgumentException("RoutingBound is not complete "+bound);
    bounds.add(bound);
  }

  RoutingBound getBound(int index){
    return (RoutingBound)bounds.get(index);
  }

  /**
   * Returns the RoutingBound at specified index. If withMargin is true
   * the bounds will be expanded with a margin of 20.
   * @param nodeIndex index of the RoutingBound
   * @param withMargin specifies if the bound will be expanded
   * @return the RoutingBound at specified index
   */
  private RoutingBound boundAt(int nodeIndex, boolean withMargin){
    RoutingBound bound = getBound(nodeIndex);
    if(withMargin){
      // expand returns a copy and leaves the stored bound unchanged. For a single point (10,5) and
      // margin 20, the x range becomes -10..30.
      bound = bound.expand(20.0);
    }
    return  bound;

  }

  /* sets the right bound to the maximum x of the bound at nodeIndex */
  void alignUpper(int nodeIndex){
    alignUpper(boundAt(nodeIndex, false));
  }

  /* sets the right bound to the maximum x of the bound at nodeIndex */
  void alignUpper(int nodeIndex, boolean withMargin){
    alignUpper(boundAt(nodeIndex, withMargin));
  }

  /* sets the right bound to the maximum x of the given bound */
  void alignUpper(RoutingBound bounds){
    setRightBound(bounds.getMaxX());
  }

  /* sets the right bound to the minimum x of the bound at nodeIndex */
   void alignLower(int nodeIndex){
    alignLower(boundAt(nodeIndex, false));
  }

  /* sets the right bound to the minimum x of the bound at nodeIndex */
  void alignLower(int nodeIndex, boolean withMargins){
    alignLower(boundAt(nodeIndex, withMargins));
  }

  /* sets the right bound to the minimum x of the given bound */
  void alignLower(RoutingBound bounds){
    setRightBound(bounds.getMinX());
  }

    /* sets the left bound to the minimum y of the bound at nodeIndex */
  void alignLeft(int nodeIndex){
    alignLeft(boundAt(nodeIndex, false));
  }

  /* sets the left bound to the minimum y of the bound at nodeIndex */
  void alignLeft(int nodeIndex, boolean withMargin){
    alignLeft(boundAt(nodeIndex, withMargin));
  }

  /* sets the left bound to the minimum y of the given bound */
  void alignLeft(RoutingBound bounds){
    setLeftBound(bounds.getMinY());
  }

  /* sets the left bound to the maximum y of the bound at nodeIndex */
  void alignRight(int nodeIndex){
    alignRight(boundAt(nodeIndex, false));
  }

  /* sets the left bound to the maximum y of the bound at nodeIndex */
  void alignRight(int nodeIndex, boolean withMargins){
    alignRight(boundAt(nodeIndex, withMargins));
  }

  /* sets the left bound to the maximum y of the given bound */
  void alignRight(RoutingBound bounds){
    setLeftBound(bounds.getMaxY());
  }

  /* aligns to the side of the bound at nodeIndex, then flushes the path and resets the context for the next one */
  void finishEast(int nodeIndex){ alignUpper(nodeIndex); flushAndReset(); }
  void finishWest(int nodeIndex){ alignLower(nodeIndex); flushAndReset(); }
  void finishNorth(int nodeIndex){ alignLeft(nodeIndex); flushAndReset(); }
  void finishSouth(int nodeIndex){ alignRight(nodeIndex); flushAndReset(); }

  private void flushAndReset(){
    transform.flush();
    transform.reset();
  }


  private void setLeftBound(double bound){
    // Only the low bound changes here. The current high bound is passed back unchanged, because
    // setBounds takes both as (low, high).
    transform.setBounds(bound, getRightBound());
  }

  private void setRightBound(double bound){
    transform.setBounds(getLeftBound(), bound);
  }

  protected double getLeftBound() {
    return transform.getLowBound();
  }

  protected double getRightBound() {
    return transform.getHighBound();
  }

  static class StraightRoutingPath extends RoutingPath {
    StraightRoutingPath(){
      super(null);
    }

    /**
     * Index 0 holds the source box and index 1 the target box. A zero-size box keeps one point,
     * because addPoint ignores a second point equal to the first.
     */
    StraightRoutingPath(RoutingContext source, RoutingContext target) {
      super(target);
      RoutingBound bound = new RoutingBound();
      bound.addPoint(new Point(source.getMinX(), source.getMinY()));
      bound.addPoint(new Point(source.getMaxX(), source.getMaxY()));
      addBound(bound);

      bound = new RoutingBound();
      bound.addPoint(new Point(target.getMinX(), target.getMinY()));
      bound.addPoint(new Point(target.getMaxX(), target.getMaxY()));
      addBound(bound);
    }
  }

  static class EdgeRoutingPath extends RoutingPath {
    private Point sourcePoint;
    private EdgeLayout edgeLayout;
    private boolean targetAppended;

    EdgeRoutingPath(RadialSupport.RadialAnchor sourceAnchor, LayoutGraph graph, Edge edge, RoutingContext transform) {
      super(transform);
      edgeLayout = graph.getEdgeLayout(edge);
      edgeLayout.clearPoints();

      // The anchored source point is computed once, and moveToSource reuses it for every later
      // call.
      sourcePoint = RadialSupport.applyAnchor(sourceAnchor, graph.getSourcePointAbs(edge));
      RoutingBound bounds = new RoutingBound();
      bounds.addPoint(new Point(sourcePoint.getX(), sourcePoint.getY()));
      addBound(bounds);
    }

    void appendTarget(){
      // Routing may run only once per path, so a second appendTarget, or a second finish, throws.
      if(targetAppended)
        throw new IllegalStateException("TargetPoints already have beend appended");
      transform.getRouter().route(edgeLayout);
      targetAppended = true;
    }

    public void moveToSource(){
      // The source x becomes the low bound and the source y becomes the high bound.
      transform.setBounds(sourcePoint.getX(), sourcePoint.getY());
    }

    public void finish() {
      // The order is fixed: position at the source, route, flush the result, then reset so the
      // context starts empty for the next path.
      moveToSource();
      appendTarget();
      transform.flush();
      transform.reset();
    }
  }

  /**
   * An axis-aligned box spanned by one or two points, with the margin added on every side.
   */
  static class RoutingBound {
    private Point point0;
    private Point point1;
    private double margin;

    RoutingBound() {
    }

    /**
     * The copy shares the original's point objects. The new margin replaces the old one and is not
     * added to it.
     */
    RoutingBound(RoutingBound toExpand, double margin){
      this.margin = margin;
      point0 = toExpand.point0;
      point1 = toExpand.point1;

    }

    RoutingBound(Point point0){
      this.point0 = point0;
    }

    void addPoint(Point point){
      if(point0 == null){
        point0 = point;
      }else{
        // A repeated first point is ignored. A third distinct point throws.
        if(point0.equals(point))
          return;
        if(point1 != null)
          throw new IllegalStateException("RoutingBound still has two points assigned");
        point1 = point;
      }
    }

    RoutingBound expand(double margin){
      return new RoutingBound(this, margin);
    }

    boolean hasPoint0(){
      return point0 != null;
    }

    double getWidth(){
      return getMaxX()-getMinX();
    }

    double getMaxX() {
      if(point1 == null)
        return point0.getX()+margin;
      // Points (0,0) and (50,10) with margin 20 give maxX 70, minX -20 and width 90.
      return Math.max(point0.getX()+margin, point1.getX()+margin);
    }

    double getMinX() {
      if(point1 == null)
        return point0.getX()-margin;
      return Math.min(point0.getX()-margin, point1.getX()-margin);
    }

    double getHeight(){
      return getMaxY()-getMinY();
    }

    double getMaxY() {
      if(point1 == null)
        return point0.getY()+margin;
      return Math.max(point0.getY()+margin, point1.getY()+margin);
    }


    double getMinY() {
      if(point1 == null)
        return point0.getY()-margin;
      return Math.min(point0.getY()-margin, point1.getY()-margin);
    }

    /**
     * The margin is ignored, so an expanded bound equals its source. hashCode likewise uses only
     * the points.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final RoutingBound bounds = (RoutingBound) o;

      if (point0 != null ? !point0.equals(bounds.point0) : bounds.point0 != null) return false;
      if (point1 != null ? !point1.equals(bounds.point1) : bounds.point1 != null) return false;

      return true;
    }

    public int hashCode() {
      int result;
      result = (point0 != null ? point0.hashCode() : 0);
      result = 29 * result + (point1 != null ? point1.hashCode() : 0);
      return result;
    }

    public String toString() {
      return "RoutingBound{" +
          "point0=" + point0 +
          ", point1=" + point1 +
          " | width="+getWidth()+", height="+getHeight()+
          "}";
    }
  }
}
