/*
 * Saves a node's visual template as attributes on one element and rebuilds a ShapeNodeRealizer
 * from them: shape, transparency, fill color, size, border line and the settings of a single node
 * label. Colors go through storeColor and getColor, which share an "rgba(r,g,b,a)" text form.
 * Shape, label model and label position are stored as names and turned back into bytes through
 * lookup tables, so loadFromXML can only read names that those tables contain. Reading always
 * builds a new ShapeNodeRealizer.
 */
package de.caldenia.gui.tabs.option.xml;

import de.caldenia.gui.util.LineStroke;
import de.caldenia.gui.util.NodeLabelPositions;
import de.caldenia.visualization.mapping.shape.NodeShapes;

import java.awt.Color;

import org.calderio.graphml.P.LineType;
import org.w3c.dom.Element;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * Helper class to store and restore node templates to and from convenient xml.
 * 
 */
public class NodeTemplateDeSerializer extends CaldeniaOptionItemDeSerializer<NodeRealizer> {

  /**
   * Each attribute is read on its own; a number that fails to parse throws NumberFormatException
   * out of this method, so no partly built realizer is returned.
   */
  @Override
  public NodeRealizer loadFromXML(final Element e) {
    final ShapeNodeRealizer temp = new ShapeNodeRealizer();

    // shape, (default ellipse)
    String storedProperty = e.getAttribute("shape");
    if (storedProperty == "") {
      temp.setShapeType(NodeShapes.StringToByte.get("ellipse").byteValue());
    } else {
      temp.setShapeType(NodeShapes.StringToByte.get(storedProperty).byteValue());
    }

    // tranparency boolean, (default false)
    storedProperty = e.getAttribute("transparency");
    if (storedProperty == "") {
      temp.setTransparent(false);
    } else {
      temp.setTransparent(Boolean.parseBoolean(storedProperty));
    }

    // fillcolor Color, (default 128, 128, 128)
    Color storedColor;
    storedProperty = e.getAttribute("fillColor");
    if (storedProperty == "") {
      storedColor = new Color(128, 128, 128);
    } else {
      // Parses the "rgba(r,g,b,a)" form written by storeColor.
      storedColor = getColor(e, "fillColor");
    }
    temp.setFillColor(storedColor);

    // nodeHeight double, (default 30)
    storedProperty = e.getAttribute("nodeHeight");
    if (storedProperty == "") {
      temp.setHeight(30);
    } else {
      temp.setHeight(Double.parseDouble(storedProperty));
    }

    // nodeWidth double, (default 30)
    storedProperty = e.getAttribute("nodeWidth");
    if (storedProperty == "") {
      temp.setWidth(30);
    } else {
      temp.setWidth(Double.parseDouble(storedProperty));
    }

    // node border color, only set if stored
    storedProperty = e.getAttribute("nodeborderColor");
    if (storedProperty != "") {
      storedColor = getColor(e, "nodeborderColor");
      temp.setLineColor(storedColor);
    }

    // border line type, (default width 1, style 0)
    storedProperty = e.getAttribute("nodeBorderStyle");
    byte borderStyle = 0;
    if (storedProperty != "") {
      // The stored value has the form "style,lineType", as written by storeToXML, and only the
      // part after the comma is parsed; for example, a value ending in ",2" gives style 2. Text
      // without a comma is parsed whole, because indexOf returns -1 and the substring then starts
      // at 0.
      storedProperty = storedProperty.substring(storedProperty.indexOf(",") + 1);
      borderStyle = Byte.parseByte(storedProperty);
    }

    storedProperty = e.getAttribute("nodeBorderWidth");
    int nodeBorderWidth = 1;
    if (storedProperty != "") {
      nodeBorderWidth = Integer.parseInt(storedProperty);
    }
    // The border width and style are combined into a single LineType.
    temp.setLineType(LineType.getLineType(nodeBorderWidth, borderStyle));

    // nodelabel
    final NodeLabel label = new NodeLabel();

    storedProperty = e.getAttribute("labelVisibility");
    if (storedProperty == "") {
      label.setVisible(true);
    } else {
      label.setVisible(Boolean.parseBoolean(storedProperty));
    }

    Color fontColor;
    storedProperty = e.getAttribute("labelFontColor");
    if (storedProperty == "") {
      fontColor = Color.BLACK;
    } else {
      fontColor = getColor(e, "labelFontColor");
    }
    label.setTextColor(fontColor);

    storedProperty = e.getAttribute("labelFontType");
    if (storedProperty == "") {
      label.setFontName("Dialog plain");
    } else {
      label.setFontName(storedProperty);
    }

    storedProperty = e.getAttribute("labelFontSize");
    if (storedProperty == "") {
      label.setFontSize(12);
    } else {
      label.setFontSize(Integer.parseInt(storedProperty));
    }

    storedProperty = e.getAttribute("labelBackgroundColor");
    Color backgroundColor;
    if (storedProperty != "") {
      backgroundColor = getColor(e, "labelBackgroundColor");
      label.setBackgroundColor(backgroundColor);
    }

    storedProperty = e.getAttribute("nodeLabelModel");
    if (storedProperty == "") {
      label.setModel((byte) 1);
    } else {
      // The stored model name is turned back into its byte code, so it must be a key of this map.
      final byte model = NodeLabelPositions.StringToModelMap().get(storedProperty);
      label.setModel(model);
    }

    storedProperty = e.getAttribute("nodeLabelPosition");
    if (storedProperty == "") {
      label.setPosition((byte) 100);
    } else {
      final byte position =
          NodeLabelPositions.StringToPositionMap().get(storedProperty);
      label.setPosition(position);
    }

    storedProperty = e.getAttribute("rotationAngle");
    if (storedProperty == "") {
      label.setRotationAngle(0.0);
    } else {
      label.setRotationAngle(Double.parseDouble(storedProperty));
    }

    // The label is attached only after all of its fields are set.
    temp.setLabel(label);

    return temp;
  }



