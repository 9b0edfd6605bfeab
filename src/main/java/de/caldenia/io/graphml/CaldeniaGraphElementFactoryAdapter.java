/*
 * Decorates a GraphFactory used while reading GraphML so that each edge it creates has its
 * directed flag stored in the Network. Every creation call goes unchanged to the wrapped factory.
 * Only createEdge adds a step afterwards, recording the directed argument the parser supplied.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.io.GraphFactory;
import org.calderio.graphml.io.ParserContext;

/**
 * 
 * Wraps a graph element factory and records the directedness of each created edge in the network.
 * 
 */
public class CaldeniaGraphElementFactoryAdapter implements GraphFactory {

  /**
   * Receives the directedness of each edge built through createEdge.
   */
  private Network network;

  private GraphFactory inner;

  public CaldeniaGraphElementFactoryAdapter(Network network, GraphFactory inner) {
    this.network = network;
    this.inner = inner;
  }

  @Override
  public Object createEdge(ParserContext parserContext, String id, Object source, Object target, Object sourcePort, Object targetPort,
      boolean directed) {
    // The inner factory must return an org.calderio.graphml.h.Edge here, since the result is cast
    // to Edge before being recorded; any other object type throws ClassCastException.
    Object eo = inner.createEdge(parserContext, id, source, target, sourcePort, targetPort, directed);
    network.setDirected((Edge) eo, directed);
    return eo;
  }

  @Override
  public Object createEndPoint(ParserContext parserContext, String id, Object portGroup, Object targetPort, int id2) {
    return inner.createEndPoint(parserContext, id, portGroup, targetPort, id2);
  }

  @Override
  public Object createGraph(ParserContext parserContext, String id, int numberOfEdges) {
    return inner.createGraph(parserContext, id, numberOfEdges);
  }

  @Override
  public Object createGraphML(ParserContext parserContext) {
    return inner.createGraphML(parserContext);
  }

  @Override
  public Object createHyperEdge(ParserContext parserContext, String id) {
    return inner.createHyperEdge(parserContext, id);
  }

  @Override
  public Object createNode(ParserContext parserContext, String id) {
    return inner.createNode(parserContext, id);
  }

  @Override
  public Object createPort(ParserContext parserContext, Object nodeObject, String id) {
    return inner.createPort(parserContext, nodeObject, id);
  }

}
