/*
 * Prunes a network graph to a backbone. Each edge gets a redundancy score from how many edges link
 * the neighbourhoods of its two endpoints, and an edge scoring below a threshold is removed or
 * hidden unless the spanning map from unionMST marks it. doLayout(Network) sets the graph and a
 * GraphHider, then repeats one pass through doLayout(LayoutGraph), until the edge count stops
 * changing when untilConvergence is set. Each pass creates per-edge and per-node maps in
 * initVariables and takes weights from a triad census or a supplied attribute. It then ranks each
 * node's edges by weight, scores redundancy, picks a threshold, prunes in removeWeakTies and
 * disposes the maps. The maps and the network, graph and hider fields are shared instance state,
 * so a pass only works when started from doLayout(Network).
 */
package de.caldenia.visualization.layout.backboneDevel;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.WeightMap;
import de.caldenia.visualization.layout.backbone.SpanningTrees;
import de.caldenia.visualization.layout.backbone.triangleCount.TriadCensusCard;
import de.caldenia.visualization.layout.backbone.triangleCount.Triangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Backbone variant whose passes keep their maps and flags in instance fields, so one instance
 * should not run two networks at once.
 */
@Deprecated
public class SimBack2 extends SimBack {

  private static final Logger logger = Logger.getLogger(SimBack2.class);

  private int maxRanking;
  private int minOverlap;
  private boolean restricted;
  private boolean reciprocityCheck;
  private boolean findBest;
  /**
   * Weight attribute used for sorting; setSimmelianStrength replaces it with the triadType300
   * attribute when no ranking is provided.
   */
  private AttributeInterface<Edge> edgeWeight;
  private boolean rankingProvided;
  private Mediator mediator;
  private boolean doLayout;
  private GraphHider hider;
  private Network network;

  /**
   * rankFromSource and rankFromTarget hold an edge's rank among the edges of its source and of its
   * target. edgeWeightInput holds the sorting weight, and edgeRedundancy holds the score, which
   * starts at negative infinity. All four are created in initVariables and disposed in
   * disposeVariables on every pass.
   */
  EdgeMap rankFromSource, rankFromTarget, edgeWeightInput, edgeRedundancy;
  /**
   * For each node, its incident edges as an Edge[] sorted by descending weight.
   */
  NodeMap nodeAlters;
  /**
   * Triangles from the triad census, filled only when setSimmelianStrength runs.
   */
  private ArrayList<Triangle> listTriangles;
  private Attribute<Edge> edgesToConsider;
  private Boolean removeEdges;
  private Boolean untilConvergence;
  private Boolean mstOnRedundancy;
  private final Boolean incrementalRedundancy = false;
  private Boolean autoThreshold;
  private Double threshold;
  private boolean approxUnionMST;
  private Double approxFactor;
  private Double approxDelta;

  private int[] marked;
  private Graph2D graph;
  /**
   * For each node, a HashSet of the indices of its neighbours, rebuilt at the start of each pass.
   */
  private NodeMap nodeNeigbourSet;

  public SimBack2() {
    super();
  }

  public SimBack2(boolean parameterized, boolean rankingProvided, boolean removeEdges, boolean doLayout, boolean untilConvergence, boolean mstOnRedundancy,
      boolean autoThreshold) {
    super();
    this.setParameterized(parameterized);
    this.setRankingProvided(rankingProvided);
    this.setRemoveEdges(removeEdges);
    this.setDoLayout(doLayout);
    this.setUntilConvergence(untilConvergence);
    this.setMstOnRedundancy(mstOnRedundancy);
    this.setAutoThreshold(autoThreshold);
  }

