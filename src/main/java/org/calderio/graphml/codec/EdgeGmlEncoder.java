package org.calderio.graphml.codec;

import java.io.Externalizable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.P.h;
import org.calderio.graphml.P.g;
import org.calderio.graphml.P.u;
import org.calderio.graphml.P.w;
import org.calderio.graphml.P.O;
import org.calderio.graphml.P.V;
import org.calderio.graphml.P.aY;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.P.T;
import org.calderio.graphml.routing.QuadCurveEdgeRealizer;
import org.calderio.graphml.P.cb;
import org.calderio.graphml.P.cE;
import org.calderio.graphml.util.Converter;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;

/**
 * Encodes edge realizers into GML format.
 */
public class EdgeGmlEncoder
		implements Encoder
{
	/**
	 * Maps each predefined arrow constant to the name written to GML. Arrows not in this map are
	 * named by the fallback in arrowName.
	 */
	static Map arrowNames = new HashMap();
	static
	{
		arrowNames.put(h.DELTA, "delta");
		arrowNames.put(h.STANDARD, "standard");
		arrowNames.put(h.DIAMOND, "diamond");
		arrowNames.put(h.SHORT, "short");
		arrowNames.put(h.WHITE_DELTA, "white_delta");
		arrowNames.put(h.WHITE_DIAMOND, "white_diamond");
		arrowNames.put(h.NONE, "none");
		arrowNames.put(h.PLAIN, "plain");
		arrowNames.put(h.CONCAVE, "concave");
		arrowNames.put(h.CONVEX, "convex");
		arrowNames.put(h.CIRCLE, "circle");
		arrowNames.put(h.TRANSPARENT_CIRCLE, "transparent_circle");
		arrowNames.put(h.DASH, "dash");
		arrowNames.put(h.SKEWED_DASH, "skewed_dash");
		arrowNames.put(h.T_SHAPE, "t_shape");
		arrowNames.put(h.CROWS_FOOT_ONE_OPTIONAL, "crows_foot_one_optional");
		arrowNames.put(h.CROWS_FOOT_MANY_OPTIONAL, "crows_foot_many_optional");
		arrowNames.put(h.CROWS_FOOT_ONE_MANDATORY, "crows_foot_one_mandatory");
		arrowNames.put(h.CROWS_FOOT_MANY_MANDATORY, "crows_foot_many_mandatory");
		arrowNames.put(h.CROWS_FOOT_ONE, "crows_foot_one");
		arrowNames.put(h.CROWS_FOOT_MANY, "crows_foot_many");
		arrowNames.put(h.CROWS_FOOT_OPTIONAL, "crows_foot_optional");
	}

	/**
	 * Writes into the section the caller has already opened. The type branches form one else-if
	 * chain, so only one of them ever runs: a realizer that matches an earlier branch never writes
	 * smoothBends.
	 */
	public void encode(Object element, GmlWriter writer) throws IOException
	{
		final O edgeRealizer = (O) element;
		final org.calderio.graphml.h.d edge = edgeRealizer.getEdge();
		final V graph = (V) edge.getGraph();

		// Fetched up front because the Line section uses these node centres as its first and last
		// points.
		final bO sourceRealizer = graph.getRealizer(edge.source());
		final bO targetRealizer = graph.getRealizer(edge.target());

		if (edgeRealizer instanceof g)
		{
			writer.addAttribute("type", "arc");
		}
		else if (edgeRealizer instanceof cE)
		{
			writer.addAttribute("type", "spline");
		}
		else if (edgeRealizer instanceof w)
		{
			writer.addAttribute("type", "bezier");
		}
		else if (edgeRealizer instanceof QuadCurveEdgeRealizer)
		{
			writer.addAttribute("type", "quadCurve");
			writer.addAttribute("quadCurveStraightness",
				((QuadCurveEdgeRealizer) edgeRealizer).getStraightness());
		}
		else if (edgeRealizer instanceof T)
		{
			// configuration string
			final T nodeRealizer = (T) edgeRealizer;
			// This realizer carries a configuration string, optional user data and style
			// properties.
			writer.addAttribute("customconfiguration", nodeRealizer.getConfiguration());
			if (nodeRealizer.getUserData() != null) {
				// Both userdata attributes are written only after the conversion succeeds. A
				// failed conversion writes neither, and the failure is logged, not thrown.
				try {
					String userdata = ConverterRegistry.getInstance().convertToString(
							nodeRealizer.getUserData(), nodeRealizer.getUserData().getClass());
					writer.addAttribute("userdataclass", nodeRealizer.getUserData().getClass().getName());
					writer.addAttribute("userdata", userdata);					
				} catch (Exception e) {
					Logger2.log((Object) ("Could not write userdata " + nodeRealizer.getUserData() + " " + e));
				}
			}
			Set props = nodeRealizer.getStyleProperties();
			// An empty property set writes no styleproperties section at all.
			if (props.size() > 0) {
				writer.beginSection("styleproperties");
				for (Iterator it = props.iterator(); it.hasNext(); ) {
					writer.beginSection("property");
					// Each element must be a Map.Entry with a String key; anything else throws
					// ClassCastException.
					Map.Entry element2 = (Map.Entry)it.next();
					writer.addAttribute("name", (String)element2.getKey());
					// A null value leaves a property section that holds only its name.
					if (element2.getValue() != null) {
						Object value = element2.getValue();
						Converter converter = ConverterRegistry.getInstance().getConverter(value.getClass());
						// A registered converter takes precedence over Externalizable. A value
						// with neither is logged and keeps only its name.
						if (converter != null) {
							writer.addAttribute("valueClass", value.getClass().getName());
							writer.addAttribute("value", converter.convertToString(value, value.getClass()));
						} else if (value instanceof Externalizable) {
							writer.addAttribute("binaryValue", ExternalizableSerializer.getInstance().serialize(value, value.getClass()));
						} else {
							Logger2.log((Object) ("Could not write style properties " + value));
						}
					}					
					writer.endSection();
				}
				writer.endSection();
			}
		}
		else if (edgeRealizer instanceof cb
				&& ((cb) edgeRealizer).getSmoothedBends())
		{
			writer.addAttribute("smoothBends", true);
		}

		aY lt = edgeRealizer.getLineType();
		// Width 1 is the default and is omitted. Other widths are truncated to int, so 2.7 is
		// written as 2.
		if (lt.getLineWidth() != 1.0f)
		{
			writer.addAttribute("width", (int) lt.getLineWidth());
		}
		// Style 0 (plain line) is omitted.
		if (lt.getLineStyle() != 0)
		{
			writer.addAttribute("style", lineStyleName(lt.getLineStyle()));
		}

		// FILL
		if (edgeRealizer.getLineColor() != null)
		{
			writer.addAttribute("fill",
					ColorEncoder.encode(edgeRealizer.getLineColor()));
		}

		// Source Arrow
		h arrow = edgeRealizer.getSourceArrow();
		// Arrows are compared by reference with Arrow.NONE, which is never written.
		if (arrow != h.NONE)
		{
			writer.addAttribute("sourceArrow", arrowName(arrow));
		}

		// Target Arrow
		arrow = edgeRealizer.getTargetArrow();
		if (arrow != h.NONE)
		{
			writer.addAttribute("targetArrow", arrowName(arrow));
		}
		
		if (edgeRealizer.isReversedPathRenderingEnabled()) {
			writer.addAttribute("reversedPathRendering", true);
		}	

		// If ArcEdgeRealizer, output the arc attributes
		if (edgeRealizer instanceof g)
		{
			g arcEdgeRealizer = (g) edgeRealizer;
			// ArcType
			writer.addAttribute("arcType", arcTypeName(arcEdgeRealizer
					.getArcType()));
			writer.addAttribute("arcHeight", arcEdgeRealizer.getHeight());
			writer.addAttribute("arcRatio", arcEdgeRealizer.getRatio());
		}

		// coords
		if (edgeRealizer.bendCount() > 0)
		{
			writer.beginSection("Line");

			// source
			writer.beginSection("point");
			writer.addAttribute("x", sourceRealizer.getCenterX());
			writer.addAttribute("y", sourceRealizer.getCenterY());
			writer.endSection();

			// inner
			for (u bc = edgeRealizer.bends(); bc.ok(); bc.next())
			{
				writer.beginSection("point");
				writer.addAttribute("x", bc.bend().getX());
				writer.addAttribute("y", bc.bend().getY());
				writer.endSection();
			}

			// target
			writer.beginSection("point");
			writer.addAttribute("x", targetRealizer.getCenterX());
			writer.addAttribute("y", targetRealizer.getCenterY());
			writer.endSection();
			writer.endSection();

		}
	}

	public static String arcTypeName(byte arcType)
	{
		// 0 maps to fixedHeight; every other value maps to fixedRatio.
		if (arcType == 0)
		{
			return "fixedHeight";
		}
		return "fixedRatio";
	}

	public static String arrowName(h arrow)
	{
		Object name = arrowNames.get(arrow);
		if (name != null)
		{
			return name.toString();
		}
		// An unmapped arrow of type 0 writes its custom name; any other unmapped arrow writes
		// "standard".
		String tag = "standard";
		if (arrow.getType() == 0) {
			tag = arrow.getCustomName();
		}
		return tag;
	}

	public static String lineStyleName(byte style)
	{
		String result = "line";
		switch (style)
		{
		case 1:
			result = "dashed";
			break;
		case 2:
			result = "dotted";
			break;
		case 3:
			result = "dashed_dotted";
			break;
		// Unknown style values fall through to "line", the same as 0.
		default:
		case 0:
			break;
		}
		return result;
	}

}
