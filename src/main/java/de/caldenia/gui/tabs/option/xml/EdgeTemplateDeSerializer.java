/*
 * Converts an edge template realizer to attributes of one XML element and back. Loading picks a
 * realizer class from the shape string and then applies line style, width and line color. It also
 * builds and adds a single edge label from the label attributes. For each absent attribute it
 * either sets a fixed default or leaves the realizer's own value. Storing writes the same
 * attribute names, with colors handled by NodeTemplateDeSerializer's getColor and storeColor and
 * shapes written as the localized names from Lang.
 */
package de.caldenia.gui.tabs.option.xml;

import de.caldenia.gui.realizer.Helper4Realizers;
import de.caldenia.gui.util.EdgeLabelPositions;
import de.caldenia.gui.util.LineStroke;
import de.caldenia.util.Lang;

import java.awt.Color;

import org.calderio.graphml.P.GenericEdgeRealizer;
import org.w3c.dom.Element;
import org.calderio.graphml.P.ArcEdgeRealizer;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.PolyLineEdgeRealizer;
import org.calderio.graphml.P.SplineEdgeRealizer;

public class EdgeTemplateDeSerializer extends CaldeniaOptionItemDeSerializer<EdgeRealizer> {

	@Override
	public EdgeRealizer loadFromXML(Element element) {
		EdgeRealizer realizer;

		String stringShape = element.getAttribute("shape");
		if (stringShape == "") {
			realizer = getRealizerForString("polyline");
		} else {
			realizer = getRealizerForString(stringShape);
		}

		LineType linetype;
		String stringLineStyle = element.getAttribute("lineStyle");
		if (stringLineStyle != "") {
			// The line type is first built at width 5.0. A present width attribute replaces that
			// width a few steps later; without one, 5.0 stays.
			linetype = LineStroke.getLineType(5.0F,
					LineStroke.LineStyle.valueOf(stringLineStyle));

		} else {
			linetype = LineStroke.getLineType(5.0F,
					LineStroke.LineStyle.CONTINUOUS);
		}
		realizer.setLineType(linetype);

		String width = element.getAttribute("width");
		if (width != "") {
			// parseDouble throws NumberFormatException on non-numeric text, and nothing here
			// catches it.
			LineStroke.setLineWidth(realizer, Double.parseDouble(width));
		}

		String edgeColor = element.getAttribute("edgeColor");
		if (edgeColor != "") {
			realizer.setLineColor(NodeTemplateDeSerializer.getColor(element, "edgeColor"));
		}

		// The label gets every setting below before it is added to the realizer at the end of
		// loading.
		EdgeLabel label = new EdgeLabel();

		String labelVisibility = element.getAttribute("labelVisibility");
		if (labelVisibility == "") {
			label.setVisible(true);
		} else {
			// parseBoolean gives true only for "true" in any letter case, so any other stored text
			// hides the label.
			label.setVisible(Boolean.parseBoolean(labelVisibility));
		}

		String labelFontColor = element.getAttribute("labelFontColor");
		if (labelFontColor == "") {
			label.setTextColor(Color.BLACK);
		} else {
			label.setTextColor(NodeTemplateDeSerializer.getColor(element,
					"labelFontColor"));
		}

		String labelFontType = element.getAttribute("labelFontType");
		if (labelFontType == "") {
			label.setFontName("Dialog plain");
		} else {
			label.setFontName(labelFontType);
		}

		String labelFontSize = element.getAttribute("labelFontSize");
		if (labelFontSize == "") {
			label.setFontSize(12);
		} else {
			label.setFontSize(Integer.parseInt(labelFontSize));
		}

		String labelBackgroundColor = element.getAttribute("labelBackgroundColor");
		if (labelBackgroundColor != "") {
			label.setBackgroundColor(NodeTemplateDeSerializer.getColor(element,
					"labelBackgroundColor"));
		}

		String edgeLabelModel = element.getAttribute("edgeLabelModel");
		if (edgeLabelModel == "") {
			// When the model or position attribute is absent, the fixed byte values 2 and 12 are
			// used as the defaults.
			label.setModel((byte) 2);
		} else {
			label.setModel(EdgeLabelPositions.StringToModelMap().get(edgeLabelModel));
		}

		String edgeLabelPosition = element.getAttribute("edgeLabelPosition");
		if (edgeLabelPosition == "") {
			label.setPosition((byte) 12);
		} else {
			label.setPosition(EdgeLabelPositions.StringToPositionMap().get(
					edgeLabelPosition));
		}

		String rotationAngle = element.getAttribute("rotationAngle");
		if (rotationAngle == "") {
			label.setRotationAngle(0);
		} else {
			label.setRotationAngle(Double.parseDouble(rotationAngle));
		}

		realizer.addLabel(label);

		return realizer;

	}

