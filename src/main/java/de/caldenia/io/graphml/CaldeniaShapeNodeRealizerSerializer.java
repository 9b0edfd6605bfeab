/*
 * Reads and writes shape nodes as a shapeNode element in the caldenia namespace. Its only content
 * is a child element, named after the base serializer, that holds the base serializer's output.
 * parse descends into that child and delegates.
 */
package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaShapeNodeRealizer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Node;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.U.ShapeNodeRealizerSerializer;

/**
 * The base shape-node output is written inside a yworks-namespace child of the caldenia shapeNode
 * element. There is no extra caldenia data.
 */
public class CaldeniaShapeNodeRealizerSerializer extends ShapeNodeRealizerSerializer {

  @Override
  public String getName() {
    return "shapeNode";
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
    // Matches only when both the caldenia namespace URI and the local name shapeNode agree.
    return node.getNamespaceURI().equals(getNamespaceURI()) && node.getLocalName().equals(getName());
  }

  @Override
  public Class<CaldeniaShapeNodeRealizer> getRealizerClass() {
    return CaldeniaShapeNodeRealizer.class;
  }

  @Override
  public void write(NodeRealizer layout, XmlWriter ctx, GraphMLWriteContext graphData) {
    ctx.writeStartElement(super.getName(), "http://www.yworks.com/xml/graphml");
    super.write(layout, ctx, graphData);
    ctx.writeEndElement();
  }

  @Override
  public void parse(NodeRealizer layout, Node node, ParserContext parserContext) {
    // Reassigning node means the base parser sees the inner child, or the shapeNode element itself
    // if findChildElementNode finds no child with the base name.
    node = Helper4GraphMLIO.findChildElementNode(node, super.getName());
    super.parse(layout, node, parserContext);
  }
}
