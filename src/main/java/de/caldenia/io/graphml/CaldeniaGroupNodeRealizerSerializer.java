/*
 * Reads and writes group nodes as a groupNode element in the caldenia namespace. When the shape
 * type is 11, write emits a polygon element with the point string, then an autoResize element with
 * the auto-bounds flag, then a child with the base group-node output. parse reads these children
 * back by local name: auto-bounds first, then the base realizer data, then the polygon points.
 */
package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaGroupNodeRealizer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.U.GroupNodeRealizerSerializer;

/**
 * Realizer serializer for the CaldeniaGroupNodeRealizer.
 * 
 * 
 */

public class CaldeniaGroupNodeRealizerSerializer extends GroupNodeRealizerSerializer {
  /**
   * Element and attribute names shared by write and parse; changing one changes the file format.
   */
  public static final String POLYGON = "polygon";
  public static final String POINTS = "points";
  public static final String AUTORESIZE = "autoResize";
  public static final String AUTORESIZEENABLED = "autoResizeEnabled";
  public static final String GROUPNODE = "groupNode";

  @Override
  public String getName() {
    return GROUPNODE;
  }

  @Override
  public String getNamespaceURI() {
    return Helper4GraphMLIO.CALDENIA_NS_URI;
  }

  @Override
  public String getNamespacePrefix() {
    return Helper4GraphMLIO.CALDENIA_NS;
  }

  @Override
  public boolean canHandle(Node node, ParserContext parserContext) {
    return node.getNamespaceURI().equals(getNamespaceURI()) && node.getLocalName().equals(getName());
  }

  @Override
  public Class<CaldeniaGroupNodeRealizer> getRealizerClass() {
    return CaldeniaGroupNodeRealizer.class;
  }

  @Override
  public void write(NodeRealizer layout, XmlWriter ctx, GraphMLWriteContext graphData) {
    // The cast requires every realizer passed here to be a CaldeniaGroupNodeRealizer, matching
    // getRealizerClass.
    CaldeniaGroupNodeRealizer realizer = (CaldeniaGroupNodeRealizer) layout;

    // shape type 11: polygon
    if (realizer.getShapeType() == 11) {
      ctx.writeStartElement(POLYGON, Helper4GraphMLIO.CALDENIA_NS_URI);

      ctx.writeAttribute(POINTS, realizer.getPolygonString());

      ctx.writeEndElement();
    }
    ctx.writeStartElement(AUTORESIZE, Helper4GraphMLIO.CALDENIA_NS_URI);

    ctx.writeAttribute(AUTORESIZEENABLED, realizer.isAutoBoundsEnabled());

    ctx.writeEndElement();

    ctx.writeStartElement(super.getName(), "http://www.yworks.com/xml/graphml");

    super.write(layout, ctx, graphData);

    ctx.writeEndElement();
  }

  @Override
  public void parse(NodeRealizer layout, Node node, ParserContext parserContext) {
    CaldeniaGroupNodeRealizer realizer = (CaldeniaGroupNodeRealizer) layout;
    Node data = Helper4GraphMLIO.findChildElementNode(node, AUTORESIZE);
    Element elemKrams = (Element) data;

    // DOM getAttribute returns an empty string for a missing attribute, so the else branch covers
    // both an absent and an empty autoResizeEnabled.
    String enabled = elemKrams.getAttribute(AUTORESIZEENABLED);

    boolean polygon = false;
    if (enabled != null && !enabled.isEmpty()) {
      realizer.setAutoBoundsEnabled(Boolean.parseBoolean(enabled));
      // The same parsed flag is kept and later passed as the second argument of setPolygon.
      polygon = Boolean.parseBoolean(enabled);
    } else {
      realizer.setAutoBoundsEnabled(false);
    }

    Node data2 = Helper4GraphMLIO.findChildElementNode(node, super.getName());
    super.parse(layout, data2, parserContext);

    Node data3 = Helper4GraphMLIO.findChildElementNode(node, "polygon");
    Element elemKrams2 = (Element) data3;

    // Without a polygon child, findChildElementNode returns node itself, so points is read from
    // the groupNode element; an empty result sets no polygon.
    String points = elemKrams2.getAttribute("points");
    if (points != null && !points.isEmpty()) {
      realizer.setPolygon(points, polygon);
    }
  }
}
