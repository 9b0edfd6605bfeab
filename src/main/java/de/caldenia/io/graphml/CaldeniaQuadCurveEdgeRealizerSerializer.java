/*
 * Reads and writes quadratic-curve edges as a quadCurve element in the caldenia namespace. write
 * places the base serializer's output in a child named after the base serializer and then appends
 * edgeRealizerData with line width and style. parse pulls both children back out by local name,
 * base data first and line data second.
 */
package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaQuadCurveEdgeRealizer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.U.QuadCurveEdgeRealizerSerializer;

public class CaldeniaQuadCurveEdgeRealizerSerializer extends QuadCurveEdgeRealizerSerializer {

  @Override
  public String getName() {
      return "quadCurve";
  }

  @Override
  public Class<CaldeniaQuadCurveEdgeRealizer> getRealizerClass() {
      return CaldeniaQuadCurveEdgeRealizer.class;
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
  public void write(EdgeRealizer ler, XmlWriter printContext, GraphMLWriteContext graphData) {
      printContext.writeStartElement(super.getName(), "http://www.yworks.com/xml/graphml");
      super.write(ler, printContext, graphData);
      printContext.writeEndElement();
      Helper4GraphMLIO.writeRealizerData(ler, printContext, graphData);
  }

  @Override
  public void parse(EdgeRealizer ler, Node node, ParserContext parserContext) {
      Node realizerNode = Helper4GraphMLIO.findChildElementNode(node, super.getName());
      // If the base child is missing, realizerNode is the quadCurve element itself, because
      // findChildElementNode falls back to its argument.
      super.parse(ler, realizerNode, parserContext);
      // Only direct children are searched. When edgeRealizerData is absent, data is the quadCurve
      // element too, and parseRealizerData then scans that element's direct children for a line
      // element.
      Node data = Helper4GraphMLIO.findChildElementNode(node, Helper4GraphMLIO.GraphMLEdgeRealizerDataTag);
      Helper4GraphMLIO.parseRealizerData(ler, data, parserContext);
  }

}
