package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaArcEdgeRealizer;

import org.calderio.graphml.P.O;
import org.calderio.graphml.U.d;
import org.calderio.graphml.io.ParserContext;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.w3c.dom.Node;

/**
 * Wraps the base arc-edge output in its own child element, and follows it with the caldenia
 * edgeRealizerData element that carries line width and style.
 */
public class CaldeniaArcEdgeRealizerSerializer extends d{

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
      return node.getNamespaceURI().equals(getNamespaceURI()) && node.getLocalName().equals(getName());
  }

  @Override
  public void write(O ler, p printContext, g graphData) {
      // The base output is placed in a child named after the base serializer, which is where parse
      // looks for it.
      printContext.b(super.getName(), "http://www.yworks.com/xml/graphml");
      super.write(ler, printContext, graphData);
      printContext.d();
      Helper4GraphMLIO.writeRealizerData(ler, printContext, graphData);
  }

  @Override
  public void parse(O ler, Node node, ParserContext parserContext) {
      // If either child is missing, findChildElementNode returns node itself, and that outer
      // element is parsed instead.
      Node realizerNode = Helper4GraphMLIO.findChildElementNode(node, super.getName());
      super.parse(ler, realizerNode, parserContext);
      Node data = Helper4GraphMLIO.findChildElementNode(node, Helper4GraphMLIO.GraphMLEdgeRealizerDataTag);
      Helper4GraphMLIO.parseRealizerData(ler, data, parserContext);
  }
}
