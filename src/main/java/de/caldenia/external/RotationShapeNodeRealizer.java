package de.caldenia.external;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * Node realizer that can rotate GeneralPath shapes and adds a rounded triangle shape type.
 */
public class RotationShapeNodeRealizer extends ShapeNodeRealizer {

	private static Logger logger = Logger
			.getLogger(RotationShapeNodeRealizer.class);
	protected Point2D basePoint;
	protected double rotationAngle = 0d;
	protected double roundTriangleRadius = 1d;
	public static final byte ROUND_TRIANGLE = 100;

	/**
	 * Default constructor.
	 */
	public RotationShapeNodeRealizer() {
		super();
	}

	/**
	 * @param shape the shape of this node
	 */
	public RotationShapeNodeRealizer(byte shape) {
		super(shape);
	}

	/**
	 * @param shapeType the shape of this node
	 * @param x the x position of this node
	 * @param y the y position of this node
	 * @param label the label for this node
	 */
	public RotationShapeNodeRealizer(byte shapeType, double x, double y,
			String label) {
		super(shapeType, x, y, label);
	}

	/**
	 * Copy constructor
	 */
	public RotationShapeNodeRealizer(NodeRealizer rNode) {
		super(rNode);
		if (rNode instanceof RotationShapeNodeRealizer) {
			RotationShapeNodeRealizer r = (RotationShapeNodeRealizer) rNode;
			this.rotationAngle = r.rotationAngle;
			this.roundTriangleRadius = r.roundTriangleRadius;
			this.basePoint = r.basePoint == null ? null : (Point2D) r.basePoint.clone();
			// Rebuilds the path and rotates it once by the copied angle.
			setShapeType(getShapeType());
		}
	}

	/**
	 * Creates and returns a copy of the given realizer. The returned copy
	 * is an instance of RotationShapeNodeRealizer
	 * 
	 * @return a copy of the given realizer
	 */
	public NodeRealizer createCopy(NodeRealizer without) {
		return new RotationShapeNodeRealizer(without);
	}

	/**
	 * @return the rotation angle in radians
	 */
	public double getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * Set the rotationAngle 
	 * @param rotationAngle the rotationAngle to set
	 */
	public void setRotationAngle(double rotationAngle) {
		// Rotation applies only to GeneralPath shapes; for others the call is ignored and the
		// stored angle is kept.
		if(!(shape instanceof GeneralPath)) return;
		// The old rotation is undone with the old angle before the new angle is stored.
		unTransform();

		this.rotationAngle = rotationAngle;
		transform();

	}

	/**
	 * @return the roundTriangleRadius
	 */
	public double getRoundTriangleRadius() {
		return roundTriangleRadius;
	}

	/**
	 * @param roundTriangleRadius
	 *            the roundTriangleRadius to set
	 */
	public void setRoundTriangleRadius(double roundTriangleRadius) {
		this.roundTriangleRadius = roundTriangleRadius;
	}

	/**
	 * Sets this shape's size to specified <code>size</code>.
	 */
	public void setSize(double width, double height) {
		if (width == this.width && height == this.height) {
			return;
		}

		if (shape instanceof RectangularShape) {
			super.setSize(width, height);
			((RectangularShape) shape).setFrame(x, y, width, height);
		} else if (shape instanceof GeneralPath) {
			// this a mess
			// we will first tranfer the general path into a centeres, non
			// rotated version.
			// then we will scale the path and re-actuvate the rotation.

			GeneralPath gp = (GeneralPath) shape;
			unTransform();
			// A zero size cannot be scaled by a ratio, so the path is rebuilt for the new size.
			if ((this.width == 0d || this.height == 0d)) {
				super.setSize(width, height);
				// the path cannot be scaled from a zero size, so rebuild it
				// for the new size
				setShapeType(getShapeType());
			} else {
				
				AffineTransform af = AffineTransform
						.getTranslateInstance(getCenterX(), getCenterY());

				// Scales about the centre, e.g. width 20 to 40 gives factor 2.
				af.scale((width / this.width), (height / this.height));
				af.translate(-getCenterX(), -getCenterY());
				gp.transform(af);
				super.setSize(width, height);
				
			}
			transform();

		} else {
			super.setSize(width, height);
		}
	}

