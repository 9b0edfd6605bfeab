package de.caldenia.util;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.log4j.Logger;
import org.calderio.graphml.i.Point;

/**
 * This class provides a Shape implementation of a circular or radial arc 
 * between two points. If radial, (i.e. the distance from the center differs for start and
 * end point) the arc is spirally growing (or shrinking) from start 
 * to end point.
 */
public class RadialArc implements Shape 
{
	private static Logger logger;
	
	static{
		logger = Logger.getLogger(RadialArc.class);
	}
	Point2D center;
	double startAngle;
	double startRadius;
	double endAngle;
	double endRadius;
	/**
	 * Larger of the two radii. Bounds and intersection tests use the full circle of this radius
	 * around the center, so they cover the arc whatever its angles.
	 */
	double outerRadius;
	double diffAngle;
	
	/**
	 * +1 when the end lies farther from the center than the start, otherwise -1, which includes
	 * equal radii.
	 */
	int radiusDirection;
	int arcWinding;
	
	/**
	 * Constructs a new radial arc. If the distance to <code>center</code> varies for
	 * <code>start</code> and <code>end</code> the arc will spiral outwards
	 * resp. inwards to its end.
	 * 
	 * @param center the center of the circle which the arc would be part of
	 * @param start the start point of the arc
	 * @param end the end point of the arc
	 * @param arcWinding number of full turns added to the angle between start and end
	 */
	public RadialArc (Point2D center, Point2D start, Point2D end, int arcWinding) 
	{
		this.center = center;
		startRadius = center.distance(start);
		startAngle = getAngle(center, start);
		endRadius = center.distance(end);
		endAngle = getAngle(center, end);
		outerRadius = Math.max(startRadius, endRadius);
		radiusDirection = (endRadius - startRadius) > 0 ? 1 : -1;
		diffAngle = endAngle - startAngle;
		// This constructor never shortens the sweep. Each winding adds a full 2π, so with winding
		// 1 a diff of 0.5π becomes 2.5π and the arc loops once more.
		diffAngle = diffAngle + 2*Math.PI*arcWinding;
		logger.debug("Arc: "+start+" "+end);
		logger.debug(" End angle: "+endAngle+" Start angle: "+startAngle);
		logger.debug(" Diff angle: "+diffAngle+" Winding: "+arcWinding);
	}
	/**
	 * Constructs a new radial arc. Curved counterclockwise if diffAngle >0.
	 * For values >PI the arc is drawn the other way round, so it's PI<= curvature <=-PI
	 *
	 * @param center the center of the circle which the arc would be part of
	 * @param start the start point of the arc
	 * @param end the end point of the arc
	 */
	public RadialArc (Point2D center, Point2D start, Point2D end) 
	{
		this.center = center;
		startRadius = center.distance(start);
		startAngle = getAngle(center, start);
		endRadius = center.distance(end);
		endAngle = getAngle(center, end);
		outerRadius = Math.max(startRadius, endRadius);
		radiusDirection = (endRadius - startRadius) > 0 ? 1 : -1;
		diffAngle = endAngle - startAngle;
		logger.debug("Arc: "+start+" "+end);
		logger.debug(" End angle: "+endAngle+" Start angle: "+startAngle+ " Diff angle: "+diffAngle);
		// reduce the diffAngle to its shortest possible
		if (Math.abs(diffAngle) > Math.PI ) {
			if (diffAngle> 0) {
				diffAngle = diffAngle - (2*Math.PI);
			}
			else{
				diffAngle = diffAngle + (2*Math.PI);
			}
			logger.debug(" Change Diff angle: "+diffAngle);
		}
	}
	
	
	 /**
   * Constructs a new radial arc. If the distance to <code>center</code> varies for
   * <code>start</code> and <code>end</code> the arc will spiral outwards
   * resp. inwards to its end.
   * 
   * @param center the center of the circle which the arc would be part of
   * @param start the start point of the arc
   * @param end the end point of the arc
   */
	public RadialArc(Point center, Point start, Point end) 
	{
		this (getPoint2D(center), getPoint2D(start), getPoint2D(end));
	}
	
	 /**
   * Constructs a new radial arc. If the distance to <code>center</code> varies for
   * <code>start</code> and <code>end</code> the arc will spiral outwards
   * resp. inwards to its end.
   * 
   * @param center the center of the circle which the arc would be part of
   * @param start the start point of the arc
   * @param end the end point of the arc
   * @param arcWinding number of full turns added to the angle between start and end
   */
	public RadialArc(Point center, Point start, Point end, int arcWinding)
	{
		this (getPoint2D(center), getPoint2D(start), getPoint2D(end),arcWinding);
	}
	
	

	/***************************************************************************/
  /************************** implemented Shape Methods**********************/
  /***************************************************************************/
  
  
  /** 
	 * @see java.awt.Shape#getBounds()
	 */
	public Rectangle getBounds() 
	{
		return new Rectangle((int)(center.getX()-outerRadius), (int)(center.getY()-outerRadius), (int)(outerRadius*2), (int)(outerRadius*2));
	}

	/** 
	 * @see java.awt.Shape#getBounds2D()
	 */
	public Rectangle2D getBounds2D() 
	{
		return new Rectangle2D.Double(center.getX()-outerRadius, center.getY()-outerRadius, outerRadius*2, outerRadius*2);
	}

	/**  
	 * @see java.awt.Shape#contains(double, double)
	 */
	public boolean contains(double x, double y)
	{
		// The arc is treated as an open path, so no point or rectangle is ever reported as inside
		// it.
		return false;
	}

