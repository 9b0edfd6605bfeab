package org.calderio.graphml.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.calderio.graphml.i.m;
import org.calderio.graphml.h.u;
import org.calderio.graphml.h.v;
import org.calderio.graphml.P.h;
import org.calderio.graphml.P.g;
import org.calderio.graphml.P.w;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.aY;
import org.calderio.graphml.P.T;
import org.calderio.graphml.routing.QuadCurveEdgeRealizer;
import org.calderio.graphml.P.cb;
import org.calderio.graphml.P.cE;
import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;

/**
 * Parser for the graphics section of an edge.
 * Creates the edge realizer described by the parsed attributes.
 */
@SuppressWarnings("unchecked")
public class EdgeStyleParser extends BaseParser
{
	private O lineStyle;

	private PointListReader bendParser;

	private v bends;

	private Collection arrowTypes = new ArrayList();

	private StylePropertiesParser styleProperties;


	public EdgeStyleParser()
	{
		bendParser = new PointListReader();
		addChild("Line", bendParser);
	}

	public void attribute(String key, String value)
	{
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
			styleProperties = new StylePropertiesParser();
			addChild(it, styleProperties);
		}
		super.beginScope(it);
	}

	public void begin()
	{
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
		if (attributes.containsKey("type"))
		{
			String type = getString("type");
			if (type.equals("arc"))
			{
				lineStyle = new g();
			}
			else if (type.equals("spline"))
			{
				lineStyle = new cE();
			}
			else if (type.equals("bezier"))
			{
				lineStyle = new w();
			}
			else if (type.equals("quadCurve"))
			{
				lineStyle = new QuadCurveEdgeRealizer();
			}
			else
			{
				lineStyle = new cb();
			}
		}
		else if (attributes.containsKey("customconfiguration"))
		{
			final String customConfig = getString("customconfiguration");
			T customedgeRealizer = new T();
			customedgeRealizer.setConfiguration(customConfig);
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
					Logger2.log("Could not parse userdata "+userData+" ["+userDataClass+"] "+e);
				}
				catch (LinkageError e)
				{
					Logger2.log("Could not parse userdata "+userData+" ["+userDataClass+"] "+e);
				}
			}
			if (styleProperties != null)
			{
				styleProperties.applyTo(customedgeRealizer);
				styleProperties = null;
			}
			lineStyle = customedgeRealizer;
		}
		else
		{
			lineStyle = new cb();
		}
		if (lineStyle instanceof cb)
		{
			cb ser = ((cb)lineStyle);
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
		if (attributes.containsKey("fill"))
		{
			lineStyle.setLineColor(ColorEncoder.parse(getString("fill")));
		}
		if (attributes.containsKey("sourceArrow"))
		{
			lineStyle.setSourceArrow(parseArrowShape(getString("sourceArrow")));
		}
		else if (arrowTypes.contains("first") || arrowTypes.contains("both"))
		{
			lineStyle.setSourceArrow(h.STANDARD);
		}
		if (attributes.containsKey("targetArrow"))
		{
			lineStyle.setTargetArrow(parseArrowShape(getString("targetArrow")));
		}
		else if (arrowTypes.contains("last") || arrowTypes.contains("both"))
		{
			lineStyle.setTargetArrow(h.STANDARD);
		}
		if (getBoolean("reversedPathRendering") || getBoolean("reversePathRendering"))
		{
			lineStyle.setReversedPathRenderingEnabled(true);
		}

		lineStyle.setLineType(aY.create(getInt("width",1), parseLineType(getString("style"))));
		if (bends != null && bends.size() > 2)
		{
			//the first and the last point are the end points, the rest are bends
			u cursor = bends.cursor();
			for (int cnt = bends.size() - 2; cnt > 0; cnt--)
			{
				cursor.next();
				m p = (m)cursor.current();
				lineStyle.appendBend(p.getX(), p.getY());
			}
		}

		if(lineStyle instanceof g)
		{
			g arcStyle=(g)lineStyle;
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

	public O getLineStyle()
	{
		return lineStyle;
	}

	public Object getItem()
	{
		return lineStyle;
	}

	final static Map arrowShapes = new HashMap();

	public static h parseArrowShape(String shape)
	{
		h ret = (h)arrowShapes.get(shape);

		if(ret==null)
		{
			ret = h.parse(shape);
		}

		if (ret == null)
		{
			ret = h.STANDARD;
		}
		return ret;
	}

	static
	{
		arrowShapes.put("delta", h.DELTA);
		arrowShapes.put("standard", h.STANDARD);
		arrowShapes.put("diamond", h.DIAMOND);
		arrowShapes.put("short", h.SHORT);
		arrowShapes.put("white_delta", h.WHITE_DELTA);
		arrowShapes.put("white_diamond", h.WHITE_DIAMOND);
		arrowShapes.put("none", h.NONE);
		arrowShapes.put("", h.NONE);
		arrowShapes.put("plain", h.PLAIN);
		arrowShapes.put("concave", h.CONCAVE);
		arrowShapes.put("convex", h.CONVEX);
		arrowShapes.put("circle", h.CIRCLE);
		arrowShapes.put("transparent_circle", h.TRANSPARENT_CIRCLE);
		arrowShapes.put("dash", h.DASH);
		arrowShapes.put("skewed_dash", h.SKEWED_DASH);
		arrowShapes.put("t_shape", h.T_SHAPE);
		arrowShapes.put("crows_foot_one_optional", h.CROWS_FOOT_ONE_OPTIONAL);
		arrowShapes.put("crows_foot_many_optional", h.CROWS_FOOT_MANY_OPTIONAL);
		arrowShapes.put("crows_foot_one_mandatory", h.CROWS_FOOT_ONE_MANDATORY);
		arrowShapes.put("crows_foot_many_mandatory", h.CROWS_FOOT_MANY_MANDATORY);
		arrowShapes.put("crows_foot_one", h.CROWS_FOOT_ONE);
		arrowShapes.put("crows_foot_many", h.CROWS_FOOT_MANY);
		arrowShapes.put("crows_foot_optional", h.CROWS_FOOT_OPTIONAL);
	}

	private static class StylePropertiesParser extends BaseParser
	{
		private Map properties = new HashMap();

		private StylePropertiesParser()
		{
		}

		public void beginScope(String name)
		{
			super.addChild(name, new BaseParser());
			super.beginScope(name);
		}

		public void childFinished(BaseParser parser)
		{
			super.childFinished(parser);
			String name = parser.getString("name");
			String binaryValue = parser.getString("binaryValue");
			if (binaryValue.length() > 0)
			{
				final Object deserializedValue = ExternalizableSerializer.getInstance().deserialize(binaryValue);
				properties.put(name, deserializedValue);
			}
			else
			{
				String className = parser.getString("valueClass");
				String value = parser.getString("value");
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

		public void applyTo(T nodeRealizer)
		{
			for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				String key = (String)entry.getKey();
				Object value = entry.getValue();
				nodeRealizer.setStyleProperty(key, value);
			}
			properties.clear();
		}
	}
}
