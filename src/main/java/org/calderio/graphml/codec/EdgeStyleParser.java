/*
 * Turns the attributes of an edge's graphics section into an edge realizer. While the section is
 * read, arrow values are collected, the Line subsection yields the point list, and a
 * styleproperties subsection gets its own property parser. end() then chooses the realizer class
 * from the type or customconfiguration attribute and applies the color, arrows, line type, bends,
 * and curve and arc settings. The static helpers map attribute strings to line types, arc types
 * and arrow shapes, and EdgeParser takes the finished realizer through getLineStyle().
 */
package org.calderio.graphml.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.routing.QuadCurveEdgeRealizer;
import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;
import org.calderio.graphml.P.Arrow;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.ArcEdgeRealizer;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.PolyLineEdgeRealizer;
import org.calderio.graphml.P.SplineEdgeRealizer;
import org.calderio.graphml.P.LineType;

/**
 * Parser for the graphics section of an edge.
 * Creates the edge realizer described by the parsed attributes.
 */
@SuppressWarnings("unchecked")
public class EdgeStyleParser extends BaseParser
{
	private EdgeRealizer lineStyle;

	/**
	 * Reads the Line subsection; its points include both end points, which end() drops.
	 */
	private PointListReader bendParser;

	private ItemList bends;

	/**
	 * Every value of the arrow attribute; first, last or both select standard arrows when no
	 * explicit sourceArrow or targetArrow is given.
	 */
	private Collection arrowTypes = new ArrayList();

	/**
	 * A new parser is created for each styleproperties scope, and only a realizer built from
	 * customconfiguration uses it.
	 */
	private StylePropertiesParser styleProperties;


	public EdgeStyleParser()
	{
		bendParser = new PointListReader();
		addChild("Line", bendParser);
	}

	public void attribute(String key, String value)
	{
		// The base class handles the attribute as usual, and arrow values are also collected so
		// that every occurrence counts.
		super.attribute(key, value);
		if ("arrow".equals(key))
		{
			arrowTypes.add(value);
		}
	}

	public void beginScope(String it)
	{
		if ("styleproperties".equals(it))
		{
			// The property parser is registered under the scope name before the base class opens
			// the scope.
			styleProperties = new StylePropertiesParser();
			addChild(it, styleProperties);
		}
		super.beginScope(it);
	}

	public void begin()
	{
		// Per-section state is cleared here; styleProperties is cleared instead once end() has
		// applied it.
		super.begin();
		lineStyle = null;
		bends = null;
		arrowTypes.clear();

	}

	public void childFinished(BaseParser it)
	{
		if (it == bendParser)
		{
			bends = bendParser.getPoints();
		}
	}

