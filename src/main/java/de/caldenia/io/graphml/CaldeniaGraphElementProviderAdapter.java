/*
 * Decorates a GraphElementAccess used while writing GraphML so that edge directedness comes from
 * the Network rather than from the wrapped provider. The constructor counts the directed edges of
 * the network's graph once and fixes the document-wide default. Per-edge answers are looked up
 * live in isDirected, and every other query passes straight through to the wrapped provider.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import java.util.Iterator;

import org.calderio.graphml.e.GraphElementAccess;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;

/**
 * 
 * Wraps a graph element provider and answers edge directedness from the network.
 * The default direction is directed if at least half of the edges are directed.
 * 
 */
public class CaldeniaGraphElementProviderAdapter implements GraphElementAccess {

  private final Network network;

  private final GraphElementAccess inner;

  /**
   * Computed once at construction, so edges added or re-flagged later do not change it.
   */
  private final boolean defaultDirected;

  public CaldeniaGraphElementProviderAdapter(Network network, GraphElementAccess inner) {
    this.network = network;
    this.inner = inner;

    int directedEdges = 0;
    Graph gr2d = network.getGraph2D();
    for (EdgeCursor ec = gr2d.edges(); ec.ok(); ec.next()) {
      if (network.isDirected(ec.edge())) {
        directedEdges++;
      }
    }
    // An empty graph defaults to undirected. Otherwise, doubling the count avoids integer
    // division. With 3 of 5 edges directed, 6 >= 5 is true; with 2 of 5, 4 >= 5 is false; with 2
    // of 4, 4 >= 4 is true, so a tie counts as directed.
    defaultDirected = gr2d.edgeCount() == 0 ? false : directedEdges * 2 >= gr2d.edgeCount();
  }

  @Override
  public int getEdgeCount() {
    return inner.getEdgeCount();
  }

  @Override
  public Iterator<?> getEdgeObjects() {
    return inner.getEdgeObjects();
  }

  @Override
  public Iterator<?> getEndpointObjects(Object edgeObject) {
    return inner.getEndpointObjects(edgeObject);
  }

  @Override
  public Object getGraphObject() {
    return inner.getGraphObject();
  }

  @Override
  public int getHyperEdgeCount() {
    return inner.getHyperEdgeCount();
  }

  @Override
  public Iterator<?> getHyperEdgeObjects() {
    return inner.getHyperEdgeObjects();
  }

  @Override
  public int getNodeCount() {
    return inner.getNodeCount();
  }

  @Override
  public Iterator<?> getNodeObjects() {
    return inner.getNodeObjects();
  }

  @Override
  public GraphElementAccess getNodeSubgraph(Object n) {
    return inner.getNodeSubgraph(n);
  }

  @Override
  public Iterator<?> getPortObjects(Object nodeObject) {
    return inner.getPortObjects(nodeObject);
  }

  @Override
  public Object getSourceNode(Object portObject) {
    return inner.getSourceNode(portObject);
  }

  @Override
  public Object getSourcePort(Object endPointObject) {
    return inner.getSourcePort(endPointObject);
  }

  @Override
  public Object getTargetNode(Object portObject) {
    return inner.getTargetNode(portObject);
  }

  @Override
  public Object getTargetPort(Object endPointObject) {
    return inner.getTargetPort(endPointObject);
  }

  @Override
  public boolean isDefaultDirected() {
    return defaultDirected;
  }

  @Override
  public boolean isDirected(Object edgeObject) {
    // Edge objects handed out by the wrapped provider must be Edge instances for this cast.
    return network.isDirected((Edge) edgeObject);
  }

}
