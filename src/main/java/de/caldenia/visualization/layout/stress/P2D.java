/*
 * Mutable 2D point used as a node position, with helpers for distances, moving and scaling.
 */
package de.caldenia.visualization.layout.stress;

import org.calderio.graphml.i.Point;

public final class P2D implements Cloneable {




  /**
   * NaN sentinel; clone returns it unchanged, and it equals only itself, because NaN never
   * compares equal.
   */
  public static final P2D UNDEFINED = new P2D(Double.NaN, Double.NaN);

  public static final P2D ZERO = new P2D(0.0,0.0);


  private double m_x;
	private double m_y;

	public P2D(double x, double y) {
		setX(x);
		setY(y);
	}

	public P2D(Point pnt) {
		setX(pnt.x);
		setY(pnt.y);
	}

	/**
	 * Vector from this point to the argument: from (1,1) to (4,5) gives (3,4).
	 */
	public P2D calcVectorDifference(P2D pos2Comp) {
		return new P2D(pos2Comp.m_x - m_x, pos2Comp.m_y - m_y);
	}

	public void setX(double x) {
		m_x = x;
	}

	public double getX() {
		return m_x;
	}

	public void setY(double y) {
		m_y = y;
	}

	public double getY() {
		return m_y;
	}

	public void setXY(double x, double y) {
		setX(x);
		setY(y);
	}

  public void setXY(P2D pos){
    setXY(pos.getX(),pos.getY());
  }


	public double calcMinkowski(P2D pnt, int deg) {
	  // Degree 2 goes through calcEuclDist, so only that degree maps a NaN result to 0; degree 1
	  // gives |dx| + |dy|.
	  if(deg==2) {
      return calcEuclDist(pnt);
    } else {
      return Math.pow(Math.pow(Math.abs(pnt.getX() - m_x), deg) + Math.pow(Math.abs(pnt.getY() - m_y), deg), 1d / deg);
    }
	}

	public double calcEuclDist(P2D p2d) {
		return calcEuclDist(p2d.getX(), p2d.getY());
	}

	public double calcEuclDist(double x, double y) {
		double xDiff = m_x - x;
		double yDiff = m_y - y;
		double dist = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    // NaN coordinates, for example from UNDEFINED, give a distance of 0 instead of NaN.
    if(Double.isNaN(dist)){
      return 0.0;
    }

		return dist;
	}

  /**
   * No square root and no NaN mapping.
   */
  public double calcSquaredEucDist(P2D p2d){
    double xDiff = m_x - p2d.m_x;
    double yDiff = m_y - p2d.m_y;
    return xDiff * xDiff + yDiff * yDiff;
  }

	public void moveBy(double offsetX, double offsetY) {
		m_x += offsetX;
		m_y += offsetY;
	}

	public void moveBy(P2D move) {
		moveBy(move.getX(), move.getY());
	}

	public void scale(double factor){
	  m_x *= factor;
	  m_y *= factor;
	}

	public Point convert2YPoint(){
		return new Point(m_x,m_y);
	}

	@Override
    public P2D clone() {
    // Keeps the sentinel's identity, so == checks against UNDEFINED still hold for clones.
    return this!=UNDEFINED?		new P2D(m_x, m_y):UNDEFINED;
	}
	
	@Override
	public String toString(){
	  return "x: "+m_x+"\ty: "+m_y;
	}

  @Override
  public boolean equals(Object obj) {
    if(obj==null){
      return false;
    }
    if(obj==this){
      return true;
    }
    if(!(obj instanceof P2D)){
      return false;
    }
    P2D pnt = (P2D) obj;
    // Exact comparison of doubles.
    return m_x==pnt.m_x&&m_y==pnt.m_y;
  }

}
