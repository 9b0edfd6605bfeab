/*
 * Reads and writes poly-line edges as a polyLineEdge element in the caldenia namespace. The base
 * serializer writes inside a nested child named after the base serializer, and Helper4GraphMLIO
 * adds an edgeRealizerData sibling for line width and style. parse looks each child up by local
 * name and feeds it to the base parser and to the line-data reader.
 */
package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaPolyLineEdgeRealizer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.U.PolyLineEdgeRealizerSerializer;

public class CaldeniaPolyLineEdgeRealizerSerializer extends PolyLineEdgeRealizerSerializer {

  @Override
  public String getName() {
    return "polyLineEdge";
  }

  @Override
  public Class<CaldeniaPolyLineEdgeRealizer> getRealizerClass() {
    return CaldeniaPolyLineEdgeRealizer.class;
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
    // writeRealizerData takes the style name from LineStroke.guessStyle on the realizer's line
    // type and writes it in lower case; parseRealizerData upper-cases it again for the enum
    // lookup.
    Helper4GraphMLIO.writeRealizerData(ler, printContext, graphData);
  }

  @Override
  public void parse(EdgeRealizer ler, Node node, ParserContext parserContext) {
    Node realizerNode = Helper4GraphMLIO.findChildElementNode(node, super.getName());
    super.parse(ler, realizerNode, parserContext);
    Node data = Helper4GraphMLIO.findChildElementNode(node, Helper4GraphMLIO.GraphMLEdgeRealizerDataTag);
    Helper4GraphMLIO.parseRealizerData(ler, data, parserContext);
  }
}
