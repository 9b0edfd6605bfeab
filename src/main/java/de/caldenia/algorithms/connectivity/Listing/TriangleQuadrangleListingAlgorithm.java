package de.caldenia.algorithms.connectivity.Listing;

import static de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm.TRIAD_TYPE.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * This class implements a listing algorithm for triangles and quadrangles in a
 * graph, as well as the computation of the triad census and common neighbor
 * counts/lists.
 * <p>
 * The nodes are ordered by their number of adjacent nodes and the graph is turned into
 * a DAG whose edges point to nodes of a lower position in this order. Each triangle is
 * then found once by marking the lower neighbors of a node and scanning the adjacency
 * lists of these neighbors.
 * </p>
 * <p>
 * Networks containing multi edges, loops or reciprocal edges are rejected with a
 * RuntimeException.
 * </p>
 * <p>
 * To get the counting results the user has to call the get&lt;Type&gt;Map() methods of this
 * class (e.g. getEdgeTrianglesMap).
 * </p>
 *
 * <p>
 * A typical use might look like
 * </p>
 * <pre>
 *  TriangleQuadrangleListingAlgorithm tr = new TriangleQuadrangleListingAlgorithm();
 *  long[] triadCount = tr.doMainAnalysis(graph);
 * </pre>
 * The returned array is indexed by the ordinals of {@link TRIAD_TYPE}, T0 included.
 */
public class TriangleQuadrangleListingAlgorithm {

  private final static String MultigraphErrorMessage = "Network contains multi edges or loops. Remove multi edges or loops by, e.g., using transformation-links-merge.";
  
  /**
   * Number of Triads for each type.
   * <ul>
   * <li>CANNOT BE COMPUTED WHEN COMPUTING TRIANGLES ONLY!</li>
   * <li>
   * You can get the number of each type by using the enum values of
   * the {@link TriangleQuadrangleListingAlgorithm.TRIAD_TYPE}.
   * <code>triadCensus[T4.ordinal()]</code> returns the number of T4 triads.
   * The list covers all types T0..T15.
   * </li>
   * </ul>
   */
  long[] triadCensus;

  /**
   * Number of Triangles for each edge (index of edge is identified by method 
   * {@link Edge#index()}).
   * <ul>
   * <li>CANNOT BE COMPUTED WHEN COMPUTING TRIAD CENSUS ONLY!</li>
   * <li>You can get the number of triangles for each edge n by using 
   * <code>edgeTriangles[index of n]</code> returns the number of triangles in which n is a part of.</li>
   * <li>If the edge n isn't part of a triangle, the index returns 0.</li>
   * </ul>
   */
  int[] edgeTriangles;
  
  /**
   * Indices of the common neighbors of the two adjacent nodes of the edge with index i (cf. {@link Edge#index()})
   * stored in the i-th line of this array.
   * The number of valid entries of each line is stored in {@link #edgeCommonPos}. 
   */
  int[][] edgeCommonNeigbours;
  
  /**
   * Array of "counter-arrays" for {@link #edgeCommonNeigbours}.
   */
  int[] edgeCommonPos;
  
  /**
   * Array for each edge containing all edges of the common neighbors.
   * <p>
   * Each common neighbor m of nodes u, v is added with the following
   * two entries:
   * </p>
   * <ol>
   *  <li>edge (m,u) is added and</li>
   *  <li>edge (m,v) is added.</li>
   * </ol>
   * <p>
   * This has the benefit, that the other two edges of the triangle (u,v,m) are known.
   * </p>
   */
  int[][] edgeCommNeighbEdges;
  
  /**
   * Array of "counter-arrays" for {@link #edgeCommNeighbEdges}.
   */
  int[] edgeCommNeighbEdgesPos;
  
  /**
   * Array containing the quadrangle-count for each edge.
   * <p>E.g., assume that <code>edgeQuadrangles[3]</code> stores a value of 3,
   *          this means that three quadrangles contain the edge with index 3.</p>
   */
  int[] edgeQuadrangles;
  
  /**
   * For each vertex the indices of the edges of the paths of length two leading to it. 
   */
  private int[][] edgesToVertex;
  
  /**
   * "counter-array" for edgesToVertex.
   */
  private int[] edgesToVertexPos;
  
  boolean countTriangles;
  
  boolean countQuadrangles;
  
  boolean computeCommonNeighbors;
  
  boolean computeTriadCensus;
  
