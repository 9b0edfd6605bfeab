package de.caldenia.analysis.clustering;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

/**
 * A directed copy of one connected component of an undirected, weighted graph, used for the
 * flow computations of the Gomory-Hu tree ({@link LSCGomoryHuTree}). Each undirected edge is
 * copied as two opposite edges of the same weight, so that every node has equal in- and
 * out-weight (the graph is Eulerian) and a flow may use an edge in either direction.
 */
public class LSCEulerGraph extends V {

  /** the graph this component is copied from */
  private final V originalGraph;

  /** maps every node of this graph to its node in the original graph */
  private final s originalNodes = createNodeMap();

  /** maps nodes of the original graph to their copies, filled by createCorrespondingNode */
  private final s correspondingNodes;

  /** the (integer) weight, used as capacity, of every edge */
  public final g weights = createEdgeMap();

  /** the nodes of this graph, set by {@link #initialize()} */
  public p[] nodeArray;

  /**
   * @param graph the graph whose component is copied
   */
  public LSCEulerGraph(V graph) {
    originalGraph = graph;
    correspondingNodes = graph.createNodeMap();
  }

  /**
   * Adds a copy of a node of the original graph.
   * 
   * @return the copy
   */
  public p createCorrespondingNode(p origNode) {
    p newNode = createNode();
    originalNodes.set(newNode, origNode);
    correspondingNodes.set(origNode, newNode);
    return newNode;
  }

  /**
   * Adds the two opposite edges for an undirected edge between two nodes of the original graph,
   * both of which must have been copied before.
   */
  public void createCorrespondingEdge(p origSource, p origTarget, int weight) {
    p source = (p) correspondingNodes.get(origSource);
    p target = (p) correspondingNodes.get(origTarget);
    weights.setInt(createEdge(source, target), weight);
    weights.setInt(createEdge(target, source), weight);
  }

  /**
   * To be called once all nodes and edges are in place.
   */
  public void initialize() {
    nodeArray = getNodeArray();
    originalGraph.disposeNodeMap(correspondingNodes);
  }

  /**
   * @return the node of the original graph that n is a copy of
   */
  public p getOriginalNode(p n) {
    return (p) originalNodes.get(n);
  }
}
