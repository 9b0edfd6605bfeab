package de.caldenia.util;

import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * This class copies a networks graph structure and provides access to this underlying undirected graph.
 * All edges between the same pair of nodes, regardless of their direction, are represented
 * by a single edge of the copy, which remembers the original edges it stands for.
 *
 */
public class UnderlyingUndirectedGraph extends GraphCopy {
  
  protected Map<Edge, List<Edge>> mapModifiedToOriginalEdges;

  /**
   * @param network the originNetwork
   */
  public UnderlyingUndirectedGraph(Network network) {
    super(network.getGraph2D());
    init();
  }

  /**
   * Creates one edge for each pair of adjacent nodes and remembers the original
   * edgelist.
   */
  @Override
  protected void initEdges() {
    mapModifiedToOriginalEdges = new HashMap<>();
    // Marks original edges already assigned. An edge can be reached again from its other end node
    // and must join a copy edge only once.
    EdgeMap processed = origGraph.createEdgeMap();
    Edge orig, copy;
    EdgeCursor ec;
    Node origNode, copyNode, otherNodeOfOrig, otherNodeOfCopy;
    // For the current node, maps each neighbour in the copy to the copy edge joining them. It is
    // cleared for each node; edges to earlier nodes are already marked, so no pair gets two copy
    // edges.
    Map<Node, Edge> processedNodesOfCopy = new HashMap<>();
    for (NodeCursor nc = origGraph.nodes(); nc.ok(); nc.next()) {
      origNode = nc.node();
      copyNode = mapOriginalToModifiedNode.get(origNode);
      processedNodesOfCopy.clear();
      for (ec = origNode.edges(); ec.ok(); ec.next()) {
        orig = ec.edge();
        // An entry that was never set reads as null.
        if (processed.get(orig) == null) {
          processed.setBool(orig, true);
          
          otherNodeOfOrig = orig.opposite(origNode);
          otherNodeOfCopy = mapOriginalToModifiedNode.get(otherNodeOfOrig);
          if (!processedNodesOfCopy.containsKey(otherNodeOfCopy)) {
            copy = copyGraph.createEdge(copyNode, otherNodeOfCopy);
            processedNodesOfCopy.put(otherNodeOfCopy, copy);
            mapModifiedToOriginalEdges.put(copy, new LinkedList<Edge>());
          }
          
          //match this edge with the copy edge created for its node pair
          copy = processedNodesOfCopy.get(otherNodeOfCopy);
          List<Edge> list = mapModifiedToOriginalEdges.get(copy);
          list.add(orig);
          mapModifiedToOriginalEdges.put(copy, list);
          mapOriginalToModifiedEdge.put(orig, copy);
        }
      }
    }
    origGraph.disposeEdgeMap(processed);
  }
  
  
  /**
   * Sums the weights of all originals behind each copy edge: edges a→b weighing 2 and b→a weighing
   * 3 give 5. The result map belongs to the copy graph.
   */
  public EdgeMap getAccumulatedEdgeWeight(DataMap orginalWeights){
    EdgeMap result = getGraphCopy().createEdgeMap();
    for (EdgeCursor ec = getGraphCopy().edges(); ec.ok(); ec.next()){
      double val= 0;
      for (Edge edge : getOriginalList(ec.edge()))
        val += orginalWeights.getDouble(edge);
      result.setDouble(ec.edge(), val);
    }
    return result;
  }
  
  /**
   * Returns all original edges having a corresponding edge in <code>this</code> graph copy.
   * @param modifiedEdge the edge in <code>this</code> graph copy to be checked
   * @return all original edges having a corresponding edge in <code>this</code> graph copy
   */
  public List<Edge> getOriginalList(Edge modifiedEdge){
    // Returns the stored list itself, and null for an edge not in this copy.
    return mapModifiedToOriginalEdges.get(modifiedEdge);
  }
  
  
}