  /**
   * Default constructor of the listing algorithm which computes the triad census only (which takes most time) and not 
   * the triangles, nor the common neighbors.
   * Use other constructor to configure this:
   * <ul>
   *  <li>{@link #TriangleQuadrangleListingAlgorithm(boolean, boolean, boolean, boolean)}</li>
   * </ul>
   */
  public TriangleQuadrangleListingAlgorithm() {
    // Only the census is enabled, so the edge maps stay null.
    this(false,false,false,true);
  }
  
  /**
   * Constructor of the listing algorithm which computes the triangles, the quadrangles, the
   * common neighbors and the triad census, each if requested.
   * <p>
   * Use the methods
   * </p>
   * <ul>
   *  <li>{@link #getEdgeTrianglesMap(Graph)} to get the count of the triangles for each edge stored in an EdgeMap.</li>
   *  <li>{@link #getCommonNeighborsMap(Graph)} to get the list of common neighbors of the two adjacent nodes,
   *      for each edge stored in an EdgeMap.</li>
   * </ul>
   * 
   * @param countTriangles       if <code>true</code> an {@link EdgeMap} mapping edges to the value of the 
   *                             number of triangles containing the respective edge will be computed.
   * @param computeCommonNeighbors  if <code>true</code> an {@link EdgeMap} mapping edges to common neighbors
   *                               will be computed.
   * @param countQuadrangles     if <code>true</code> an {@link EdgeMap} mapping edges to the value of the 
   *                             number of quadrangles containing the respective edge will be computed.
   * @param computeTriadCensus   if <code>true</code> the triad census will be computed. This computation takes most of the 
   *                             computational time that this algorithm uses in total.
   */
  public TriangleQuadrangleListingAlgorithm(boolean countTriangles,
                                    boolean computeCommonNeighbors, 
                                    boolean countQuadrangles,
                                    boolean computeTriadCensus) {
    this.countTriangles = countTriangles;
    this.countQuadrangles = countQuadrangles;
    this.computeCommonNeighbors = computeCommonNeighbors;
    this.computeTriadCensus = computeTriadCensus;
  }
  
  public enum TRIAD_TYPE {
    T0("000"),
    T1("012"),
    T2("102"),
    T3("021C"),
    T4("021U"), 
    T5("021D"), 
    T6("111U"), 
    T7("111D"), 
    T8("030C"), 
    T9("030T"),
    T10("201"),
    T11("120U"),
    T12("120D"),
    T13("120C"),
    T14("210"),
    T15("300");

    private final String m_name;

    TRIAD_TYPE(String name) {
      m_name = name;
    }

    @Override
    public String toString() {
      return m_name;
    }
  };

  public enum EdgeDirection {
    IN_OUT, IN, OUT;

