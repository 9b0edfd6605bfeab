/*
 * Reads and writes arc edges as an arcEdge element in the caldenia namespace. write nests the base
 * serializer's output in a child element named after the base serializer, then appends the
 * edgeRealizerData element. parse finds both children by local name, so their order inside arcEdge
 * does not matter.
 */
package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaArcEdgeRealizer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.U.ArcEdgeRealizerSerializer;

/**
 * Wraps the base arc-edge output in its own child element, and follows it with the caldenia
 * edgeRealizerData element that carries line width and style.
 */
public class CaldeniaArcEdgeRealizerSerializer extends ArcEdgeRealizerSerializer{

  @Override
  public String getName() {
      return "arcEdge";
  }

  @Override
  public Class<CaldeniaArcEdgeRealizer> getRealizerClass() {
      return CaldeniaArcEdgeRealizer.class;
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
      // Matches only when both the caldenia namespace URI and the local name arcEdge agree.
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
      // When no child carries the base name, findChildElementNode returns node itself, so the base
      // parser reads the outer element instead.
      Node realizerNode = Helper4GraphMLIO.findChildElementNode(node, super.getName());
      super.parse(ler, realizerNode, parserContext);
      Node data = Helper4GraphMLIO.findChildElementNode(node, Helper4GraphMLIO.GraphMLEdgeRealizerDataTag);
      Helper4GraphMLIO.parseRealizerData(ler, data, parserContext);
  }
}
