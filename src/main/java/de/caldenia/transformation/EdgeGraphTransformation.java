package de.caldenia.transformation;

import de.teltadex.algo.utils.Helper4Lists;

import java.util.List;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;

/**
 * Replaces the graph by its edge graph: one node per old edge, linked when the old edges share an
 * endpoint.
 */
public class EdgeGraphTransformation extends TransformationAlgorithm
{
  protected void doTransformation()
  {
    V graph = network.getGraph2D();

    // The events bracket the whole rebuild, and finally fires the post event even if it fails.
    graph.firePreEvent();
    try
    {
      // Snapshots taken before new nodes are added to the same graph, so only the originals are
      // removed.
      List<p> oldNodes = Helper4Lists.toList(graph.nodes());
      List<d> oldEdges = Helper4Lists.toList(graph.edges());

      g edgeMap = performTransformation(graph, graph);

      for (d edge : oldEdges)
      {
        graph.removeEdge(edge);
      }
      for (p node : oldNodes)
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

  /**
   * src and tar may be the same graph; the returned map belongs to src and the caller must dispose
   * it.
   */
  public static g performTransformation(V src, V tar)
  {
    List<d> oldEdges = Helper4Lists.toList(src.edges());
    g edgeMap2Node = src.createEdgeMap();
    
    
    for (d edge : oldEdges)
    {
      // The new node sits at the midpoint of the two endpoint centers.
      p node = tar.createNode((src.getCenterX(edge.d()) + src.getCenterX(edge.c())) / 2, 
          (src.getCenterY(edge.d()) + src.getCenterY(edge.c())) / 2);
      edgeMap2Node.set(edge, node);
    }
    for (d edge : oldEdges)
    {
      p oldNode = (p) edgeMap2Node.get(edge);
      e fromCursor = edge.d().j();
      while(fromCursor.ok())
      {
        p endNode = (p) edgeMap2Node.get(fromCursor.current());
        // Both orders are checked so each pair gets at most one edge; oldNode != endNode skips the
        // edge itself.
        if((!tar.containsEdge(oldNode, endNode)) && (!tar.containsEdge(endNode, oldNode)) && (oldNode != endNode))
          tar.createEdge(oldNode, endNode);
        fromCursor.next();
      }
      e toCursor = edge.c().j();
      while(toCursor.ok())
      {
        p endNode = (p) edgeMap2Node.get(toCursor.current());
        if((!tar.containsEdge(oldNode, endNode)) && (!tar.containsEdge(endNode, oldNode)) && (oldNode != endNode))
          tar.createEdge(oldNode, endNode);
          
        toCursor.next();
      }
     
    }
    return edgeMap2Node;
  }
}
