/*
 * Writes node realizers through a wrapped encoder, adding shape and polygon data for group node
 * realizers. Other objects go straight to the inner encoder. For a group realizer, the inner
 * encoder writes through an anonymous GmlWriter that forwards each call to the caller's writer,
 * with one change: a "type" of "rectangle" becomes "polygon" when the shape type is 11. After
 * that, "autoResize" and a "vertices" section are written to the same writer, in the form that
 * ExtendedNodeGraphicsParser and PolygonVerticesParser read back.
 */
package de.caldenia.io.gml;

import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;

import java.awt.geom.Point2D;
import java.io.IOException;

import org.calderio.graphml.codec.Encoder;
import org.calderio.graphml.codec.GmlWriter;

/**
 * Implementation of {@link E} that adds support for attributes of
 * {@link CaldeniaGroupNodeRealizer}.
 *
 */
public class CustomNodeRealizerObjectEncoder implements Encoder {
	
	/**
	 * Encoder that produces the base output; every object, group realizer or not, is passed to it
	 * first.
	 */
	private final Encoder innerEncoder;
	
	/**
	 * Initializes a {@link CustomNodeRealizerObjectEncoder} instance
	 * that wraps another {@link E}.
	 * 
	 * @param innerEncoder the encoder to delegate to
	 */
	public CustomNodeRealizerObjectEncoder(Encoder innerEncoder) {
		super();
		this.innerEncoder = innerEncoder;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Object object, final GmlWriter gmlWriter) throws IOException {
		if (object instanceof CaldeniaGroupNodeRealizer) {
			CaldeniaGroupNodeRealizer node = (CaldeniaGroupNodeRealizer) object;
			final String shapeType;
			// ExtendedNodeGraphicsParser sets shape type 11 when it reads "polygon", so writing
			// "polygon" here keeps the value across a round trip; any other shape type leaves
			// shapeType null and the type untouched.
			if (node.getShapeType() == 11) {
				shapeType = "polygon";
			} else {
				shapeType = null;
			}
			// Every overridden method forwards to gmlWriter, so the inner encoder's output lands
			// in the caller's writer; getLevel is forwarded too, so the inner encoder sees the
			// real nesting depth.
			innerEncoder.encode(object, new GmlWriter(null) {
				@Override
				public void addAttribute(String key, boolean value) throws IOException {
					gmlWriter.addAttribute(key, value);
				}

				@Override
				public void addAttribute(String key, int value) throws IOException {
					gmlWriter.addAttribute(key, value);
				}

				@Override
				public void addAttribute(String key, double value) throws IOException {
					gmlWriter.addAttribute(key, value);
				}

				@Override
				public void addAttribute(String key, Number value) throws IOException {
					gmlWriter.addAttribute(key, value);
				}

				@Override
				public void addAttribute(String key, Object value) throws IOException {
					gmlWriter.addAttribute(key, value);
				}

				@Override
				public void addAttribute(String key, String value) throws IOException {
					// Only the String overload filters: with shape type 11, type=rectangle is
					// written as type=polygon, while type=ellipse or any other key passes through
					// unchanged.
					if ("type".equals(key) && "rectangle".equals(value) && shapeType != null) {
						gmlWriter.addAttribute(key, shapeType);
					} else {
						gmlWriter.addAttribute(key, value);
					}
				}

				@Override
				public void beginSection(String key) throws IOException {
					gmlWriter.beginSection(key);
				}

				@Override
				public void endSection() throws IOException {
					gmlWriter.endSection();
				}

				@Override
				public int getLevel() {
					return gmlWriter.getLevel();
				}
			});
			// Written after the inner encoder returns, so these keys follow its output inside the
			// same section.
			gmlWriter.addAttribute("autoResize", node.isAutoBoundsEnabled());
			Point2D[] points = node.getShape().getPoint2D();
			// Each vertex gets its own "point" section holding x and y as doubles; a triangle
			// shape yields three point sections.
			gmlWriter.beginSection("vertices");
			for (Point2D p : points) {
				gmlWriter.beginSection("point");
				gmlWriter.addAttribute("x", p.getX());
				gmlWriter.addAttribute("y", p.getY());
				gmlWriter.endSection();
			}
			gmlWriter.endSection();
		} else {
			innerEncoder.encode(object, gmlWriter);
		}
	}

}
