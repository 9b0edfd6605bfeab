package de.caldenia.io.graphml;

import de.caldenia.gui.realizer.CaldeniaBezierEdgeRealizer;

import org.calderio.graphml.P.O;
import org.calderio.graphml.U.f;
import org.calderio.graphml.io.ParserContext;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.w3c.dom.Node;

/**
 * Same layout as the other edge serializers: the base bezier output sits in a yworks-namespace
 * child, followed by edgeRealizerData.
 */
public class CaldeniaBezierEdgeRealizerSerializer extends f {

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
  public void write(O ler, p printContext, g graphData) {
    // Closing this element before writeRealizerData makes edgeRealizerData a sibling of the base
    // output, which is what parse expects.
    printContext.b(super.getName(), "http://www.yworks.com/xml/graphml");
    super.write(ler, printContext, graphData);
    printContext.d();
    Helper4GraphMLIO.writeRealizerData(ler, printContext, graphData);
  }

  @Override
  public void parse(O ler, Node node, ParserContext parserContext) {
    // If the child is absent, the outer node is returned and handed to the base parse.
    Node realizerNode = Helper4GraphMLIO.findChildElementNode(node, super.getName());
    super.parse(ler, realizerNode, parserContext);
    Node data = Helper4GraphMLIO.findChildElementNode(node, Helper4GraphMLIO.GraphMLEdgeRealizerDataTag);
    Helper4GraphMLIO.parseRealizerData(ler, data, parserContext);
  }
}