  /**
   * Backbone algorithm called externally. Runs once, or repeatedly until the
   * edge count no longer changes if untilConvergence is set.
   */
  @Override
  public void doLayout(Network network) {
    this.network = network;
    graph = network.getGraph2D();
    marked = new int[graph.nodeCount()];
    // initVariables and removeWeakTies read this hider, so doLayout(LayoutGraph) depends on this
    // method having run first.
    hider = new GraphHider(graph);
    int oldE;
    do {
      oldE = graph.edgeCount();
      // Null is passed because the overload ignores its argument and reads the graph from the
      // network field.
      this.doLayout((LayoutGraph) null);
    } while (this.untilConvergence && oldE != graph.edgeCount());
    marked = null;
    // Restores edges hidden by initVariables and removeWeakTies; edges deleted while removeEdges
    // is set stay deleted.
    hider.unhideAll();
    hider = null;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    Graph2D g = network.getGraph2D();
    // initVariables must run first, because it creates edgeWeightInput, which both branches below
    // fill.
    initVariables(g);
    if (!this.rankingProvided) {
      setSimmelianStrength();
    } else {
      for (Edge edge : g.getEdgeArray()) {
        edgeWeightInput.set(edge, edgeWeight.get(edge));
      }
    }

    logger.debug("create new edge attributes for ranking and redundancy");
    String edgeWeightName = edgeWeight.getName();
    // Renamed when its name is ranking or redundancy, because the next statement creates an
    // attribute called redundancy.
    if (edgeWeightName.equals("ranking") || edgeWeightName.equals("redundancy")) {
      this.edgeWeight.setName("backbone-weight (" + edgeWeightName + ")");
    }
    AttributeInterface<Edge> redundancyAttribute = network.getEdgeAttributeManager().createAttribute("redundancy",
        AttributeStructure.AttributeType.Decimal);

    // Neighbour indices per node let redundancyCalculation test membership with a hash lookup. For
    // example, a node joined to nodes with indices 3 and 7 gets the set {3, 7}.
    for (Node n : g.getNodeArray()) {
      HashSet<Integer> neighbourSet = new HashSet<Integer>(n.degree());
      nodeNeigbourSet.set(n, neighbourSet);
      NodeCursor nc = n.neighbors();
      while (nc.ok()) {
        neighbourSet.add(nc.node().index());
        nc.next();
      }
    }
    // The sorted alters must exist before localRedundancy walks them in order; localRanking sorts
    // again on its own.
    CreateSortedAlters(g, nodeAlters, edgeWeightInput);
    localRanking(g, edgeWeightInput, rankFromSource, rankFromTarget);
    localRedundancy(g, nodeAlters, rankFromSource, rankFromTarget, edgeRedundancy);

    double minReq = 0.5;
    if (!findBest) {
      minReq = (this).minOverlap;
    }

    // removeWeakTies reads this map with getBool and keeps any edge it marks, however low that
    // edge's redundancy.
    EdgeMap unionMST = unionMST(g, edgeRedundancy);

    // The threshold is 2 when mstOnRedundancy is set, the mean of all computed redundancies when
    // autoThreshold is set, and the threshold field otherwise. Example: scores 1.5, 1.0 and 0.5,
    // plus one edge left at negative infinity, give (1.5 + 1.0 + 0.5) / 3 = 1.0.
    double finalRedundancy = 2;
    if (mstOnRedundancy)
      finalRedundancy = 2;
    else if (autoThreshold) {
      finalRedundancy = 0;
      int computed = 0;
      for (Edge e : g.getEdgeArray()) {
        if (edgeRedundancy.getDouble(e) != Double.NEGATIVE_INFINITY) {
          finalRedundancy += edgeRedundancy.getDouble(e);
          computed++;
        }
      }
      // With no computed edges this is 0.0 / 0, which is NaN. No comparison against NaN is true,
      // so removeWeakTies then removes nothing.
      finalRedundancy = finalRedundancy / computed;
      System.out.println("threshold: " + finalRedundancy);
    } else {
      // threshold is unboxed here, so it must be set when neither flag is on.
      finalRedundancy = this.threshold;
    }
    System.out.println("Threshold: " + finalRedundancy);

    redundancyAttribute.set(edgeRedundancy);

    removeWeakTies(g, edgeRedundancy, finalRedundancy, unionMST);

    if (this.doLayout) {
      LayoutUtils.doDefaultLayout(network);
    }

    // The maps are freed on every pass; the next pass of the convergence loop creates them again
    // in initVariables.
    disposeVariables(g);

  }