	/** 
	 * @see java.awt.Shape#contains(java.awt.geom.Point2D)
	 */
	public boolean contains(Point2D p) 
	{
		return false;
	}

	/** 
	 * @see java.awt.Shape#contains(java.awt.geom.Rectangle2D)
	 */
	public boolean contains(Rectangle2D r)
	{
		return false;
	}
	
	/** 
	 * @see java.awt.Shape#contains(double, double, double, double)
	 */
	public boolean contains(double x, double y, double w, double h) 
	{
		return false;
	}
	
	/** 
	 * @see java.awt.Shape#intersects(double, double, double, double)
	 */
	public boolean intersects(double x, double y, double w, double h)
	{
		// Tests against the disc of outerRadius, so any rectangle meeting that disc counts, even
		// where the arc itself does not pass.
		return new Ellipse2D.Double(center.getX()-outerRadius, center.getY()-outerRadius, outerRadius*2, outerRadius*2).intersects(x, y, w, h);
	}

	/** 
	 * @see java.awt.Shape#intersects(java.awt.geom.Rectangle2D)
	 */
	public boolean intersects(Rectangle2D r)
	{
		return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/** 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform)
	 */
	public PathIterator getPathIterator(AffineTransform at) 
	{
		// Radial step of 0.5 when no flatness is given.
		return new RadialArcIterator(at, 0.5);
	}

	/** 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform, double)
	 */
	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return new RadialArcIterator(at, flatness);
	}

	
	/***************************************************************************/
  /************************** inner classes *********************************/
  /***************************************************************************/
	
	/**
	 * Iterator.
	 */
	class RadialArcIterator implements PathIterator 
	{
		AffineTransform transform;
		/**
		 * Used as the radial step between emitted points, not as a deviation bound. Radii 10 to 30
		 * with flatness 0.5 give 40 line segments.
		 */
		double flatness;
		double angle;
		double radius;
		boolean done;
		
		/**
		 * Constructs a new iterator for a radial arc.
		 * @param at an AffineTransform
		 * @param flatness the flatness
		 */
		public RadialArcIterator(AffineTransform at, double flatness)
		{
			transform = at;
			angle = startAngle;
			radius = startRadius;
			done = false;
			this.flatness = flatness;
			// The lower bound keeps the step from vanishing, which would leave next() unable to
			// reach the end radius.
			if (flatness < 0.01) {
				this.flatness = 0.01;
			}
		}

		/** 
		 * @see java.awt.geom.PathIterator#getWindingRule()
		 */
		public int getWindingRule() 
		{
			return PathIterator.WIND_NON_ZERO;
		}

		/** 
		 * @see java.awt.geom.PathIterator#isDone()
		 */
		public boolean isDone()
		{
			return done;
		}
		
		/** 
		 * @see java.awt.geom.PathIterator#currentSegment(float[])
		 */
		public int currentSegment(float[] coord)
		{
			coord[0] = ((float) (center.getX()+radius*Math.cos(angle)));
      coord[1] = ((float) (center.getY()+radius*Math.sin(angle)));
      // A null transform leaves the coordinates as computed.
      if (transform != null) {
        transform.transform(coord, 0, coord, 0, 1);
      }
      return currentSegmentHelper();
		}
		
		/**
		 * @see java.awt.geom.PathIterator#currentSegment(double[])
		 */
		public int currentSegment(double[] coord) 
		{
      coord[0] = (center.getX()+radius*Math.cos(angle));
      coord[1] = (center.getY()+radius*Math.sin(angle));
      if (transform != null) {
        transform.transform(coord, 0, coord, 0, 1);
      }
      return currentSegmentHelper();
		}
		
		/**
		 * Sets done only once the end radius (for a circular arc, the end angle) has been emitted,
		 * so the last point is still returned before isDone() turns true. The first point is a
		 * move-to because the radius and angle still hold their start values.
		 */
		private int currentSegmentHelper() 
		{
      if (radius == endRadius && (startRadius != endRadius || angle == startAngle + diffAngle)) {
        done = true;
      }
      if (radius == startRadius && angle == startAngle) {
        return PathIterator.SEG_MOVETO;
      }
      else {
        return PathIterator.SEG_LINETO;
      }
    }

		/**
		 * @see java.awt.geom.PathIterator#next()
		 */
		public void next() 
		{
			if (done) {
				return;
			}
			// A circular arc has no radial change, so flatness is used as the arc length per step.
			if (startRadius == endRadius) {
				double step = flatness/radius;
				angle = angle + (diffAngle > 0 ? step : -step);
				if (((diffAngle > 0) && (angle >= startAngle + diffAngle)) || ((diffAngle <= 0) && (angle <= startAngle + diffAngle))) {
					angle = startAngle + diffAngle;
				}
				return;
			}
			radius = radius + flatness*radiusDirection;
			// Clamping makes radius equal endRadius exactly, which the equality test in
			// currentSegmentHelper relies on to finish.
			if (((radiusDirection > 0) && (radius >= endRadius)) || ((radiusDirection < 0) && (radius <= endRadius))) {
				radius = endRadius;
			}
			
			// The angle follows the radius linearly. From radius 10 to 30, reaching 20 gives
			// fraction 0.5 and so half of diffAngle.
			double currentFraction = (radius-startRadius)/(endRadius-startRadius);
	    angle = startAngle + ((diffAngle)*currentFraction);
		}
	}

	private static double getAngle(Point2D source, Point2D target) 
	{
		return Helper4Geom.getAngle(new Point(source.getX(), source.getY()),
				new Point(target.getX(), target.getY()));
	}

	private static Point2D getPoint2D(Point v) 
	{
		return new Point2D.Double(v.getX(), v.getY());
	}
}