    @Override
    public String toString() {
      switch (this) {
        case IN_OUT:
          return "both";
        case IN:
          return "receiving";
        case OUT:
          return "sending";
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  /**
   * One adjacency entry: the neighbor index (original index until createDAG, position afterwards),
   * the edge index, and the direction as seen from the list's owner.
   */
  private class IndexEdgePair implements Comparable<IndexEdgePair>
  {
    int nodeIndex;
    int edgeIndex;
    EdgeDirection direction;
    private final Edge edge;

    public IndexEdgePair(int index, int ed, EdgeDirection direction, Edge edge) {
      this.nodeIndex = index;
      this.edgeIndex = ed;
      this.direction = direction;
      this.edge = edge;
    }
    
    /**
     * Never returns 0. This is consistent only because one adjacency list never holds the same
     * node twice, which createUndirectedGraph enforces by rejecting multi edges.
     */
    public int compareTo(IndexEdgePair other)
    {
      if(this.nodeIndex<other.nodeIndex)
        return -1;
      else
        return 1;
    }    
  }
  
  /**
   * 64 entries indexed by the code built in getTriadType; code 0 (no direction in any slot) maps
   * to T0.
   */
  private static TRIAD_TYPE m_TriCodeMap[] = { T0,T1,T1,T2,T1,T5,T3,T6,
                                               T1,T3,T4,T7,T2,T6,T7,T10,
                                               T1,T3,T5,T6,T4,T9,T9,T11,
                                               T3,T8,T9,T13,T7,T13,T12,T14,
                                               T1,T4,T3,T7,T3,T9,T8,T13,
                                               T5,T9,T9,T12,T6,T11,T13,T14,
                                               T2,T7,T6,T10,T7,T12,T13,T14,
                                               T6,T13,T11,T14,T10,T14,T14,T15 };

  
  /**
   * Returns a g mapping each edge to the number of triangles the edge
   * is part of.
   * <ul>
   *  <li>CANNOT BE COMPUTED WHEN COMPUTING TRIAD CENSUS ONLY!</li>
   * </ul>
   * @param g Graph
   * @return g of triangle counts for each edge.
   */
  public EdgeMap getEdgeTrianglesMap(Graph g) {
    if (edgeTriangles != null) {
      EdgeMap m = g.createEdgeMap();
      EdgeCursor ei = g.edges();
      while (ei.ok()) {
        Edge e=ei.edge();
        m.setInt(e, edgeTriangles[e.index()]);
        ei.next();
      }
      return m;
    } else {
      return null;
    }
  }
  
  /**
   * Returns a g mapping each edge to the number of quadrangles the edge
   * is part of.
   * <ul>
   *  <li>CANNOT BE COMPUTED WHEN COMPUTING TRIAD CENSUS ONLY!</li>
   * </ul>
   * @param g Graph
   * @return g of quadrangle counts for each edge.
   */
  public EdgeMap getEdgeQuadranglesMap(Graph g) {
    if (edgeQuadrangles != null) {
      EdgeMap m = g.createEdgeMap();
      EdgeCursor ei = g.edges();
      while (ei.ok()) {
        Edge e=ei.edge();
        m.setInt(e, edgeQuadrangles[e.index()]);
        ei.next();
      }
      return m;
    } else {
      return null;
    }
  }
  
  /**
   * Returns a g mapping each edge to the array of common neighbors
   * of its two end nodes.
   * @param g Graph
   * @return g of common neighbor arrays, or <code>null</code> if they were not computed.
   */
  public EdgeMap getCommonNeighborsMap(Graph g) {
    // Stored entries are original node indices, and only the first edgeCommonPos entries of each
    // row are valid.
    if(edgeCommonNeigbours != null) {
      EdgeMap m = g.createEdgeMap();
      Node[] nodes = g.getNodeArray();
      EdgeCursor ei = g.edges();
      while (ei.ok()) {
        Edge e = ei.edge();
        int length = edgeCommonPos[e.index()];
        int commNeighbIndex[] = edgeCommonNeigbours[e.index()];
        Node commonNeighbours[] = new Node[length];
        for( int i=0; i < length; ++i ) {
          commonNeighbours[i] = nodes[commNeighbIndex[i]];
        }
        m.set(e,commonNeighbours);
        ei.next();
      }
      return m;
    } else {
      return null;
    }
  }

  /**
   * Returns a g mapping each edge e to the indices of the other two
   * edges of every triangle containing e.
   * @param g Graph
   * @return g of edge index arrays, or <code>null</code> if they were not computed.
   */
  public EdgeMap getCommonNeighborsEdgeMap(Graph g) {
    if(edgeCommNeighbEdges != null) {
      EdgeMap m = g.createEdgeMap();
      EdgeCursor ei = g.edges();
      while (ei.ok()) {
        Edge e = ei.edge();
        int length = edgeCommNeighbEdgesPos[e.index()];
        int commNeighbEdges[] = edgeCommNeighbEdges[e.index()];
        
        // Copies only the filled prefix; the row itself may be longer.
        int[] otherEdges = new int[length];
        for( int i=0; i < length; ++i )
          otherEdges[i] = commNeighbEdges[i];
        m.set(e,otherEdges);
        ei.next();
      }
      return m;
    } else {
      return null;
    }
  }
  
  /**
   * <p>
   * This method must be called before querying for results (i.e., triangle counts or triad census).
   * </p>
   * Computes the Triad-census or triangle counting (depending on what the user wants to compute).
   * 
   * @param g
   *          The graph for which the results shall be computed.
   *          <b>Needs to be a DiGraph!!!</b>
   * 
   * @return the number of triads of each type, indexed by the ordinals of {@link TRIAD_TYPE}.
   *         Returns null, if the triad census has not been enabled.
   */
  public long[] doMainAnalysis(Graph g) {
    // A null graph leaves all result fields from an earlier run untouched.
    if (g == null) {
      return null;
    }
    
    initDataStructures(g);
    
    return calcTriadCensus(g);
  }
  
  private void initDataStructures(Graph g) {
    
    // Arrays are reallocated on every doMainAnalysis, so earlier results are replaced. Anything
    // not enabled stays null.
    if( countTriangles ) {
      edgeTriangles = new int[g.edgeCount()];
    }
    
    if(countQuadrangles) {
      edgeQuadrangles = new int[g.edgeCount()];
      edgesToVertex = new int[g.nodeCount()][];
      edgesToVertexPos = new int[g.nodeCount()];
    }
    
    if( computeCommonNeighbors ) {
      this.edgeCommonNeigbours = new int[g.edgeCount()][];
      this.edgeCommonPos = new int[g.edgeCount()];
      this.edgeCommNeighbEdges = new int[g.edgeCount()][];
      this.edgeCommNeighbEdgesPos = new int[g.edgeCount()];
      
      int size;
      EdgeCursor ei = g.edges();
      while (ei.ok()) {
        Edge edge = ei.edge();
        size = Math.min(edge.source().degree(), edge.target().degree());
        edgeCommonNeigbours[edge.index()] = new int[size];
        edgeCommNeighbEdges[edge.index()] = new int[2*size];
        ei.next();
      }
    }
  }
  
  /**
   * Calculates the triad census.<br>
   * The number of T0 triads is C(n,3) minus the number of all other triads.
   * 
   * Also counts the number of involved edges in each triangle if not only the triad census is needed.
   * 
   * @return the triad census of g
   */
  private long[] calcTriadCensus(Graph g) {
    
    /*
     * Create an undirected version of g. Each node u gets
     * ntot[u] = outs[u] + ins[u] - s[u] adjacent nodes.
     */
    IndexEdgePair nall[][] = new IndexEdgePair[g.nodeCount()][];
    int ntot[] = new int[g.nodeCount()];
    int outs[] = new int[g.nodeCount()];
    int ins[] = new int[g.nodeCount()];
    int s[] = new int[g.nodeCount()];
    int dmax = createUndirectedGraph(g, nall, ntot, outs, ins, s);

    /*
     * Order the nodes u using a counting-list and store them
     * in ascending order regarding to ntot.
     */
    int order[] = new int[g.nodeCount()];
    bucketSort(g, ntot, dmax, order);

    /*
     * Calculate the non-induced triad counts
     */
    if (computeTriadCensus)
    {
      int m = calcM(outs);
      // These counts are non-induced and only become the census after finalize.
      triadCensus = getNonInducedTriadCount(g.nodeCount(), m, outs, ins, s);
    }

    /*
     * Create a DAG with edges only to nodes with a lesser ntot. We only
     * want to count each connection >once< so the direction results
     * inherently from the triad census algorithm.
     */
    int deg[] = new int[g.nodeCount()];
    createDAG(g, nall, order, deg);

    /*
     * Count each triangle once and count triad occurrence (and indeed
     * also list for each edge the triangle in which it is part of)
     */
    countTriangles(nall, deg, triadCensus, order);

    if (computeTriadCensus)
      finalize(triadCensus);

    return triadCensus;
  }


  /**
   * Summing outs counts each directed connection once, at its source.
   */
  private int calcM(int[] ns) {
    int m = 0;
    for (int n : ns)
      m += n;
    return m;
  }


  private void finalize(long[] tn) {
    // Turns non-induced counts into induced ones. Each line subtracts how often a richer triad
    // contains the pattern; e.g. a 300 triad holds three 201 patterns and a 210 holds one. The
    // order from T10 down to T1 matters, because later lines use the already corrected T10, T7, T6
    // and so on. T8, T9 and T11 to T15 come straight from triangle listing and are not corrected.
    tn[T10.ordinal()] -= 3 * tn[T15.ordinal()] + tn[T14.ordinal()];
    tn[T7.ordinal()] -= 6 * tn[T15.ordinal()] + 3 * tn[T14.ordinal()]
        + tn[T13.ordinal()] + 2 * tn[T12.ordinal()] + 2 * tn[T10.ordinal()];
    tn[T6.ordinal()] -= 6 * tn[T15.ordinal()] + 3 * tn[T14.ordinal()]
        + tn[T13.ordinal()] + 2 * tn[T11.ordinal()] + 2 * tn[T10.ordinal()];
    tn[T5.ordinal()] -= 3 * tn[T15.ordinal()] + 2 * tn[T14.ordinal()]
        + tn[T13.ordinal()] + tn[T12.ordinal()] + 2 * tn[T11.ordinal()]
        + tn[T10.ordinal()] + tn[T9.ordinal()] + tn[T6.ordinal()];
    tn[T4.ordinal()] -= 3 * tn[T15.ordinal()] + 2 * tn[T14.ordinal()]
        + tn[T13.ordinal()] + 2 * tn[T12.ordinal()] + tn[T11.ordinal()]
        + tn[T10.ordinal()] + tn[T9.ordinal()] + tn[T7.ordinal()];
    tn[T3.ordinal()] -= 6 * tn[T15.ordinal()] + 4 * tn[T14.ordinal()] + 3
        * tn[T13.ordinal()] + 2 * tn[T12.ordinal()] + 2 * tn[T11.ordinal()] + 2
        * tn[T10.ordinal()] + tn[T9.ordinal()] + 3 * tn[T8.ordinal()]
        + tn[T7.ordinal()] + tn[T6.ordinal()];
    tn[T2.ordinal()] -= 3 * tn[T15.ordinal()] + 2 * tn[T14.ordinal()]
        + tn[T13.ordinal()] + tn[T12.ordinal()] + tn[T11.ordinal()] + 2
        * tn[T10.ordinal()] + tn[T7.ordinal()] + tn[T6.ordinal()];
    tn[T1.ordinal()] -= 6 * tn[T15.ordinal()] + 5 * tn[T14.ordinal()] + 4
        * tn[T13.ordinal()] + 4 * tn[T12.ordinal()] + 4 * tn[T11.ordinal()] + 4
        * tn[T10.ordinal()] + 3 * tn[T9.ordinal()] + 3 * tn[T8.ordinal()] + 3
        * tn[T7.ordinal()] + 3 * tn[T6.ordinal()] + 2 * tn[T5.ordinal()] + 2
        * tn[T4.ordinal()] + 2 * tn[T3.ordinal()] + 2 * tn[T2.ordinal()];

    // T0 = C(n,3) minus all other triads
    for (int i = 1; i < 16; i++)
      tn[0] -= tn[i];
  }


  private long[] getNonInducedTriadCount(long n, int m, int[] outs, int[] ins,
      int[] s) {
    // T1 pairs every connection with each of the n-2 other nodes. T4 and T5 count pairs of
    // incoming and of outgoing connections at each node.
    long[] tn = new long[16];
    // T0 = n!/(k!*(n-k)!) = n*(n-1)*(n-2)/6 = C(n,3)
    tn[T0.ordinal()] = nChoose3(n);

    // T1 = m*(n-2)
    tn[T1.ordinal()] = m * (n - 2);

    for (int i = 0; i < n; i++) {
      tn[T2.ordinal()] += s[i];
      tn[T3.ordinal()] += ins[i] * outs[i] - s[i];
      tn[T4.ordinal()] += ins[i] * (ins[i] - 1) / 2;
      tn[T5.ordinal()] += outs[i] * (outs[i] - 1) / 2;
      tn[T6.ordinal()] += s[i] * (outs[i] - 1);
      tn[T7.ordinal()] += s[i] * (ins[i] - 1);
      tn[T10.ordinal()] += s[i] * (s[i] - 1) / 2;
    }

    // Summing s over all nodes counts each mutual pair at both ends, hence the 0.5. The compound
    // assignment goes through double and truncates back to long. Example: a sum of 4 with n = 5
    // gives 4 * 1.5 = 6.
    tn[T2.ordinal()] *= 0.5 * (n - 2);
    return tn;
  }


  private void countTriangles(IndexEdgePair[][] nall, int[] deg, long[] tn, int[] order) {
    boolean quadrangleMarks[] = null;
    int quadrangleMarkList[] = null;
    int quadrangleMarkListPos = 0;
    if (countQuadrangles) {
      quadrangleMarks = new boolean[nall.length];
      quadrangleMarkList = new int[nall.length];
    }
    
    EdgeDirection x[] = new EdgeDirection[nall.length];
    IndexEdgePair yrel[] = new IndexEdgePair[nall.length];
    int[] na = new int[nall.length];
    for (int i = 0; i < na.length; i++)
      na[i] = nall[i].length;
    int n = nall.length;
    // v runs from the highest position down. Positions 0 and 1 have fewer than two lower neighbors
    // and cannot close a triangle.
    for (int v = n - 1; v > 1; v--) {
      IndexEdgePair nv[] = nall[v];
      
      // are there any neighbors of v with a lower index?
      if (deg[v] == 0)
        continue;

      for (int i = 0; i < deg[v]; i++) {
        // Marks each lower neighbor with the direction of its connection as seen from v. A null
        // entry means unmarked.
        x[nv[i].nodeIndex] = nv[i].direction;
        yrel[nv[i].nodeIndex] = nv[i];
      }
      
      
      /* for quadrangles the last lower neighbor of v
       * has to be visited as well.
       */
      int stop = deg[v] - 1;
      if( countQuadrangles )
        ++stop;
      
      // In triangle-only mode the highest lower neighbor is skipped. A triangle partner for it
      // would have to be a marked neighbor above it, and none exists. With quadrangles its paths
      // are needed, so it is visited too.
      for (int i = 0; i < stop; i++) {

        IndexEdgePair edgeV_I = nv[i];
        int node_I = edgeV_I.nodeIndex;
        EdgeDirection dTemp = edgeV_I.direction;
        IndexEdgePair nd[] = nall[node_I];
        // Shrinks node_I's scan range from the top. Lists are sorted by position and v runs
        // downward, so the dropped entries are higher-positioned neighbors. The shortened length
        // persists for all later v.
        na[node_I]--;
        int j = 0;
        if (countQuadrangles)
        {
          // Scanning from 0 also covers node_I's lower neighbors. Any of them that were marked
          // were already unmarked in earlier rounds of i, so triangles are still not counted
          // twice.
          j = 0;
        } 
        else {
          // Without quadrangles only neighbors above node_I are scanned. The marked ones among
          // them are later lower neighbors of v, and node_I is unmarked once handled. So each
          // triangle is found exactly once, from its highest vertex v and its lowest vertex
          // node_I.
          j = deg[node_I];
        }
        for (; j < na[node_I]; j++) {
          IndexEdgePair yd = nd[j];

          // A non-null x[w] means w is also a lower neighbor of v, so v, node_I and w form a
          // triangle. Its three directions come from node_I's list (node_I to w), and from v's
          // list (v to node_I, v to w).
          if (x[yd.nodeIndex] != null) {
            IndexEdgePair yv = yrel[yd.nodeIndex];
            
            if (computeTriadCensus) {
                tn[getTriadType(yd.direction, dTemp, x[yd.nodeIndex]).ordinal()]++;
            }

            if(countTriangles)
            {
              edgeTriangles[edgeV_I.edgeIndex]++;
              edgeTriangles[yd.edgeIndex]++;
              edgeTriangles[yv.edgeIndex]++;
            }
            
            if (computeCommonNeighbors) {
              // update all three edges of the triangle
              int edgeId = edgeV_I.edgeIndex;
              int edgeId2 = yd.edgeIndex;
              int edgeId3 = yv.edgeIndex;
              // for every edge the common neighbors are stored in the order in which they are found
              edgeCommonNeigbours[edgeId][edgeCommonPos[edgeId]++] = order[yv.nodeIndex];
              edgeCommonNeigbours[edgeId2][edgeCommonPos[edgeId2]++] = order[v];
              edgeCommonNeigbours[edgeId3][edgeCommonPos[edgeId3]++] = order[edgeV_I.nodeIndex];
              
              // adding connecting edges, to have the edges from which the vertices of the triad can be reached
              edgeCommNeighbEdges[edgeId][edgeCommNeighbEdgesPos[edgeId]++] = edgeId2;
              edgeCommNeighbEdges[edgeId][edgeCommNeighbEdgesPos[edgeId]++] = edgeId3;
              
              edgeCommNeighbEdges[edgeId2][edgeCommNeighbEdgesPos[edgeId2]++] = edgeId;
              edgeCommNeighbEdges[edgeId2][edgeCommNeighbEdgesPos[edgeId2]++] = edgeId3;
              
              edgeCommNeighbEdges[edgeId3][edgeCommNeighbEdgesPos[edgeId3]++] = edgeId;
              edgeCommNeighbEdges[edgeId3][edgeCommNeighbEdgesPos[edgeId3]++] = edgeId2;
            }
          }
          
          if (countQuadrangles) {
            // A path back to v itself is not a quadrangle side.
            if (yd.nodeIndex == v)
              continue;
            
            // Records the path v - node_I - w by its two edges. Per v, each path reaches w through
            // a different neighbor of w, so two entries per neighbor suffice. That is the
            // 2*nall[w].length capacity allocated in createDAG.
            edgesToVertex[yd.nodeIndex][edgesToVertexPos[yd.nodeIndex]++] = edgeV_I.edgeIndex;
            edgesToVertex[yd.nodeIndex][edgesToVertexPos[yd.nodeIndex]++] = yd.edgeIndex;
            
            if( !quadrangleMarks[yd.nodeIndex] ) {
              quadrangleMarks[yd.nodeIndex] = true;
              quadrangleMarkList[quadrangleMarkListPos++] = yd.nodeIndex;
            }
          }
        }
        x[node_I] = null;
      }
      // The loop above skips the last lower neighbor in triangle-only mode, so its mark is cleared
      // here. x must be all null before the next v.
      x[nv[deg[v] - 1].nodeIndex] = null;
      
      for (int i = 0; i < deg[v]; i++) {
        yrel[nv[i].nodeIndex] = null;
      }
      
      if( countQuadrangles ) {
        // Only nodes touched for this v are reset, so cleanup grows with the paths found rather
        // than with n. edgesToVertexPos must be 0 again before the next v.
        for( int k = 0 ; k < quadrangleMarkListPos; ++k ) {
          int nodeIndex = quadrangleMarkList[k];
          // reset marked node
          quadrangleMarks[nodeIndex] = false;
          // each of the paths of length two leading to this node closes a
          // quadrangle with every other such path
          if( edgesToVertexPos[nodeIndex] > 2 ) {
            // A node reached by k paths holds 2k entries. Each path closes a quadrangle with each
            // of the other k-1 paths. Example: 3 paths give 6 entries, and each of those 6 edges
            // gains 2.
            int times = edgesToVertexPos[nodeIndex] / 2 - 1;
            // increase all edges entered for this iteration by
            // the number of other paths
            for( int i = 0; i < edgesToVertexPos[nodeIndex]; ++i ) {
              edgeQuadrangles[edgesToVertex[nodeIndex][i]] += times;
            }
          }
          edgesToVertexPos[nodeIndex] = 0;
        }
        quadrangleMarkListPos = 0;
      }
    }
  }

  /**
   * Renumbers every neighbor to its position in order and re-indexes nall by position. The copy y
   * is needed because nall is read by original index while it is rebuilt. Writing nall[i] in place
   * would overwrite a list not yet read.
   */
  private void createDAG(Graph g, IndexEdgePair[][] nall, int[] order, int[] deg) {
    int[] newIndex = getReverseMapping(order);

    IndexEdgePair[][] y = new IndexEdgePair[g.nodeCount()][];
    for (int i = 0; i < order.length; i++) {
      IndexEdgePair[] nv = nall[order[i]];
      for (int j = 0; j < nv.length; j++) {
        nv[j].nodeIndex = newIndex[nv[j].nodeIndex];
        // deg[i] counts neighbors at lower positions. After the ascending sort these are exactly
        // the first deg[i] entries, which countTriangles relies on.
        if (nv[j].nodeIndex < i)
          deg[i]++;
      }
      Arrays.sort(nv);
      y[i] = nv;
    }
    
    for (int i = 0; i < order.length; i++) {
      nall[i] = y[i];
    }

    if( countQuadrangles ) {
      for( int i = 0; i < order.length; ++i ) {
        // For each edge two entries are needed, thus the allocated space is double the neighbors size
        edgesToVertex[i] = new int[2*nall[i].length];
      }
    }
  }

  /**
   * Inverse permutation with rInfoOrder[order[i]] = i; order [1,3,0,2] gives [2,0,3,1].
   */
  private int[] getReverseMapping(int[] order) {
    int[] rInfoOrder = new int[order.length];

    for (int i = rInfoOrder.length - 1; i >= 0; i--) {
      rInfoOrder[order[i]] = i;
    }
    return rInfoOrder;
  }

  /**
   * Counting sort of node indices by a[] into order, ascending; nodes with equal a keep their
   * iteration order. Every a value must lie in 0..dmax. Example: a = {2,0,2,1} gives order =
   * [1,3,0,2].
   */
  private void bucketSort(Graph g, int[] a, int dmax, int[] order) {
    int f[] = new int[dmax + 1];

    NodeCursor n_ = g.nodes();
    while (n_.ok()) {
      int a_i = a[n_.node().index()];
      f[a_i]++;
      
      n_.next();
    }
    // p=pointer
    int p = 0, newPtr;
    // Turns the counts into start offsets; counts {1,1,2} become {0,1,2}.
    for (int i = 0; i <= dmax; i++) {
      newPtr = p;
      p += f[i];
      f[i] = newPtr;
    }
    
    NodeCursor n = g.nodes();
    while (n.ok()) {
      
      int a_i = a[n.node().index()];
      order[f[a_i]] = n.node().index();
      f[a_i]++;

      n.next();
    }
  }

  /**
   * Creates an IndexEdgePair[][] for the given g. Throws a RuntimeException
   * if g contains multi edges, loops or reciprocal edges.
   * 
   * @param g
   * @param a
   *          a[v] = number of adjacent nodes of v
   * @param outs
   *          outs[v] = number of outgoing connections of v.
   * @param ins
   *          ins[v] = number of incoming connections of v.
   * @param s
   *          s[v] = number of connections u<->v.
   * @return an int describing the maximal number of adjacent nodes of any node
   *         in g.
   */
  private int createUndirectedGraph(Graph g, IndexEdgePair[][] nall, int[] a,
                                    int[] outs, int[] ins, int[] s) {
    int dmax = 0;
    // first create all incoming and outgoing lists and also
    // check which connections are bidirectional.

    NodeCursor n_ = g.nodes();
    while (n_.ok()) {
      Node n = n_.node();
      
      int i = n.index();

      HashSet<Node> nouts = new HashSet<Node>();
      EdgeCursor nei = n.outEdges();
      while (nei.ok()) {
        nouts.add(nei.edge().opposite(n));
        nei.next();
      }
      // A HashSet drops repeated neighbors, so any difference from n.outDegree() rejects the graph.
      if (nouts.size() != n.outDegree())
        throw new RuntimeException(MultigraphErrorMessage);

      
      HashSet<Node> nins = new HashSet<Node>();
      nei = n.inEdges();
      while (nei.ok()) {
        nins.add(nei.edge().opposite(n));
        nei.next();
      }
      if (nins.size() != n.inDegree())
        throw new RuntimeException(MultigraphErrorMessage);

      ArrayList<Node> nis = new ArrayList<Node>();
      for (Node nb : nouts) {
        if (nins.contains(nb)) {
          nis.add(nb);
          throw new RuntimeException(MultigraphErrorMessage);
        }
      }

      nouts.remove(n);
      nins.remove(n);

      outs[i] = nouts.size();
      ins[i] = nins.size();
      s[i] = nis.size();
      
      for (Node nb : nis)
      {
        nins.remove(nb);      
        nouts.remove(nb);
      }

      if( nouts.size() != n.outDegree() )
        throw new RuntimeException(MultigraphErrorMessage);
      
      if( nins.size() != n.inDegree() )
        throw new RuntimeException(MultigraphErrorMessage);
      
      a[i] = ins[i] + outs[i] - s[i];
      
      dmax = Math.max(a[i], dmax);
      
      nall[i] = new IndexEdgePair[a[i]];
      
      int j = 0;
      
      // if there is an edge from x pointing towards n
      nei = n.inEdges();
      while (nei.ok()) {
        Edge connectedEdge = nei.edge();
        Node x = connectedEdge.source();
        // Entries carry original node indices here; createDAG replaces them with positions.
        // Incoming connections come first, but createDAG sorts the list, so this order has no
        // effect.
        nall[i][j++] = new IndexEdgePair(x.index(), connectedEdge.index(), EdgeDirection.IN, nei.edge());
        nei.next();
      }
      
      // if there is an edge pointing towards x
      nei = n.outEdges();
      while (nei.ok()) {
        Edge connectedEdge = nei.edge();
        Node x = connectedEdge.target();
        nall[i][j++] = new IndexEdgePair(x.index(), connectedEdge.index(), EdgeDirection.OUT, nei.edge());
        nei.next();
      }
      
      if( nis.size() > 0 ) {
        throw new RuntimeException(MultigraphErrorMessage);
      }
      
      n_.next();
    }
    
    return dmax;
  }
  
  /**
   * Determines the triad type from the directions of the three connections
   * of a triangle.
   * 
   * @param x
   * @param y
   * @param z
   * @return The triadType that describes the structure of directed connections
   *         between x,y and z.
   */
  private TRIAD_TYPE getTriadType(EdgeDirection x, EdgeDirection y,
      EdgeDirection z) {

    int a = 0;
    // The code is x + y + z with x in {1,2,3}, y in {4,8,12} and z in {16,32,48}, so every
    // combination gives a distinct index 0..63 into m_TriCodeMap. The x weights put OUT below IN,
    // unlike y and z. The table matches exactly these weights, so none may change alone. Example:
    // OUT, OUT, OUT gives 1 + 8 + 32 = 41, which maps to T9.
    switch (x) {
      case IN_OUT:
        a += 3;
        break;
      case IN:
        a += 2;
        break;
      case OUT:
        a += 1;
        break;
    }

    switch (y) {
      case IN_OUT:
        a += 12;
        break;
      case IN:
        a += 4;
        break;
      case OUT:
        a += 8;
        break;
    }

    switch (z) {
      case IN_OUT:
        a += 48;
        break;
      case IN:
        a += 16;
        break;
      case OUT:
        a += 32;
        break;
    }
    return m_TriCodeMap[a];
  }

  
  /**
   * Among three consecutive numbers one is divisible by 3 and at least one by 2. Dividing before
   * multiplying keeps the product smaller. Dividing by 3 keeps parity, so the factor 2 is still
   * found afterwards. Example n = 5: 5*4*3 becomes 5*2*1 = 10. For n below 3 one factor is 0, so
   * the result is 0.
   */
  private long nChoose3(long n) {
    long a = n,b = n-1,c = n-2;

//    a*(a-1)*(a-2)/6 ==> a*b*c

    if( a % 3 == 0) { a = a / 3; } else if( b % 3 == 0 ) { b = b / 3; } else { c = c / 3; }
    if( (a&1) == 0 ) { a = a / 2; } else if( (b&1) == 0 ) { b = b / 2; } else { c = c / 2;}
    return (a*b*c);
  }

}