  /**
   * Peels edges in rounds. Each round gives the current weak edges the next rank, strips their
   * triangles from every edge's triangle set, recounts and hides them, until no edge is left. The
   * ranks go to an edgeWeakRank attribute. Relies on listTriangles from setSimmelianStrength.
   */
  private void computeEdgeRanking() {
    Graph2D graph = network.getGraph2D();
    EdgeMap trianglesEdge = graph.createEdgeMap();
    EdgeMap edgeNbrTriangle = graph.createEdgeMap();

    initTrianglesOnEdges(graph, trianglesEdge, edgeNbrTriangle);

    GraphHider localHider = new GraphHider(graph);
    int weakRank = 0;
    EdgeMap edgeWeakRank = graph.createEdgeMap();
    Set<Edge> weakEdgesSet;
    while (graph.edgeCount() > 0) {
      weakEdgesSet = getCurrentWeakEdges(graph, trianglesEdge, edgeNbrTriangle);
      for (Edge e : weakEdgesSet) {
        edgeWeakRank.setInt(e, weakRank);
      }
      weakRank++;
      for (Edge e : weakEdgesSet) {
        // Removing a triangle from the sets of all three of its edges lowers the counts of the
        // surviving edges that shared it.
        Iterator<Triangle> it = ((HashSet<Triangle>) trianglesEdge.get(e)).iterator();
        while (it.hasNext()) {
          Triangle currentTriangle = it.next();
          for (Edge delEdge : currentTriangle.edges) {
            ((HashSet<Triangle>) trianglesEdge.get(delEdge)).remove(currentTriangle);
          }
        }
      }
      setEdgeTriangleCount(graph, edgeNbrTriangle, trianglesEdge);
      for (Edge e : weakEdgesSet) {
        localHider.hide(e);
      }
    }
    localHider.unhideAll();
    AttributeInterface<Edge> edgeWeakRankAtt = network.getEdgeAttributeManager().createAttribute("edgeWeakRank",
        AttributeStructure.AttributeType.Integer);
    edgeWeakRankAtt.set(edgeWeakRank);
  }

