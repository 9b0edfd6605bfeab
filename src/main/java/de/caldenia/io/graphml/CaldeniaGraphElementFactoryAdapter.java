package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.b.a;
import org.calderio.graphml.io.b;
import org.calderio.graphml.h.d;

/**
 * 
 * Wraps a graph element factory and records the directedness of each created edge in the network.
 * 
 */
public class CaldeniaGraphElementFactoryAdapter implements a {

  private Network network;

  private a inner;

  public CaldeniaGraphElementFactoryAdapter(Network network, a inner) {
    this.network = network;
    this.inner = inner;
  }

  @Override
  public Object createEdge(b parserContext, String id, Object source, Object target, Object sourcePort, Object targetPort,
      boolean directed) {
    // The inner factory creates the edge first. Its result is cast to d, so it must be of that
    // type. The file's directed flag is then stored on the network for that edge.
    Object eo = inner.createEdge(parserContext, id, source, target, sourcePort, targetPort, directed);
    network.setDirected((d) eo, directed);
    return eo;
  }

  /**
   * All other element creation is passed to the inner factory unchanged.
   */
  @Override
  public Object createEndPoint(b parserContext, String id, Object portGroup, Object targetPort, int id2) {
    return inner.createEndPoint(parserContext, id, portGroup, targetPort, id2);
  }

  @Override
  public Object createGraph(b parserContext, String id, int numberOfEdges) {
    return inner.createGraph(parserContext, id, numberOfEdges);
  }

  @Override
  public Object createGraphML(b parserContext) {
    return inner.createGraphML(parserContext);
  }

  @Override
  public Object createHyperEdge(b parserContext, String id) {
    return inner.createHyperEdge(parserContext, id);
  }

  @Override
  public Object createNode(b parserContext, String id) {
    return inner.createNode(parserContext, id);
  }

  @Override
  public Object createPort(b parserContext, Object nodeObject, String id) {
    return inner.createPort(parserContext, nodeObject, id);
  }

}
