/*
 * Builds a minimum or maximum spanning forest with Kruskal's method, using a double weight read
 * from a DataMap for each edge. Both public methods wrap the edges with their weights, sort them
 * by the given comparator, and then walk them in that order. A UnionFind over node indices tracks
 * which nodes are already joined. The comparator decides whether the smallest or the largest
 * weights come first.
 */
package de.caldenia.algorithms.trees;

import de.caldenia.algorithms.datastructures.UnionFind;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;

public class MST
{
  public static final Comparator<MSTEdge> MIN_MST = new Comparator<MSTEdge>()
  {
    public int compare(MSTEdge x, MSTEdge y)
    {
      if (x.m_val < y.m_val)
      {
        return -1;
      }
      else if (x.m_val > y.m_val)
      {
        return 1;
      }
      return 0;
    }
    
  };
  
  /**
   * Reverses MIN_MST, so the heaviest edges sort first and computeMST yields a maximum spanning
   * forest.
   */
  public static final Comparator<MSTEdge> MAX_MST = new Comparator<MSTEdge>()
  {
   public int compare(MSTEdge x, MSTEdge y)
    {
      return - 1 * MIN_MST.compare(x, y);
    }
    
  };
  
  public  Set<Edge> computeMST(Graph graph, Comparator<MSTEdge> order, DataMap edgVal)
  {
    Set<Edge> mst = new HashSet<Edge>();
    UnionFind uf = new UnionFind(graph.nodeCount());
    MSTEdge[] edgList = sortEdges(graph, order, edgVal);
    for (MSTEdge edg : edgList)
    {
      // Keeps the edge only when union returns a non-negative value, which is taken here to mean
      // the endpoints were in separate components.
      if (uf.union(edg.m_edge.source().index(), edg.m_edge.target().index()) >= 0)
      {
        mst.add(edg.m_edge);
      }
    }
    return mst;
  }
  
  // collects every edge that belongs to some MST: all edges of equal weight
  // are tested against the components before any of them is merged
  public  Set<Edge> computeUnionMST(Graph graph, Comparator<MSTEdge> order, DataMap edgVal)
  {
    Set<Edge> mst = new HashSet<Edge>();
    UnionFind uf = new UnionFind(graph.nodeCount());
    MSTEdge[] edgList = sortEdges(graph, order, edgVal);
    int numEdges = graph.edgeCount();
    double prevWeight;
    // i advances inside the do-while, so each outer pass consumes one run of equal weights; with
    // no edges the loop never runs and the set stays empty.
    for (int i = 0; i < numEdges;)
    {
      prevWeight = edgList[i].m_val;
      int startioIndex = i;
      do {
        Edge edg = edgList[i].m_edge;
        if (uf.find(edg.source().index()) != uf.find(edg.target().index()))
        {
          mst.add(edg);
        }
        i++;
      } while (i < numEdges && prevWeight == edgList[i].m_val);
      // Unions happen only after the whole run is tested, so with weights 1, 2, 2, both weight-2
      // edges between the same two components are kept.
      for (int j = startioIndex; j < i; j++)
      {
        uf.union(edgList[j].m_edge.source().index(), edgList[j].m_edge.target().index());
      }
    }
    return mst;
  }
  
  private MSTEdge[] sortEdges(Graph graph, Comparator<MSTEdge> order, DataMap edgVal)
  {
    MSTEdge edgList[] = new MSTEdge[graph.edgeCount()];
    for (EdgeCursor edgs = graph.edges(); edgs.ok(); edgs.next())
    {
      // Each edge goes to the slot given by its index(). These must be distinct and below edgeCount,
      // or a null slot breaks the sort.
      edgList[edgs.edge().index()] = new MSTEdge(edgs.edge(), edgVal.getDouble(edgs.edge()));
    }
    // Arrays.sort on objects is stable, so edges of equal weight keep their index order.
    Arrays.sort(edgList, order);
    return edgList;
  }
  
  private class MSTEdge
  {
    private final Edge m_edge;
    private final double m_val;
    MSTEdge(Edge edg, double val)
    {
      m_edge = edg;
      m_val = val;
    }
    public String toString()
    {
      return "" + m_val;
    }
  }
}