	public void end()
	{
		// The type attribute wins over customconfiguration; an unrecognized type, or neither
		// attribute, gives a poly-line realizer.
		if (attributes.containsKey("type"))
		{
			String type = getString("type");
			if (type.equals("arc"))
			{
				lineStyle = new ArcEdgeRealizer();
			}
			else if (type.equals("spline"))
			{
				lineStyle = new SplineEdgeRealizer();
			}
			else if (type.equals("bezier"))
			{
				lineStyle = new BezierEdgeRealizer();
			}
			else if (type.equals("quadCurve"))
			{
				lineStyle = new QuadCurveEdgeRealizer();
			}
			else
			{
				lineStyle = new PolyLineEdgeRealizer();
			}
		}
		else if (attributes.containsKey("customconfiguration"))
		{
			final String customConfig = getString("customconfiguration");
			GenericEdgeRealizer customedgeRealizer = new GenericEdgeRealizer();
			customedgeRealizer.setConfiguration(customConfig);
			// User data needs both its text and its class name; the text is converted to an
			// instance of that class through ConverterRegistry.
			if (attributes.containsKey("userdata") && attributes.containsKey("userdataclass"))
			{
				final String userData = getString("userdata");
				final String userDataClass = getString("userdataclass");
				try
				{
					Object value = ConverterRegistry.getInstance().convert(userData, Class.forName(userDataClass));
					customedgeRealizer.setUserData(value);
				}
				catch (Exception e)
				{
					// A failed conversion is only logged, and the realizer is still used without
					// user data.
					Logger2.log("Could not parse userdata "+userData+" ["+userDataClass+"] "+e);
				}
				catch (LinkageError e)
				{
					// Class loading can also fail with a LinkageError, which is not an Exception,
					// so it gets its own handler with the same result.
					Logger2.log("Could not parse userdata "+userData+" ["+userDataClass+"] "+e);
				}
			}
			if (styleProperties != null)
			{
				styleProperties.applyTo(customedgeRealizer);
				// Clearing the reference keeps these properties from being applied to a later
				// edge's realizer.
				styleProperties = null;
			}
			lineStyle = customedgeRealizer;
		}
		else
		{
			lineStyle = new PolyLineEdgeRealizer();
		}
		// smoothBends only matters for poly-line realizers; a false or missing value leaves the
		// realizer's own setting.
		if (lineStyle instanceof PolyLineEdgeRealizer)
		{
			PolyLineEdgeRealizer ser = ((PolyLineEdgeRealizer)lineStyle);
			if(getBoolean("smoothBends"))
			{
				ser.setSmoothedBends(true);
			}
		}
		//both spellings of the straightness attribute are accepted, the first one found wins
		if (attributes.containsKey("quadCurveStraigtness") && lineStyle instanceof QuadCurveEdgeRealizer)
		{
			((QuadCurveEdgeRealizer)lineStyle).setStraightness(getDouble("quadCurveStraigtness"));
		}
		else if (attributes.containsKey("quadCurveStraightness") && lineStyle instanceof QuadCurveEdgeRealizer)
		{
			((QuadCurveEdgeRealizer)lineStyle).setStraightness(getDouble("quadCurveStraightness"));
		}
		// fill sets the line color; without it, the new realizer keeps its own color.
		if (attributes.containsKey("fill"))
		{
			lineStyle.setLineColor(ColorEncoder.parse(getString("fill")));
		}
		// An explicit sourceArrow takes precedence; otherwise an arrow value of first or both
		// gives a standard arrow, and with neither the realizer's default stays. The target end
		// follows the same rule with last or both.
		if (attributes.containsKey("sourceArrow"))
		{
			lineStyle.setSourceArrow(parseArrowShape(getString("sourceArrow")));
		}
		else if (arrowTypes.contains("first") || arrowTypes.contains("both"))
		{
			lineStyle.setSourceArrow(Arrow.STANDARD);
		}
		if (attributes.containsKey("targetArrow"))
		{
			lineStyle.setTargetArrow(parseArrowShape(getString("targetArrow")));
		}
		else if (arrowTypes.contains("last") || arrowTypes.contains("both"))
		{
			lineStyle.setTargetArrow(Arrow.STANDARD);
		}
		if (getBoolean("reversedPathRendering") || getBoolean("reversePathRendering"))
		{
			lineStyle.setReversedPathRenderingEnabled(true);
		}

		// The line type is always set: the width defaults to 1, and a missing or unknown style
		// gives 0, the same as line. For example, width 3 with style dashed gives
		// LineType.create(3, 1).
		lineStyle.setLineType(LineType.create(getInt("width",1), parseLineType(getString("style"))));
		if (bends != null && bends.size() > 2)
		{
			//the first and the last point are the end points, the rest are bends
			ItemCursor cursor = bends.cursor();
			// Each step advances the cursor before reading, so the first point is passed over, and
			// counting down from size - 2 leaves the last point out: four points give two bends,
			// the second and the third.
			for (int cnt = bends.size() - 2; cnt > 0; cnt--)
			{
				cursor.next();
				Point p = (Point)cursor.current();
				lineStyle.appendBend(p.getX(), p.getY());
			}
		}

		if(lineStyle instanceof ArcEdgeRealizer)
		{
			ArcEdgeRealizer arcStyle=(ArcEdgeRealizer)lineStyle;
			// Arc realizers always get an arc type, ratio and height; any arcType other than
			// fixedHeight gives type 1.
			arcStyle.setArcType(parseFixedHeight(getString("arcType")));
			arcStyle.setRatio((float) getDouble("arcRatio"));
			arcStyle.setHeight((float) getDouble("arcHeight"));
		}


	}

	/**
	 * Returns the arc type for the given attribute value:
	 * 0 for "fixedHeight", 1 otherwise.
	 */
	public static byte parseFixedHeight(String attribute)
	{
		if("fixedHeight".equals(attribute))
			return(0);
		else
			return(1);
	}

	public static byte parseLineType(String type)
	{
		if ("line".equals(type))
		{
			return 0;
		}
		else if ("dashed".equals(type))
		{
			return 1;
		}
		else if ("dotted".equals(type))
		{
			return 2;
		}
		else if ("dashed_dotted".equals(type))
		{
			return 3;
		}
		return 0;
	}

	/**
	 * Null until end() has run for the current section, because begin() clears it.
	 */
	public EdgeRealizer getLineStyle()
	{
		return lineStyle;
	}

	public Object getItem()
	{
		return lineStyle;
	}

