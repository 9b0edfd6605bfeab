/*
 * To build a copy, call createCorrespondingNode for every node of the component, then
 * createCorrespondingEdge for every undirected edge, then initialize once. Copies are tracked in
 * two maps: one on this graph pointing back to the original, and one on the original graph
 * pointing forward to the copy. The forward map only serves edge creation and is released by
 * initialize.
 */
package de.caldenia.analysis.clustering;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * A directed copy of one connected component of an undirected, weighted graph, used for the
 * flow computations of the Gomory-Hu tree ({@link LSCGomoryHuTree}). Each undirected edge is
 * copied as two opposite edges of the same weight, so that every node has equal in- and
 * out-weight (the graph is Eulerian) and a flow may use an edge in either direction.
 */
public class LSCEulerGraph extends Graph2D {

  /** the graph this component is copied from */
  private final Graph2D originalGraph;

  /** maps every node of this graph to its node in the original graph */
  private final NodeMap originalNodes = createNodeMap();

  /** maps nodes of the original graph to their copies, filled by createCorrespondingNode */
  private final NodeMap correspondingNodes;

  /** the (integer) weight, used as capacity, of every edge */
  public final EdgeMap weights = createEdgeMap();

  /** the nodes of this graph, set by {@link #initialize()} */
  public Node[] nodeArray;

  /**
   * @param graph the graph whose component is copied
   */
  public LSCEulerGraph(Graph2D graph) {
    originalGraph = graph;
    // This map lives on the original graph, so that graph must release it, as initialize does.
    correspondingNodes = graph.createNodeMap();
  }

  /**
   * Adds a copy of a node of the original graph.
   * 
   * @return the copy
   */
  public Node createCorrespondingNode(Node origNode) {
    Node newNode = createNode();
    originalNodes.set(newNode, origNode);
    correspondingNodes.set(origNode, newNode);
    return newNode;
  }

  /**
   * Adds the two opposite edges for an undirected edge between two nodes of the original graph,
   * both of which must have been copied before.
   */
  public void createCorrespondingEdge(Node origSource, Node origTarget, int weight) {
    Node source = (Node) correspondingNodes.get(origSource);
    Node target = (Node) correspondingNodes.get(origTarget);
    // Both directions get the same weight, so an edge of weight w adds w to both the in-weight and
    // the out-weight of each end.
    weights.setInt(createEdge(source, target), weight);
    weights.setInt(createEdge(target, source), weight);
  }

  /**
   * To be called once all nodes and edges are in place.
   */
  public void initialize() {
    // The array is a snapshot: nodes created later are not in it.
    nodeArray = getNodeArray();
    // After this, createCorrespondingEdge can no longer look up copies, so all edges must be added
    // before this call.
    originalGraph.disposeNodeMap(correspondingNodes);
  }

  /**
   * @return the node of the original graph that n is a copy of
   */
  public Node getOriginalNode(Node n) {
    return (Node) originalNodes.get(n);
  }
}