  /**
   * The layout must be a ShapeNodeRealizer; any other NodeRealizer throws ClassCastException at
   * the cast below.
   */
  @Override
  public void storeToXML(final Element e, final NodeRealizer layout) {
    final ShapeNodeRealizer template = (ShapeNodeRealizer) layout;

    e.setAttribute("shape", "" + NodeShapes.ByteToString.get(template.getShapeType()));

    if (layout.isTransparent()) {
      e.setAttribute("transparency", "true");
    } else {
      e.setAttribute("transparency", "false");
      // Fill color is written only for opaque nodes, so a transparent template stores no
      // fillColor.
      storeColor(e, "fillColor", layout.getFillColor());
    }
    e.setAttribute("nodeHeight", "" + layout.getHeight());
    e.setAttribute("nodeWidth", "" + layout.getWidth());

    if (layout.getLineColor() != null) {
      storeColor(e, "nodeborderColor", layout.getLineColor());
    }
    final LineType l = layout.getLineType();
    // The width is rounded to a whole number, because loadFromXML reads it with Integer.parseInt;
    // for example, 1.5 is stored as 2, whereas "1.5" would fail to parse.
    e.setAttribute("nodeBorderWidth", "" + Math.round(l.getLineWidth()));
    // Two comma-separated parts are written, but loadFromXML reads back only the second one, the
    // default line type.
    e.setAttribute("nodeBorderStyle", "" + LineStroke.guessStyle(l) + "," + l.getDefaultLineType());

    final NodeLabel label = layout.getLabel();
    e.setAttribute("labelVisibility", "" + label.isVisible());

    // The text color is always written, so a label with a null text color throws inside
    // storeColor.
    storeColor(e, "labelFontColor", label.getTextColor());

    e.setAttribute("labelFontType", label.getFontName());
    e.setAttribute("labelFontSize", "" + label.getFontSize());

    if (label.getBackgroundColor() != null) {
      storeColor(e, "labelBackgroundColor", label.getBackgroundColor());
    }


    // Model and position bytes are stored as names through NodeLabel's maps, and loadFromXML
    // reverses them through NodeLabelPositions, so the two sets of maps must agree.
    e.setAttribute("nodeLabelModel", "" + NodeLabel.modelToStringMap().get(label.getModel()));
    e.setAttribute("nodeLabelPosition",
        "" + NodeLabel.positionToStringMap().get(label.getPosition()));
    e.setAttribute("rotationAngle", "" + label.getRotationAngle());

  }


  /**
   * The alpha channel is always included; for example, opaque red is written as
   * "rgba(255,0,0,255)".
   */
  public static void storeColor(final Element e, final String colorName, final Color color) {
    e.setAttribute(colorName,
        "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
            + color.getAlpha() + ")");
  }


  public static Color getColor(final Element e, final String colorName) {
    final String variable = e.getAttribute(colorName);
    // filter the values out of a string like "rgba(1,2,3,4)"
    if (variable != "") {
      // The first five characters and the last character are dropped, so "rgba(10,20,30,255)"
      // becomes "10,20,30,255" and then Color(10,20,30,255). Text in any other form throws an
      // exception from substring, parseInt or the array index.
      final String color = variable.substring(5, variable.length() - 1);
      final String[] rgba = color.split(",");
      final int r = Integer.parseInt(rgba[0]);
      final int g = Integer.parseInt(rgba[1]);
      final int b = Integer.parseInt(rgba[2]);
      final int a = Integer.parseInt(rgba[3]);
      return new Color(r, g, b, a);
    }
    return null;
  }



}