	/**
	 * Fixed names for the Arrow constants, filled in the static block below; the empty string also
	 * maps to no arrow.
	 */
	final static Map arrowShapes = new HashMap();

	/**
	 * Looks the name up in arrowShapes first, then asks Arrow.parse, and falls back to the
	 * standard arrow when both give null, so this method never returns null.
	 */
	public static Arrow parseArrowShape(String shape)
	{
		Arrow ret = (Arrow)arrowShapes.get(shape);

		if(ret==null)
		{
			ret = Arrow.parse(shape);
		}

		if (ret == null)
		{
			ret = Arrow.STANDARD;
		}
		return ret;
	}

	static
	{
		arrowShapes.put("delta", Arrow.DELTA);
		arrowShapes.put("standard", Arrow.STANDARD);
		arrowShapes.put("diamond", Arrow.DIAMOND);
		arrowShapes.put("short", Arrow.SHORT);
		arrowShapes.put("white_delta", Arrow.WHITE_DELTA);
		arrowShapes.put("white_diamond", Arrow.WHITE_DIAMOND);
		arrowShapes.put("none", Arrow.NONE);
		arrowShapes.put("", Arrow.NONE);
		arrowShapes.put("plain", Arrow.PLAIN);
		arrowShapes.put("concave", Arrow.CONCAVE);
		arrowShapes.put("convex", Arrow.CONVEX);
		arrowShapes.put("circle", Arrow.CIRCLE);
		arrowShapes.put("transparent_circle", Arrow.TRANSPARENT_CIRCLE);
		arrowShapes.put("dash", Arrow.DASH);
		arrowShapes.put("skewed_dash", Arrow.SKEWED_DASH);
		arrowShapes.put("t_shape", Arrow.T_SHAPE);
		arrowShapes.put("crows_foot_one_optional", Arrow.CROWS_FOOT_ONE_OPTIONAL);
		arrowShapes.put("crows_foot_many_optional", Arrow.CROWS_FOOT_MANY_OPTIONAL);
		arrowShapes.put("crows_foot_one_mandatory", Arrow.CROWS_FOOT_ONE_MANDATORY);
		arrowShapes.put("crows_foot_many_mandatory", Arrow.CROWS_FOOT_MANY_MANDATORY);
		arrowShapes.put("crows_foot_one", Arrow.CROWS_FOOT_ONE);
		arrowShapes.put("crows_foot_many", Arrow.CROWS_FOOT_MANY);
		arrowShapes.put("crows_foot_optional", Arrow.CROWS_FOOT_OPTIONAL);
	}

	/**
	 * Collects the entries of a styleproperties section as name-to-value pairs and copies them
	 * into a generic edge realizer on request.
	 */
	private static class StylePropertiesParser extends BaseParser
	{
		private Map properties = new HashMap();

		private StylePropertiesParser()
		{
		}

		public void beginScope(String name)
		{
			// Each nested scope gets a fresh attribute collector, so every property entry is read
			// on its own.
			super.addChild(name, new BaseParser());
			super.beginScope(name);
		}

		public void childFinished(BaseParser parser)
		{
			super.childFinished(parser);
			String name = parser.getString("name");
			String binaryValue = parser.getString("binaryValue");
			// A nonempty binaryValue wins over value and valueClass and is rebuilt by
			// ExternalizableSerializer; if that fails, its IllegalArgumentException propagates out
			// of this method.
			if (binaryValue.length() > 0)
			{
				final Object deserializedValue = ExternalizableSerializer.getInstance().deserialize(binaryValue);
				properties.put(name, deserializedValue);
			}
			else
			{
				String className = parser.getString("valueClass");
				String value = parser.getString("value");
				// Without valueClass the property is stored with a null value; with one, value is
				// converted to that class through ConverterRegistry.
				if (className.length() > 0)
				{
					try
					{
						Class clazz = Class.forName(className);
						ConverterRegistry converterRegistry = ConverterRegistry.getInstance();

						Object obj = converterRegistry.convert(value, clazz);
						properties.put(name, obj);
					}
					catch (ClassNotFoundException e)
					{
						//an unknown value class leaves the property unset
						e.printStackTrace(System.err);
					}
				}
				else
				{
					properties.put(name, null);
				}
			}
		}

		public void applyTo(GenericEdgeRealizer nodeRealizer)
		{
			for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				String key = (String)entry.getKey();
				Object value = entry.getValue();
				nodeRealizer.setStyleProperty(key, value);
			}
			// The map is emptied after copying, so the next realizer does not receive these
			// properties again.
			properties.clear();
		}
	}
}