	private void transform() {
		if(!(this.shape instanceof GeneralPath)) return;
		GeneralPath gp = (GeneralPath) shape;
		// The base point is taken before the shift, so unTransform rotates about the same point.
		basePoint = new Point2D.Double(gp.getBounds2D().getCenterX(), gp
				.getBounds2D().getCenterY());
		
		gp.transform(AffineTransform.getTranslateInstance(0d, -this.shape							
						.getBounds2D().getHeight() / 2d));
		gp.transform(AffineTransform.getRotateInstance(rotationAngle, basePoint
				.getX(), basePoint.getY()));
		
	}

	private void unTransform() {
		// A null base point means the path was never transformed, so there is nothing to undo.
		if(basePoint == null || !(this.shape instanceof GeneralPath)) return;
		GeneralPath gp = (GeneralPath) shape;
		// Reverses transform in the opposite order: rotate back first, then shift down by half the
		// height.
		gp.transform(AffineTransform.getRotateInstance(-rotationAngle, basePoint
				.getX(), basePoint.getY()));
		

		gp.transform(AffineTransform.getTranslateInstance(0d, this.shape.getBounds2D()
				.getHeight() / 2d));
		
		if(Double.isNaN(gp.getBounds2D().getCenterX()) && Double.isNaN(gp.getBounds2D().getCenterY())){
			logger.debug(getLabelText());
		}
		
		logger.debug("Center: " + gp.getBounds2D().getCenterX() + ","
				+ gp.getBounds2D().getCenterY() + " Base point: " + basePoint);
	}

	/**
	 * Sets the shape type of this node's shape to the specified
	 * <code>shapeType</code>.
	 */
	public void setShapeType(byte shapeType) {

		// Restores the unrotated path before the shape type changes; transform is reapplied at the
		// end.
		unTransform();

		super.setShapeType(shapeType);

		switch (shapeType) {
		case ROUND_TRIANGLE:
			// calculate the height of the triangle.

			double x = width / 2d;
			// Distance from the circle centre to a chord of length width, e.g. radius 10, width 12
			// gives 0.5 * sqrt(400 - 144) = 8.
			double segDist = 0.5d * Math.sqrt(Math.max(0d, 4 * roundTriangleRadius
					* roundTriangleRadius - (width * width)));
			// sometimes segDist is extremly small for whatever reasons. use
			// epsilon to capture deviations
			if (segDist < 1e-4) {
				segDist = 0d;
			}
			// With the level at ERROR the following debug calls produce no output.
			logger.setLevel(Level.ERROR);
			logger.debug("SegDist: " + segDist);
			logger.debug(width + " radius: " + roundTriangleRadius);
			// Height of the circular cap above the chord, e.g. 10 - 8 = 2.
			double h = roundTriangleRadius - segDist;
			// sometimes h1 gets negative due to rounding. use the absolute
			// value and treat tiny values as zero
			double h1 = Math.abs(height - h);
			if (h1 < 1e-4) {
				h1 = 0d;
			}
			logger.debug("h: " + h + " h1: " + h1 + " height: " + height);
			GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			p.moveTo((float) (this.x + width), (float) (this.y + h1));
			p.lineTo((float) (this.x + x), (float) (this.y + height));
			p.lineTo((float) (this.x + 0), (float) (this.y + h1));
			p.lineTo((float) (this.x + width), (float) (this.y + h1));
			// The apex above the base is added only when the remaining height is not zero.
			if (h1 > 1e-4) {
				p.lineTo((float) (this.x + x), (float) (this.y + 0));
				p.lineTo((float) (this.x + 0), (float) (this.y + h1));
			}
			shape = p;

			break;
		}
		transform();
	}

	public static Map shapeTypeToStringMap() {
		Map summarizedMap = ShapeNodeRealizer.shapeTypeToStringMap();
		// The entry is added to the map returned by the superclass, not to a copy, and that map is
		// assumed to be a HashMap.
		Map myMap = (HashMap) summarizedMap;
		myMap.put(new Byte(RotationShapeNodeRealizer.ROUND_TRIANGLE),
				"Round Triangle");
		return myMap;

	}

}