	@Override
	public void storeToXML(Element element, EdgeRealizer edgeTemplate) {
		element.setAttribute("shape", ""
				+ getStringForRealizerInt(Helper4Realizers
						.getRealizerTypeIndex(edgeTemplate)));

		LineType lt = edgeTemplate.getLineType();
		element.setAttribute("lineStyle", "" + LineStroke.guessStyle(lt));
		// The width is rounded to the nearest whole number before storing: 2.6 is written as 3 and
		// 2.4 as 2, so fractional widths are lost on a round trip.
		element.setAttribute("width", "" + Math.round(lt.getLineWidth()));

		// The edge color and label background are written only when present, which matches
		// loading: it sets them only when the attribute exists.
		if (edgeTemplate.getLineColor() != null) {
			NodeTemplateDeSerializer.storeColor(element, "edgeColor",
					edgeTemplate.getLineColor());
		}

		EdgeLabel label = edgeTemplate.getLabel();
		element.setAttribute("labelVisibility", "" + label.isVisible());
		NodeTemplateDeSerializer.storeColor(element, "labelFontColor", label.getTextColor());
		element.setAttribute("labelFontType", "" + label.getFontName());
		element.setAttribute("labelFontSize", "" + label.getFontSize());
		if (label.getBackgroundColor() != null) {
			NodeTemplateDeSerializer.storeColor(element, "labelBackgroundColor",
					label.getBackgroundColor());
		}

		element.setAttribute("edgeLabelModel",
				"" + EdgeLabel.modelToStringMap().get(label.getModel()));
		element.setAttribute("edgeLabelPosition",
				"" + EdgeLabel.positionToStringMap().get(label.getPosition()));
		element.setAttribute("rotationAngle", "" + label.getRotationAngle());
	}

	/**
	 * Matches the shape against localized edge shape names from Lang, and any unmatched string
	 * falls back to a polyline realizer. The chosen realizer is then passed through
	 * Helper4Realizers together with its own type index.
	 */
	public static EdgeRealizer getRealizerForString(String shape) {
		EdgeRealizer realizer;
		if (shape.equals(Lang.getString("property.edgeShape.polyLine"))) {
			realizer = new PolyLineEdgeRealizer();
		} else if (shape.equals(Lang.getString("property.edgeShape.arc"))) {
			realizer = new ArcEdgeRealizer();
		} else if (shape.equals(Lang.getString("property.edgeShape.bezier"))) {
			realizer = new BezierEdgeRealizer();
		} else if (shape.equals(Lang.getString("property.edgeShape.spline"))) {
			realizer = new SplineEdgeRealizer();
		} else if (shape.equals(Lang.getString("property.edgeShape.circle"))) {
			realizer = new GenericEdgeRealizer();
		} else {
			realizer = new PolyLineEdgeRealizer();
		}
		return Helper4Realizers.getRealizerForIndex(
				Helper4Realizers.getRealizerTypeIndex(realizer), realizer);
	}

	/**
	 * Maps realizer type indexes 0 to 4 to the same localized names that getRealizerForString
	 * accepts. For example, index 2 gives the bezier name, which loads back as a
	 * BezierEdgeRealizer. Any other index gives an empty string.
	 */
	public static String getStringForRealizerInt(int i) {
		if (i == 0) {
			return Lang.getString("property.edgeShape.polyLine");
		} else if (i == 1) {
			return Lang.getString("property.edgeShape.arc");
		} else if (i == 2) {
			return Lang.getString("property.edgeShape.bezier");
		} else if (i == 3) {
			return Lang.getString("property.edgeShape.spline");
		} else if (i == 4) {
			return Lang.getString("property.edgeShape.circle");
		} else
			return "";
	}
}