  /**
   * An edge is weak when it has the lowest triangle count among the edges of both its endpoints:
   * the first endpoint that picks it sets its visited flag, and the second adds it. Example: edge
   * a-b with 0 triangles, while a's other edges have 2 and b's have 1, is picked at a and at b, so
   * it is returned.
   */
  private Set<Edge> getCurrentWeakEdges(Graph2D graph, EdgeMap trianglesEdge, EdgeMap edgeNbrTriangle) {
    Set<Edge> weakEdges = new HashSet<Edge>();
    int min = Integer.MAX_VALUE;
    int currentMin = 0;
    EdgeMap visited = graph.createEdgeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Set<Edge> weakSet = new HashSet<Edge>();
      if (n.degree() == 0)
        continue;
      // min resets for every node, so each node's minimum covers only its own edges.
      min = Integer.MAX_VALUE;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        currentMin = edgeNbrTriangle.getInt(e);
        if (currentMin < min) {
          min = currentMin;
          weakSet.clear();
          weakSet.add(e);
        } else if (currentMin == min) {
          weakSet.add(e);
        }
      }
      for (Edge e : weakSet) {
        if (visited.getBool(e))
          weakEdges.add(e);
        else
          visited.setBool(e, true);
      }
    }
    return weakEdges;
  }

  /**
   * Gives every edge a set of the triangles that contain it, then sets each count to the size of
   * that set.
   */
  private void initTrianglesOnEdges(Graph2D graph, EdgeMap trianglesEdge, EdgeMap edgeNbrTriangle) {
    Edge[] edges = graph.getEdgeArray();
    for (Edge e : edges) {
      trianglesEdge.set(e, new HashSet<Triangle>());
    }
    for (Triangle t : listTriangles) {
      Edge[] localEdges = t.edges;

      for (Edge e : localEdges) {
        ((HashSet<Triangle>) trianglesEdge.get(e)).add(t);
      }
    }
    setEdgeTriangleCount(graph, edgeNbrTriangle, trianglesEdge);
  }

  /**
   * Counts come from the current set sizes, so this reruns after triangles are removed.
   */
  private void setEdgeTriangleCount(Graph2D graph, EdgeMap edgeNbrTriangle, EdgeMap trianglesEdge) {
    Edge e;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      e = ec.edge();
      edgeNbrTriangle.setInt(e, ((HashSet<Triangle>) trianglesEdge.get(e)).size());
    }
  }

  private void disposeVariables(Graph g) {
    g.disposeEdgeMap(rankFromSource);
    g.disposeEdgeMap(rankFromTarget);
    g.disposeEdgeMap(edgeRedundancy);
    g.disposeEdgeMap(edgeWeightInput);
    g.disposeNodeMap(nodeAlters);
    g.disposeNodeMap(nodeNeigbourSet);
  }

  private EdgeMap unionMST(Graph2D g, EdgeMap inputWeight) {
    EdgeMap edgeMST = g.createEdgeMap();
    for (Edge e : g.getEdgeArray()) {
      // Higher redundancy gives a lower integer cost, so the minimum spanning tree prefers
      // redundant edges. For example, with g.nodeCount() = 40, 0.75 becomes -30 and 0.74 becomes -29,
      // because -29.6 truncates toward zero. An edge still at negative infinity becomes
      // Integer.MAX_VALUE, the highest cost.
      edgeMST.setInt(e, (int) (-inputWeight.getDouble(e) * g.nodeCount()));
    }
    // Uses SpanningTreesK.MinMST, which also takes approxFactor and approxDelta, when
    // approxUnionMST is set, and SpanningTrees.MinMST otherwise.
    EdgeMap MST = null;
    if (this.approxUnionMST) {
      MST = SpanningTreesK.MinMST(g, edgeMST, true, false, this.approxFactor, this.approxDelta);
    } else
      MST = SpanningTrees.MinMST(g, edgeMST, true, false);
    return MST;

  }

  /**
   * Every redundancy starts at negative infinity, so edges that localRedundancy never reaches fall
   * below any threshold and go unless the spanning map keeps them.
   */
  private void initVariables(Graph2D g) {
    rankFromSource = g.createEdgeMap();
    rankFromTarget = g.createEdgeMap();
    nodeAlters = g.createNodeMap();

    edgeRedundancy = g.createEdgeMap();
    edgeWeightInput = g.createEdgeMap();
    nodeNeigbourSet = g.createNodeMap();
    Edge e;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      e = ec.edge();
      edgeRedundancy.setDouble(e, Double.NEGATIVE_INFINITY);
    }

    // With edgesToConsider set, edges flagged false are hidden through the hider from
    // doLayout(Network).
    if (this.edgesToConsider == null)
      return;
    for (Edge edge : g.getEdgeArray()) {
      boolean in = edgesToConsider.getBool(edge);
      if (!in)
        hider.hide(edge);
    }
  }

  private void CreateSortedAlters(Graph2D g, NodeMap nodeAlters, EdgeMap edgeWeight) {
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      nodeAlters.set(n, this.getDescEdgesForNode(n, edgeWeight));
    }
  }

  /**
   * Ranks each node's edges by descending weight; ties share a rank and the next rank skips past
   * them. Example: weights 5, 3, 3, 1 get ranks 1, 2, 2, 4, because prevValue starts at
   * Double.MAX_VALUE, each drop adds skip to the rank and each tie raises skip by one. A first
   * weight equal to Double.MAX_VALUE leaves rank 0.
   */
  @Override
  public void localRanking(Graph g, EdgeMap edgeWeight, EdgeMap sourceRanking, EdgeMap targetRanking) {
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Edge[] alters = getDescEdgesForNode(n, edgeWeight);
      double prevValue = Double.MAX_VALUE;
      int actualRank = 0;
      int skip = 1;
      double val;
      EdgeMap ranking;

      for (Edge alter : alters) {
        val = edgeWeight.getDouble(alter);
        if (val < prevValue) {
          actualRank += skip;
          prevValue = val;
          skip = 1;
        } else
          skip++;

        // The map is picked with the same alter.source() test that rankFromNode uses, so the two must
        // stay in agreement.
        if (alter.source().equals(n))
          ranking = sourceRanking;
        else
          ranking = targetRanking;

        ranking.setInt(alter, actualRank);
      }
    }
  }

  private Edge[] getDescEdgesForNode(Node n, EdgeMap edgeWeight) {
    // The array is sized by n.degree() and filled from n.edges(). The two must agree, or the array
    // overflows or keeps null slots for the sort.
    Edge[] edgesn = new Edge[n.degree()];
    EdgeCursor ec = n.edges();
    int iEdge = 0;
    while (ec.ok()) {
      edgesn[iEdge++] = ec.edge();
      ec.next();
    }

    // Negating Double.compare gives descending order; Double.compare places NaN above every
    // number, so NaN weights sort first.
    Arrays.sort(edgesn, new Comparator<Edge>() {
      @Override
      public int compare(Edge o1, Edge o2) {
        return -Double.compare(edgeWeight.getDouble(o1), edgeWeight.getDouble(o2));
      }
    });
    return edgesn;
  }

  /**
   * Ranks never fall along a node's descending alters, so once one edge exceeds maxRanking the
   * rest do too and the loop breaks. The cutoff applies only in parameterized mode with restricted
   * set. An edge reached from both endpoints is scored twice with the same value.
   */
  @Override
  public void localRedundancy(Graph g, NodeMap nodeAlters, EdgeMap sourceRanking, EdgeMap targetRanking, EdgeMap redundancy) {

    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Edge[] alters = (Edge[]) nodeAlters.get(n);
      for (Edge e : alters) {
        if (!this.findBest && restricted && (e.source().equals(n) ? sourceRanking : targetRanking).getInt(e) > maxRanking)
          break;
        double eRedundancy = redundancyCalculation(e);
        redundancy.setDouble(e, eRedundancy);
      }
    }
  }

  /**
   * Counts edges that join a neighbour of the source to a neighbour of the target in either
   * direction; the edge itself counts, and the union of both neighbour sets holds both endpoints.
   * The result is that count times the union size over the union size times one less. Example: in
   * triangle s, t, u the sets are {t, u} and {s, u}, all 3 edges count and the union has 3 nodes,
   * so 3 * 3 / (3 * 2) = 1.5. Each call scans every edge of the graph field.
   */
  private double redundancyCalculation(Edge edge) {
    Node sourceNode = edge.source();
    Edge[] alterA_0 = (Edge[]) nodeAlters.get(sourceNode);
    HashSet<Integer> alterA_1 = (HashSet<Integer>) nodeNeigbourSet.get(sourceNode);
    Node targetNode = edge.target();
    Edge[] alterB_0 = (Edge[]) nodeAlters.get(targetNode);
    HashSet<Integer> alterB_1 = (HashSet<Integer>) nodeNeigbourSet.get(targetNode);
    int maxRank = this.findBest ? Math.max(alterA_0.length, alterB_0.length) : maxRanking;
    Node node1 = sourceNode, node2 = targetNode;
    int rank1 = rankFromNode(node1, edge), rank2 = rankFromNode(node2, edge);
    HashSet<Integer> sharedNeighbours = new HashSet<Integer>(alterA_1);
    sharedNeighbours.retainAll(alterB_1);
    HashSet<Integer> alters = new HashSet<Integer>(alterA_1);
    alters.addAll(alterB_1);
    int nbrOfNbrEdges = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int source = e.source().index();
      int target = e.target().index();
      if (alterA_1.contains(source) && alterB_1.contains(target) || alterA_1.contains(target) && alterB_1.contains(source))
        nbrOfNbrEdges++;
    }
    return 1.0 * nbrOfNbrEdges * alters.size() / (alters.size() * (alters.size() - 1));
  }

  /**
   * Reference comparison with the source; a self-loop has the node at both ends and reads
   * rankFromSource.
   */
  private int rankFromNode(Node node, Edge edge) {
    if (node == edge.source())
      return rankFromSource.getInt(edge);
    else
      return rankFromTarget.getInt(edge);
  }

  /**
   * Runs the triad census over the network and keeps its triangles. It uses the triadType300 edge
   * attribute as the weight, creating it with default 0 when missing. The edgeWeight field is
   * replaced, so a weight set earlier goes unused in this mode.
   */
  private void setSimmelianStrength() {

    logger.debug("calculating triad cenus for Simmelian strength");
    TriadCensusCard triadCensus = new TriadCensusCard(null, null);
    triadCensus.runAlgorithm(network);
    listTriangles = triadCensus.getTriangles();
    edgeWeight = network.getEdgeAttributeManager().getAttribute("triadType300");
    if (edgeWeight == null) {
      edgeWeight = network.getEdgeAttributeManager().createAttribute("triadType300", AttributeStructure.AttributeType.Integer,
          Integer.valueOf(0));
    }
    for (Edge edge : network.getGraph2D().getEdgeArray()) {
      edgeWeightInput.set(edge, edgeWeight.get(edge));
    }
  }

  /**
   * An edge goes when its redundancy is below the threshold and the spanning map does not mark it.
   * If edgesToConsider is set and is not a WeightMap, the edge's flag is cleared too, so any later
   * pass hides it in initVariables. removeEdges picks deletion over hiding, and the pre and post
   * events bracket the whole sweep.
   */
  private void removeWeakTies(Graph2D g, EdgeMap redundancy, double final_redundancy, EdgeMap unionMST) {
    network.fireNetworkModificationPreEvent("removing weak links");
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (redundancy.getDouble(e) < final_redundancy) {
        if (!unionMST.getBool(e)) {
          if (edgesToConsider != null && !(this.edgesToConsider instanceof WeightMap))
            this.edgesToConsider.setBool(e, false);
          if (this.removeEdges)
            g.removeEdge(e);
          else
            hider.hide(e);
        }
      } else if (unionMST.getBool(e)) {
      }
    }
    network.fireNetworkModificationPostEvent("removing weak links");
  }

  @Override
  public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
    logger.debug("set edge weight to " + edgeWeight.getName());
    this.edgeWeight = edgeWeight;
  }

  @Override
  public void setRankingProvided(boolean rankingProvided) {
    logger.debug("set ranking provided to " + rankingProvided);
    this.rankingProvided = rankingProvided;
  }

  /**
   * Read only in localRedundancy, as the highest rank scored per node when restricted is set in
   * parameterized mode.
   */
  @Override
  public void setMaxRanking(int maxRanking) {
    logger.debug("set maximum ranking to " + maxRanking);
    this.maxRanking = maxRanking;
  }

  @Override
  public void setMinOverlap(int minOverlap) {
    logger.debug("set minimum overlap to " + minOverlap);
    this.minOverlap = minOverlap;
  }

  @Override
  public void setRestricted(Boolean restricted) {
    logger.debug("set restricted comparison to " + restricted);
    this.restricted = restricted;
  }

  @Override
  public void setMediator(Mediator mediator) {
    logger.debug("save mediator as local field");
    this.mediator = mediator;
  }

  @Override
  public void setDoLayout(Boolean doLayout) {
    logger.debug("set layout choice to " + doLayout);
    this.doLayout = doLayout;
  }

  /**
   * Parameterized mode is stored inverted as findBest, and the maxRanking cutoff in
   * localRedundancy applies only when findBest is false.
   */
  @Override
  public void setParameterized(Boolean parameterized) {
    logger.debug("set parameterized to " + parameterized);
    this.findBest = !parameterized;
  }

  @Override
  public void setUseEgoAsAlter(Boolean reciprocity) {
    logger.debug("set reciprocity to " + reciprocity);
    this.reciprocityCheck = reciprocity;
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return false;
  }

  @Override
  public void setEdgesToConsider(Attribute<Edge> edges) {
    this.edgesToConsider = edges;
  }

  /**
   * This and the Boolean flags below are unboxed during a pass, so each one the pass reads must be
   * set first; the seven-argument constructor sets removeEdges, untilConvergence, mstOnRedundancy
   * and autoThreshold.
   */
  @Override
  public void setRemoveEdges(Boolean remove) {
    this.removeEdges = remove;
  }

  @Override
  public void setUntilConvergence(Boolean untilConvergence) {
    this.untilConvergence = untilConvergence;
  }

  @Override
  public void setMstOnRedundancy(Boolean mstOnRedundancy) {
    this.mstOnRedundancy = mstOnRedundancy;
  }

  @Override
  public void setAutoThreshold(Boolean autoThreshold) {
    this.autoThreshold = autoThreshold;
  }

  @Override
  public void setThreshold(Double threshold) {
    this.threshold = threshold;
  }

  /**
   * When set, unionMST uses SpanningTreesK and passes approxFactor and approxDelta to it.
   */
  @Override
  public void setApproxUnionMst(Boolean approx) {
    this.approxUnionMST = approx;
  }

  @Override
  public void setApproxFactor(Double factor) {
    this.approxFactor = factor;

  }

  @Override
  public void setApproxDelta(Double delta) {
    this.approxDelta = delta;

  }

}
