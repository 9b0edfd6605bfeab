/*
 * Replaces the network's edges with their complement. doTransformation first snapshots the current
 * edges, then asks one of two builders (chosen by newEdgesDirected) to add an edge for each node
 * pair that is not yet linked, optionally adds self-loops, and only then removes the snapshotted
 * edges. The builders read links from an n-by-n 0/1 matrix filled from each node's out-edges, with
 * undirected edges set in both directions. Edges they collect in directedEdges are marked directed
 * after removal. With OPPOSITE, each collected edge copies attribute values from an edge between
 * the same two nodes while the old edges still exist.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;

import java.util.HashMap;
import java.util.LinkedList;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class ComplementGraph extends TransformationAlgorithm  
{
  /**
   * Complement edges that must end up directed; filled by the builders and read at the end of
   * doTransformation.
   */
  private final LinkedList<Edge> directedEdges;
  
  private boolean newEdgesDirected;
  private boolean considerLoops;
  private AttributeValue edgeAttributes;
  
  public ComplementGraph() 
  {
    directedEdges = new LinkedList<Edge>();
  }
  
  protected void doTransformation()
  {
    Graph2D graph = network.getGraph2D();
    // Taken before any edge is created, so the removal loop below deletes only original edges and
    // leaves the complement edges in place.
    Edge[] edges = graph.getEdgeArray();
    if ( newEdgesDirected ) 
    {
      makesFullNewDirected(graph);
    } else
    {
      makesFullNewUndirected(graph);
    }
    
    // Loops are complemented too: the builders skip s == t, considerLoop adds a loop only where
    // getEdgeFrom finds none, and any loop that already existed is in the snapshot and is removed
    // below.
    if( considerLoops )
    {
      considerLoop(graph.getNodeArray(), graph);
    }
    
    for( Edge edge : edges )
    {
      graph.removeEdge(edge);
    }
    
    graph.updateViews();

    // Directed marking runs last, after the original edges are gone and the views updated.
    for( Edge edge: directedEdges )
    {
      this.network.makeDirected( edge );
    }
  }
  
  /**
   * Every missing ordered pair gets its own directed edge, all collected in directedEdges. Example
   * with nodes A, B, C and one directed edge A->B: the matrix holds only [A][B], so A->C, B->A,
   * B->C, C->A and C->B are created (five edges). An undirected A-B would set [B][A] too, and B->A
   * would not be created.
   */
  private void makesFullNewDirected(Graph2D graph2D)  
  {
    Node[] nodes = graph2D.getNodeArray();
    int[][] nodesMap = new int[nodes.length][nodes.length];
    
    final HashMap<Node, Integer> nodeIdMap = new HashMap<Node, Integer>();
      
    for (int s = 0; s < nodes.length; s++) 
    {
      // Maps each node to its row and column index. The lookup at the edge target unboxes, so
      // every edge target must be one of the nodes in this array.
      nodeIdMap.put(nodes[s], s);
      for (int t = 0; t < nodes.length; t++) 
      {
        nodesMap[s][t] = 0; 
      }
    }
    
    for (int s = 0; s < nodes.length; s++) 
    {
      EdgeCursor ec = nodes[s].outEdges();
      for (; ec.current() != null; ec.next()) 
      {
        int t = nodeIdMap.get(((Edge) ec.current()).target());
        nodesMap[s][t] = 1;
        // Undirected edges count as links both ways, so neither direction is added to the
        // complement.
        if (!this.network.isDirected((Edge) ec.current())) 
        {
            nodesMap[t][s] = 1;
        }
      }
    }
    
    for (int s = 0; s < nodes.length; s++) 
    {
      for (int t = 0; t < nodes.length; t++) 
      {
        // The diagonal is skipped here; self-loops are handled only by considerLoop.
        if (s != t) 
        {
          if (nodesMap[s][t] == 0) {
            directedEdges.add(graph2D.createEdge(nodes[s], nodes[t]));
          }
        }
      }
    }
    
    // Runs before doTransformation removes the old edges, so the looked-up edge can still be an
    // original one.
    if( edgeAttributes == AttributeValue.OPPOSITE ){
      Edge altEdge;
      for (Edge edge : directedEdges) {
        altEdge = edge.target().getEdge(edge.source());
        setAttributes(altEdge, edge);
      }
    }
  }
  
  /**
   * Treats the pair s < t as one dyad. If neither direction is linked, one edge s->t is created
   * and stays undirected because it is not collected. If only t->s exists, a directed s->t is
   * added. If only s->t exists, the second pass adds a directed t->s. Example: with only a
   * directed A->B between A and B, the first pass skips the pair and the second pass creates B->A
   * as directed.
   */
  private void makesFullNewUndirected(Graph2D graph2D) 
  {
    Node[] nodes = graph2D.getNodeArray();
    int[][] nodesMap = new int[nodes.length][nodes.length];
    
    final HashMap<Node, Integer> nodeIdMap = new HashMap<Node, Integer>();
  
    for (int s = 0; s < nodes.length; s++) {
      nodeIdMap.put(nodes[s], s);
    for (int t = 0; t < nodes.length; t++) 
      {
        nodesMap[s][t] = 0; 
      }
    }
  
    for (int s = 0; s < nodes.length; s++) 
    {
      EdgeCursor ec = nodes[s].outEdges();
      for (; ec.current() != null; ec.next()) 
      {
        int t = (nodeIdMap.get(((Edge) ec.current()).target()));
        nodesMap[s][t] = 1;
        if (!network.isDirected((Edge) ec.current())) 
        {
          nodesMap[t][s] = 1;
        }
      }
    }
  
    for (int s = 0; s < nodes.length; s++) 
    {
      // Starting at s and requiring s < t visits each unordered pair once and never the diagonal.
      for (int t = s; t < nodes.length; t++) 
      {
        if (s < t) 
        {
          if (nodesMap[s][t] == 0) 
          {
            if (nodesMap[t][s] == 0) 
            {
              graph2D.createEdge(nodes[s], nodes[t]);
              // Marking both cells keeps the second pass from adding a reverse edge for this pair.
              nodesMap[t][s] = 1;
              nodesMap[s][t] = 1;
            } else 
            {
              // [t][s] is already 1 here, so only [s][t] still has to be marked.
              directedEdges.add(graph2D.createEdge(nodes[s], nodes[t]));
              nodesMap[s][t] = 1;
            }
          }
        }
      }
    }
  
    // missing links from higher to lower index become directed edges
    for (int t = 0; t < nodes.length; t++) 
    {
      for (int s = 0; s < t; s++) 
      {
        if (s < t) {
          if (nodesMap[t][s] == 0) 
          {
          directedEdges.add(graph2D.createEdge(nodes[t], nodes[s]));
          nodesMap[t][s] = 1;
          }
        }
      }
    }
    
    // Only collected edges copy values, so undirected complement edges keep their default
    // attributes.
    if( edgeAttributes == AttributeValue.OPPOSITE ){
      Edge altEdge;
      for (Edge edge : directedEdges) {
        altEdge = edge.target().getEdge(edge.source());
        setAttributes(altEdge, edge);
      }
    }
  }
  
  /**
   * Adds a self-loop to each node for which getEdgeFrom(node) returns null.
   */
  private void considerLoop(Node[] nodes,Graph2D graph2D) {
    for (Node node: nodes) {
      if (node.getEdgeFrom(node) == null) {
        graph2D.createEdge(node, node);
      }
    }
  }
  
  public void setNewDirected(boolean newEdgesDirected)
  {
    this.newEdgesDirected = newEdgesDirected;
  }
  
  public void setConsiderLoops(boolean considerLoops) {
    this.considerLoops = considerLoops;
  }
  
  public void setEdgeAttributes(AttributeValue edgeAttributes) {
    this.edgeAttributes = edgeAttributes;
  }
  
  /**
   * Only OPPOSITE changes behaviour. DEFAULT, like an unset null value, leaves the new edges
   * without copied values.
   */
  public enum AttributeValue {
    OPPOSITE, DEFAULT;
    
    public String toString() {
      switch (this) {
        case OPPOSITE: return "from opposite link";
        case DEFAULT: return "default value";
      }
      throw new IllegalArgumentException("unsupported OperationType " + this);
    }
  }
  
  /**
   * The "id" and "caldenia_internal_id" attributes are skipped so the new edge keeps its own
   * identifiers.
   */
  protected void setAttributes(Edge originalEdge, Edge newEdge) {
    for( AttributeInterface ai : this.network.getEdgeAttributeManager().getAttributes() ) {
      if (!ai.getName().equals("id") && !ai.getName().equals("caldenia_internal_id")) {
        // In the builders, originalEdge is the edge found between the same endpoints and newEdge
        // is the complement edge.
        ai.set(newEdge, ai.get(originalEdge));
      }
    }
  }

}
