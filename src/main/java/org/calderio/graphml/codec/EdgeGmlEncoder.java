/*
 * Writes the visual settings of one edge realizer as GML key-value pairs into whatever section the
 * GmlWriter currently has open; it never opens an enclosing section of its own. It first emits a
 * kind tag with kind-specific settings, then line width and style, colour, arrows, reversed
 * rendering and arc parameters, and finally a Line section of points. Arrows are named through the
 * static arrowNames table, and the other name helpers turn byte codes into text. The edge must
 * belong to a Graph2D, because its end nodes' realizers supply the first and last points.
 */
package org.calderio.graphml.codec;

import java.io.Externalizable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.routing.QuadCurveEdgeRealizer;
import org.calderio.graphml.util.Converter;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;
import org.calderio.graphml.P.Arrow;
import org.calderio.graphml.P.ArcEdgeRealizer;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.PolyLineEdgeRealizer;
import org.calderio.graphml.P.SplineEdgeRealizer;

/**
 * Encodes edge realizers into GML format.
 */
public class EdgeGmlEncoder
		implements Encoder
{
	/**
	 * Keyed by the Arrow constants, so a lookup only finds one of these shared instances (or an
	 * equal object); any other arrow falls through to the fallback in arrowName.
	 */
	static Map arrowNames = new HashMap();
	static
	{
		arrowNames.put(Arrow.DELTA, "delta");
		arrowNames.put(Arrow.STANDARD, "standard");
		arrowNames.put(Arrow.DIAMOND, "diamond");
		arrowNames.put(Arrow.SHORT, "short");
		arrowNames.put(Arrow.WHITE_DELTA, "white_delta");
		arrowNames.put(Arrow.WHITE_DIAMOND, "white_diamond");
		arrowNames.put(Arrow.NONE, "none");
		arrowNames.put(Arrow.PLAIN, "plain");
		arrowNames.put(Arrow.CONCAVE, "concave");
		arrowNames.put(Arrow.CONVEX, "convex");
		arrowNames.put(Arrow.CIRCLE, "circle");
		arrowNames.put(Arrow.TRANSPARENT_CIRCLE, "transparent_circle");
		arrowNames.put(Arrow.DASH, "dash");
		arrowNames.put(Arrow.SKEWED_DASH, "skewed_dash");
		arrowNames.put(Arrow.T_SHAPE, "t_shape");
		arrowNames.put(Arrow.CROWS_FOOT_ONE_OPTIONAL, "crows_foot_one_optional");
		arrowNames.put(Arrow.CROWS_FOOT_MANY_OPTIONAL, "crows_foot_many_optional");
		arrowNames.put(Arrow.CROWS_FOOT_ONE_MANDATORY, "crows_foot_one_mandatory");
		arrowNames.put(Arrow.CROWS_FOOT_MANY_MANDATORY, "crows_foot_many_mandatory");
		arrowNames.put(Arrow.CROWS_FOOT_ONE, "crows_foot_one");
		arrowNames.put(Arrow.CROWS_FOOT_MANY, "crows_foot_many");
		arrowNames.put(Arrow.CROWS_FOOT_OPTIONAL, "crows_foot_optional");
	}

	/**
	 * Fails with a ClassCastException unless element is an EdgeRealizer whose edge's graph is a
	 * Graph2D.
	 */
	public void encode(Object element, GmlWriter writer) throws IOException
	{
		final EdgeRealizer edgeRealizer = (EdgeRealizer) element;
		final Edge edge = edgeRealizer.getEdge();
		final Graph2D graph = (Graph2D) edge.getGraph();

		final NodeRealizer sourceRealizer = graph.getRealizer(edge.source());
		final NodeRealizer targetRealizer = graph.getRealizer(edge.target());

		// Only the first matching branch runs, so each realizer gets at most one kind tag or
		// kind-specific block.
		if (edgeRealizer instanceof ArcEdgeRealizer)
		{
			writer.addAttribute("type", "arc");
		}
		else if (edgeRealizer instanceof SplineEdgeRealizer)
		{
			writer.addAttribute("type", "spline");
		}
		else if (edgeRealizer instanceof BezierEdgeRealizer)
		{
			writer.addAttribute("type", "bezier");
		}
		else if (edgeRealizer instanceof QuadCurveEdgeRealizer)
		{
			writer.addAttribute("type", "quadCurve");
			writer.addAttribute("quadCurveStraightness",
				((QuadCurveEdgeRealizer) edgeRealizer).getStraightness());
		}
		else if (edgeRealizer instanceof GenericEdgeRealizer)
		{
			// configuration string
			final GenericEdgeRealizer nodeRealizer = (GenericEdgeRealizer) edgeRealizer;
			writer.addAttribute("customconfiguration", nodeRealizer.getConfiguration());
			if (nodeRealizer.getUserData() != null) {
				try {
					// Converting before writing means a conversion failure writes neither
					// userdataclass nor userdata; the exception is logged and encoding goes on.
					String userdata = ConverterRegistry.getInstance().convertToString(
							nodeRealizer.getUserData(), nodeRealizer.getUserData().getClass());
					writer.addAttribute("userdataclass", nodeRealizer.getUserData().getClass().getName());
					writer.addAttribute("userdata", userdata);					
				} catch (Exception e) {
					Logger2.log((Object) ("Could not write userdata " + nodeRealizer.getUserData() + " " + e));
				}
			}
			// Each element is cast to Map.Entry with a String key. Each one becomes a property
			// section with its name. A null value leaves only the name. A value with a registered
			// converter gets valueClass and value, and an Externalizable one gets binaryValue.
			// Anything else is logged and keeps only its name.
			Set props = nodeRealizer.getStyleProperties();
			if (props.size() > 0) {
				writer.beginSection("styleproperties");
				for (Iterator it = props.iterator(); it.hasNext(); ) {
					writer.beginSection("property");
					Map.Entry element2 = (Map.Entry)it.next();
					writer.addAttribute("name", (String)element2.getKey());
					if (element2.getValue() != null) {
						Object value = element2.getValue();
						Converter converter = ConverterRegistry.getInstance().getConverter(value.getClass());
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
		else if (edgeRealizer instanceof PolyLineEdgeRealizer
				&& ((PolyLineEdgeRealizer) edgeRealizer).getSmoothedBends())
		{
			// The boolean overload writes this as 1.
			writer.addAttribute("smoothBends", true);
		}

		LineType lt = edgeRealizer.getLineType();
		// A width of exactly 1.0 is omitted. Other widths are cast to int, so 2.5 is written as 2.
		if (lt.getLineWidth() != 1.0f)
		{
			writer.addAttribute("width", (int) lt.getLineWidth());
		}
		// Style 0 is omitted; lineStyleName turns 1, 2 and 3 into names.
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
		Arrow arrow = edgeRealizer.getSourceArrow();
		// Compared by identity, so only the shared NONE instance suppresses the attribute.
		if (arrow != Arrow.NONE)
		{
			writer.addAttribute("sourceArrow", arrowName(arrow));
		}

		// Target Arrow
		arrow = edgeRealizer.getTargetArrow();
		if (arrow != Arrow.NONE)
		{
			writer.addAttribute("targetArrow", arrowName(arrow));
		}
		
		if (edgeRealizer.isReversedPathRenderingEnabled()) {
			writer.addAttribute("reversedPathRendering", true);
		}	

		// If ArcEdgeRealizer, output the arc attributes
		if (edgeRealizer instanceof ArcEdgeRealizer)
		{
			ArcEdgeRealizer arcEdgeRealizer = (ArcEdgeRealizer) edgeRealizer;
			// ArcType
			writer.addAttribute("arcType", arcTypeName(arcEdgeRealizer
					.getArcType()));
			writer.addAttribute("arcHeight", arcEdgeRealizer.getHeight());
			writer.addAttribute("arcRatio", arcEdgeRealizer.getRatio());
		}

		// coords
		if (edgeRealizer.bendCount() > 0)
		{
			// Written only when bends exist, so a straight edge has no Line section. The source
			// node's centre comes first, then each bend, then the target node's centre. One bend
			// gives three points.
			writer.beginSection("Line");

			// source
			writer.beginSection("point");
			writer.addAttribute("x", sourceRealizer.getCenterX());
			writer.addAttribute("y", sourceRealizer.getCenterY());
			writer.endSection();

			// inner
			for (BendCursor bc = edgeRealizer.bends(); bc.ok(); bc.next())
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

	/**
	 * 0 gives fixedHeight; any other byte gives fixedRatio.
	 */
	public static String arcTypeName(byte arcType)
	{
		if (arcType == 0)
		{
			return "fixedHeight";
		}
		return "fixedRatio";
	}

	public static String arrowName(Arrow arrow)
	{
		Object name = arrowNames.get(arrow);
		if (name != null)
		{
			return name.toString();
		}
		String tag = "standard";
		// An arrow missing from the table uses its custom name when its type is 0. Any other type
		// is written as standard.
		if (arrow.getType() == 0) {
			tag = arrow.getCustomName();
		}
		return tag;
	}

	/**
	 * Unknown codes fall through to default and keep "line", so 7 gives "line".
	 */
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
		default:
		case 0:
			break;
		}
		return result;
	}

}
