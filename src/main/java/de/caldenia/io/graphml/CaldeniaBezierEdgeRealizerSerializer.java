/*
 * Serializes Bezier edges as a bezierEdge element in the caldenia namespace. The element wraps a
 * child with the base Bezier output, followed by an edgeRealizerData element for line width and
 * style. Parsing looks each child up by local name and passes it to the base parser and to
 * Helper4GraphMLIO.parseRealizerData.
 */
package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaBezierEdgeRealizer;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.U.BezierEdgeRealizerSerializer;

public class CaldeniaBezierEdgeRealizerSerializer extends BezierEdgeRealizerSerializer {

  @Override
  public String getName() {
    return "bezierEdge";
  }

  @Override
  public Class<CaldeniaBezierEdgeRealizer> getRealizerClass() {
    return CaldeniaBezierEdgeRealizer.class;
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
    // Closing the wrapper before writing realizer data keeps edgeRealizerData a direct child of
    // bezierEdge, and direct children are the only place parse searches.
    printContext.writeEndElement();
    Helper4GraphMLIO.writeRealizerData(ler, printContext, graphData);
  }

  @Override
  public void parse(EdgeRealizer ler, Node node, ParserContext parserContext) {
    Node realizerNode = Helper4GraphMLIO.findChildElementNode(node, super.getName());
    super.parse(ler, realizerNode, parserContext);
    Node data = Helper4GraphMLIO.findChildElementNode(node, Helper4GraphMLIO.GraphMLEdgeRealizerDataTag);
    // parseRealizerData applies only the first line child it finds; a missing width or style
    // attribute leaves that setting unchanged.
    Helper4GraphMLIO.parseRealizerData(ler, data, parserContext);
  }
}
