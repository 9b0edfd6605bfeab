/*
 * Turns the graph into its line graph in place. performTransformation creates one node for each
 * edge at the midpoint of its endpoints, and joins two such nodes whenever their edges share an
 * endpoint. doTransformation then deletes the original edges and nodes. The old nodes and edges
 * are snapshotted before any new node exists, so the removal loops touch only originals. Pre- and
 * post-events bracket the change, and the post-event fires even if something fails.
 */
package de.caldenia.transformation;

import de.teltadex.algo.utils.Helper4Lists;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

import java.util.List;
import org.calderio.graphml.P.Graph2D;

public class EdgeGraphTransformation extends TransformationAlgorithm
{
  protected void doTransformation()
  {
    Graph2D graph = network.getGraph2D();

    graph.firePreEvent();
    try
    {
      List<Node> oldNodes = Helper4Lists.toList(graph.nodes());
      List<Edge> oldEdges = Helper4Lists.toList(graph.edges());

      // Source and target are the same graph here, and the returned map is disposed only after the
      // old edges it is keyed by are removed.
      EdgeMap edgeMap = performTransformation(graph, graph);

      for (Edge edge : oldEdges)
      {
        graph.removeEdge(edge);
      }
      for (Node node : oldNodes)
      {
        graph.removeNode(node);
      }
      graph.disposeEdgeMap(edgeMap);
    }
    finally
    {
      graph.firePostEvent();
    }
    graph.updateViews();
  }

  public static EdgeMap performTransformation(Graph2D src, Graph2D tar)
  {
    List<Edge> oldEdges = Helper4Lists.toList(src.edges());
    EdgeMap edgeMap2Node = src.createEdgeMap();
    
    
    for (Edge edge : oldEdges)
    {
      // Example: endpoint centres (0,0) and (10,4) place the new node at (5,2).
      Node node = tar.createNode((src.getCenterX(edge.target()) + src.getCenterX(edge.source())) / 2, 
          (src.getCenterY(edge.target()) + src.getCenterY(edge.source())) / 2);
      edgeMap2Node.set(edge, node);
    }
    for (Edge edge : oldEdges)
    {
      Node oldNode = (Node) edgeMap2Node.get(edge);
      // Scans the edges at the target and then at the source, so any edge sharing either endpoint
      // becomes a neighbour.
      EdgeCursor fromCursor = edge.target().edges();
      while(fromCursor.ok())
      {
        Node endNode = (Node) edgeMap2Node.get(fromCursor.current());
        // Checking both directions and excluding the node itself leaves at most one edge between
        // two new nodes and never a loop.
        if((!tar.containsEdge(oldNode, endNode)) && (!tar.containsEdge(endNode, oldNode)) && (oldNode != endNode))
          tar.createEdge(oldNode, endNode);
        fromCursor.next();
      }
      EdgeCursor toCursor = edge.source().edges();
      while(toCursor.ok())
      {
        Node endNode = (Node) edgeMap2Node.get(toCursor.current());
        if((!tar.containsEdge(oldNode, endNode)) && (!tar.containsEdge(endNode, oldNode)) && (oldNode != endNode))
          tar.createEdge(oldNode, endNode);
          
        toCursor.next();
      }
     
    }
    return edgeMap2Node;
  }
}
