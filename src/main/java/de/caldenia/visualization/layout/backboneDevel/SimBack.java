/*
 * Reduces a network to a Simmelian backbone by scoring each edge on how much its two endpoints'
 * top-ranked neighbourhoods overlap. Edge weights come either from the "triadType300" edge
 * attribute produced by a triad census or from a supplied attribute. Each node sorts and ranks its
 * incident edges by descending weight, and each edge then gets a redundancy score from the ranked
 * alters of both endpoints. Edges scoring below a threshold are removed or hidden, except those
 * flagged in a spanning-tree map computed from the scores. doLayout(Network) must run first,
 * because it sets the network and the hider that doLayout(LayoutGraph) uses; per-pass maps are
 * created in initVariables and released in disposeVariables.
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
import org.calderio.graphml.label.Layouter;

public class SimBack implements Layouter {

  private static final Logger logger = Logger.getLogger(SimBack.class);

  /**
   * When findBest is off, this is the highest alter rank compared on each side; with restricted
   * also set, localRedundancy stops scoring from an endpoint once its ranks pass this value.
   */
  private int maxRanking;
  private int minOverlap;
  private boolean restricted;
  /**
   * When set, the two endpoints of the scored edge count as one shared alter; see
   * redundancyCalculation.
   */
  private boolean reciprocityCheck;
  /**
   * Holds the inverse of the parameterized flag. It switches the score from a count of shared
   * alters up to maxRanking to the best overlap ratio over all ranks.
   */
  private boolean findBest;
  private AttributeInterface<Edge> edgeWeight;
  private boolean rankingProvided;
  private Mediator mediator;
  private boolean doLayout;
  private GraphHider hider;
  private Network network;

  /**
   * Rank of an edge as seen from each of its ends: rankFromSource holds the rank at edge.source(),
   * and rankFromTarget holds it at edge.target().
   */
  EdgeMap rankFromSource;
  EdgeMap rankFromTarget;
  /**
   * Per-pass weight that both sorting and ranking read, filled from edgeWeight.
   */
  EdgeMap edgeWeightInput;
  /**
   * Starts at NEGATIVE_INFINITY, so an edge never scored falls below any finite threshold.
   */
  EdgeMap edgeRedundancy;
  /**
   * Maps each node to an Edge[] of its incident edges, sorted by descending weight.
   */
  NodeMap nodeAlters;
  /**
   * Set by setSimmelianStrength; computeEdgeRanking reads it, so that method needs it set first.
   */
  private ArrayList<Triangle> listTriangles;
  /**
   * Boolean edge attribute. Edges reading false are hidden at the start of each pass, and dropped
   * edges are set to false unless the attribute is a WeightMap.
   */
  private Attribute<Edge> edgesToConsider;
  private Boolean removeEdges;
  private Boolean untilConvergence;
  private Boolean mstOnRedundancy;
  private final Boolean incrementalRedundancy = false;
  private Boolean autoThreshold;
  /**
   * Unboxed when neither mstOnRedundancy nor autoThreshold is set, so setThreshold must have been
   * called in that case.
   */
  private Double threshold;
  private boolean approxUnionMST;
  private Double approxFactor;
  private Double approxDelta;

  /**
   * Creates a new Network-level Simmelian Backbone layout. To perform the
   * actual backbone reduction, {@link #doLayout(Network)} must be called.
   */
  public SimBack() {
    super();
  }

  /**
   * Routes the flags through the setters, where parameterized becomes findBest. The threshold and
   * the edge weight attribute still need their own setters wherever the chosen mode reads them.
   */
  public SimBack(boolean parameterized, boolean rankingProvided, boolean removeEdges, boolean doLayout, boolean untilConvergence,
      boolean mstOnRedundancy, boolean autoThreshold) {

    setParameterized(parameterized);
    setRankingProvided(rankingProvided);
    setRemoveEdges(removeEdges);
    setDoLayout(doLayout);
    setUntilConvergence(untilConvergence);
    setMstOnRedundancy(mstOnRedundancy);
    setAutoThreshold(autoThreshold);
  }

  /**
   * The Boolean flags read here and in later passes are unboxed, so they must be set. Example with
   * untilConvergence: a graph of 100 edges loses 10 in the first pass, 90 differs from 100 and
   * another pass runs; a pass that drops nothing ends the loop. Without the flag, exactly one pass
   * runs.
   */
  public void doLayout(Network myNetwork) {

    network = myNetwork;
    Graph2D currentGraph = network.getGraph2D();
    hider = new GraphHider(currentGraph);

    int size;
    size = currentGraph.edgeCount();

    // Each pass records edgeCount() first and repeats only while the pass changed it. Hidden edges are
    // restored once, after the last pass; removed edges stay removed.
    do {
      size = currentGraph.edgeCount();

      // The cast selects the LayoutGraph overload, whose argument is ignored.
      doLayout((LayoutGraph) null);

    } while (untilConvergence && size != currentGraph.edgeCount());
    hider.unhideAll();
    hider = null;

  }

  /**
   * Runs the Simmelian Backbone computation on the graph of the current
   * network; the given layout graph is not used.
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    Graph2D coreGraph = network.getGraph2D();

    // Must come before weighting, because setSimmelianStrength and the loop below write into
    // edgeWeightInput. It also hides edges outside edgesToConsider, so every later step sees only
    // the remaining edges.
    initVariables(coreGraph);

    if (!rankingProvided) {
      setSimmelianStrength();
    } else {
      EdgeCursor edges = coreGraph.edges();
      while (edges.ok()) {
        // The caller-supplied attribute from setEdgeWeight is read as a double.
        edgeWeightInput.set(edges.edge(), edgeWeight.getDouble(edges.edge()));
        edges.next();
      }
    }

    logger.debug("create new edge attributes for ranking and redundancy");

    String name = edgeWeight.getName();
    // A weight attribute named "redundancy" becomes "backbone-weight (redundancy)", so its name
    // differs from the redundancy attribute created next.
    if (name.equals("ranking") || name.equals("redundancy")) {
      edgeWeight.setName("backbone-weight (" + name + ")");
    }

    AttributeInterface redundancyAttribute = (AttributeInterface) network.getEdgeAttributeManager().createAttribute("redundancy",
        AttributeStructure.AttributeType.Decimal);

    // Alters and ranks are both sorted by edgeWeightInput, so ranks never decrease along each
    // node's alter array. redundancyCalculation walks that array rank by rank and depends on this
    // order.
    CreateSortedAlters(coreGraph, nodeAlters, edgeWeightInput);

    localRanking(coreGraph, edgeWeightInput, rankFromSource, rankFromTarget);

    // Needs nodeAlters and both rank maps from the two calls above.
    localRedundancy(coreGraph, nodeAlters, rankFromSource, rankFromTarget, edgeRedundancy);

    double threholdValue;

    if (!findBest) {
      threholdValue = minOverlap;
    } else {
      threholdValue = .5;
    }

    // Computed before any removal, so the flags refer to the full scored graph.
    EdgeMap unionMST = unionMST(coreGraph, edgeRedundancy);

    // With findBest, scores are ratios of at most 1, so every edge lies below 2 and only edges
    // flagged in unionMST survive.
    if (mstOnRedundancy) {
      threholdValue = 2;
    } else if (autoThreshold) {
      // Mean over scored edges only, where NEGATIVE_INFINITY marks an unscored edge. Example:
      // scores 0.2 and 0.6 plus one unscored edge give 0.8 / 2 = 0.4, so the 0.2 edge and the
      // unscored one fall below.
      double sum = 0.0;
      int computed = 0;
      for (Edge edge : coreGraph.getEdgeArray()) {
        double value = edgeRedundancy.getDouble(edge);
        if (value != Double.NEGATIVE_INFINITY) {
          sum += value;
          computed++;
        }
      }

      // With no computed edges this is 0.0 / 0 = NaN; no redundancy compares below NaN, so nothing
      // is removed.
      threholdValue = sum / computed;
      System.out.println("threshold: " + threholdValue);
    } else {
      threholdValue = threshold;
    }

    System.out.println("Threshold: " + threholdValue);

    // Written before removeWeakTies changes the graph, including NEGATIVE_INFINITY for unscored
    // edges.
    redundancyAttribute.set(edgeRedundancy);

    removeWeakTies(coreGraph, edgeRedundancy, threholdValue, unionMST);

    if (doLayout) {
      LayoutUtils.doDefaultLayout(network);
    }
    disposeVariables(coreGraph);
  }

  /**
   * Peels edges off in rounds. Each round gives the current weak edges the round number as their
   * rank, drops their triangles from every edge's set, recounts and hides them, until no visible
   * edge remains. All edges are then unhidden and the ranks stored as the integer attribute
   * "edgeWeakRank".
   */
  private void computeEdgeRanking() {
    Graph2D coreGraph = network.getGraph2D();

    EdgeMap edgeToTriangles = coreGraph.createEdgeMap();
    EdgeMap edgeToTriangleCounts = coreGraph.createEdgeMap();
    initTrianglesOnEdges(coreGraph, edgeToTriangles, edgeToTriangleCounts);

    // A local hider, separate from the field, so its unhideAll restores only the edges hidden
    // here.
    GraphHider hider = new GraphHider(coreGraph);
    int curRank = 0;
    Set<Edge> weakEdges;
    EdgeMap edgeRanks = coreGraph.createEdgeMap();
    while (coreGraph.edgeCount() > 0) {
      weakEdges = getCurrentWeakEdges(coreGraph, edgeToTriangles, edgeToTriangleCounts);
      for (Edge edge : weakEdges) {
        edgeRanks.setInt(edge, curRank);
      }
      curRank++;
      for (Edge e : weakEdges) {

        // A triangle that contains a weak edge leaves the sets of all of its edges, so those
        // edges' counts drop in the recount below.
        for (Triangle triangle : (HashSet<Triangle>) edgeToTriangles.get(e)) {
          for (Edge edge : triangle.edges) {
            ((HashSet) edgeToTriangles.get(edge)).remove(triangle);
          }
        }
      }
      // The recount runs before hiding, so it still covers the weak edges of this round.
      setEdgeTriangleCount(coreGraph, edgeToTriangleCounts, edgeToTriangles);
      for (Edge e : weakEdges) {
        hider.hide(e);
      }
    }
    hider.unhideAll();

    AttributeInterface<Edge> weakRank = network.getEdgeAttributeManager().createAttribute("edgeWeakRank",
        AttributeStructure.AttributeType.Integer);
    weakRank.set(edgeRanks);
  }

  /**
   * An edge is weak when it has the fewest triangles at both of its endpoints. Example: node u
   * with counts 3, 1, 1 picks its two count-1 edges; one of them, uv, is returned only if v picks
   * it too. The first endpoint marks the edge in covered, and the second adds it to the result.
   */
  private Set<Edge> getCurrentWeakEdges(Graph2D coreGraph, EdgeMap edgeToTriangles, EdgeMap edgeToTriangleCounts) {
    Set<Edge> result = new HashSet<Edge>();

    EdgeMap covered = coreGraph.createEdgeMap();
    NodeCursor nodes = coreGraph.nodes();
    while (nodes.ok()) {
      Node curNode = nodes.node();
      Set<Edge> curWeakEdges = new HashSet<Edge>();
      if (curNode.degree() != 0) {
        // Ties keep every edge at the minimum.
        int curMinTriangles = Integer.MAX_VALUE;
        EdgeCursor edges = curNode.edges();
        while (edges.ok()) {
          Edge edge = edges.edge();
          int cTriangles = edgeToTriangleCounts.getInt(edge);
          if (cTriangles < curMinTriangles) {
            curWeakEdges.clear();
            curWeakEdges.add(edge);
            curMinTriangles = cTriangles;
          } else if (cTriangles == curMinTriangles) {
            curWeakEdges.add(edge);
          }
          edges.next();
        }
        for (Edge edge : curWeakEdges) {
          if (covered.getBool(edge)) {
            result.add(edge);
          } else {
            covered.setBool(edge, true);
          }
        }
      }
      nodes.next();
    }
    return result;
  }

  /**
   * Every edge starts with an empty set, so an edge in no triangle counts 0; each triangle is then
   * added to the set of each of its edges.
   */
  private void initTrianglesOnEdges(Graph2D coreGraph, EdgeMap edgeToTriangles, EdgeMap edgeToTriangleCounts) {
    for (Edge e : coreGraph.getEdgeArray()) {
      edgeToTriangles.set(e, new HashSet<Triangle>());
    }
    for (Triangle t : listTriangles) {
      for (Edge e : t.edges) {
        ((HashSet) edgeToTriangles.get(e)).add(t);
      }
    }
    setEdgeTriangleCount(coreGraph, edgeToTriangleCounts, edgeToTriangles);
  }

  /**
   * Count equals the set size, recomputed for every edge on each call.
   */
  private void setEdgeTriangleCount(Graph2D coreGraph, EdgeMap edgeToTriangleCounts, EdgeMap edgeToTriangles) {
    EdgeCursor edges = coreGraph.edges();
    while (edges.ok()) {
      Edge cE = edges.edge();
      edgeToTriangleCounts.setInt(cE, ((HashSet) edgeToTriangles.get(cE)).size());
      edges.next();
    }
  }

  /**
   * Releases the five maps created by initVariables; the next pass creates fresh ones.
   */
  private void disposeVariables(Graph source) {
    source.disposeEdgeMap(rankFromSource);
    source.disposeEdgeMap(rankFromTarget);
    source.disposeEdgeMap(edgeRedundancy);
    source.disposeEdgeMap(edgeWeightInput);
    source.disposeNodeMap(nodeAlters);
  }

  /**
   * Negating the scores makes a minimum spanning computation prefer high redundancy, and
   * multiplying by nodeCount before the int cast keeps fractional differences. Example: 0.75 with
   * 8 nodes gives -6, and 0.5 gives -4. An unscored edge negates to positive infinity, which casts
   * to Integer.MAX_VALUE.
   */
  private EdgeMap unionMST(Graph2D coreGraph, EdgeMap redundancyMap) {
    EdgeMap edgeWeightMap = coreGraph.createEdgeMap();
    for (Edge edge : coreGraph.getEdgeArray()) {
      edgeWeightMap.setInt(edge, (int) (-redundancyMap.getDouble(edge) * coreGraph.nodeCount()));
    }

    // The returned map is read with getBool, and removeWeakTies keeps every flagged edge.
    EdgeMap unionMST = null;
    if (approxUnionMST) {
      unionMST = SpanningTreesK.MinMST(coreGraph, edgeWeightMap, true, false, approxFactor, approxDelta);
    } else {
      unionMST = SpanningTrees.MinMST(coreGraph, edgeWeightMap, true, false);
    }
    return unionMST;
  }

  /**
   * Every edge's redundancy starts at NEGATIVE_INFINITY. Hiding uses the hider field set in
   * doLayout(Network).
   */
  private void initVariables(Graph2D source) {
    rankFromSource = source.createEdgeMap();
    rankFromTarget = source.createEdgeMap();
    nodeAlters = source.createNodeMap();
    edgeRedundancy = source.createEdgeMap();
    edgeWeightInput = source.createEdgeMap();

    EdgeCursor edges = source.edges();
    while (edges.ok()) {
      edgeRedundancy.setDouble(edges.edge(), Double.NEGATIVE_INFINITY);
      edges.next();
    }

    // if we are working on subset of edges, hide the rest
    if (edgesToConsider == null) {
      return;
    }
    // Edges flagged false are hidden before the alters are built, so degrees, ranks and scores
    // cover only flagged edges.
    for (Edge edge : source.getEdgeArray()) {
      if (!edgesToConsider.getBool(edge)) {
        hider.hide(edge);
      }
    }
  }

  /**
   * Stores one sorted Edge[] per node, which localRedundancy and redundancyCalculation read.
   */
  private void CreateSortedAlters(Graph2D coreGrah, NodeMap nodeAlters2, EdgeMap sortingWeight) {
    NodeCursor nodes = coreGrah.nodes();
    while (nodes.ok()) {
      Node node = nodes.node();
      // adjacent edges of the current node, sorted by descending weight
      nodeAlters2.set(node, getDescEdgesForNode(node, sortingWeight));
      nodes.next();
    }
  }

  /**
   * Sorts again on its own rather than reading nodeAlters, so both must use the same weight map
   * for the ranks to match the alter array order. weight_last starts at Double.MAX_VALUE, so the
   * first edge lifts the rank from 0 to 1, making ranks 1-based.
   */
  public void localRanking(Graph coreGraph, EdgeMap edgeRank, EdgeMap rankSource, EdgeMap rankTarget) {
    int count, rank;
    double weight, weight_last;
    NodeCursor nodes = coreGraph.nodes();
    while (nodes.ok()) {
      Node node = nodes.node();
      // adjacent edges of the current node, sorted by descending weight
      Edge[] adjedges = getDescEdgesForNode(node, edgeRank);
      count = 1;
      rank = 0;
      weight_last = Double.MAX_VALUE;
      // Ties share a rank and the next rank skips past them, so weights 5, 5, 3 get ranks 1, 1, 3.
      // Each endpoint stores its own rank, in rankSource when it is edge.source().
      for (Edge edge : adjedges) {
        weight = edgeRank.getDouble(edge);
        if (weight < weight_last) {
          rank += count;
          weight_last = weight;
          count = 1;
        } else {
          count++;
        }
        if (edge.source().equals(node)) {
          rankSource.setInt(edge, rank);
        } else {
          rankTarget.setInt(edge, rank);
        }
      }
      nodes.next();
    }
  }

  /**
   * The array is sized by node.degree() and filled from node.edges(), so both must give the same count.
   * Negating the comparison sorts by descending weight. Arrays.sort on objects is stable, so equal
   * weights keep cursor order.
   */
  private Edge[] getDescEdgesForNode(Node node, final EdgeMap sortingWeight) {
    int nodedeg = node.degree();
    Edge[] edges = new Edge[nodedeg];
    int i = 0;
    EdgeCursor curiedg = node.edges();
    while (curiedg.ok()) {
      edges[(i++)] = curiedg.edge();
      curiedg.next();
    }
    Arrays.sort(edges, new Comparator<Edge>() {

      @Override
      public int compare(Edge o1, Edge o2) {
        return -Double.compare(sortingWeight.getDouble(o1), sortingWeight.getDouble(o2));
      }
    });
    return edges;
  }

  /**
   * Scores edges from each endpoint's alter list, so an edge reached from both ends is computed
   * twice, with the same result.
   */
  public void localRedundancy(Graph coreGraph, NodeMap nodeAlters, EdgeMap rankFromSource, EdgeMap rankFromTarget,
      EdgeMap redundancyMap) {
    NodeCursor nodes = coreGraph.nodes();
    while (nodes.ok()) {
      Edge[] sorted = (Edge[]) nodeAlters.get(nodes.node());
      for (Edge edge : sorted) {
        // In restricted mode without findBest, the walk stops at the first alter ranked above
        // maxRanking; ranks never decrease along the array, so every later alter is beyond it too.
        // An edge cut off at both endpoints keeps NEGATIVE_INFINITY.
        if (!findBest && restricted
            && (edge.source() == nodes.node() ? rankFromSource : rankFromTarget).getInt(edge) > maxRanking) {
          break;
        }
        redundancyMap.setDouble(edge, redundancyCalculation(edge));
      }
      nodes.next();
    }
  }

  /**
   * Walks both endpoints' sorted alters in step, one rank at a time. An alter seen on both sides
   * raises cutCount and leaves the unmatched set, so after each rank the ratio is the Jaccard
   * overlap of the neighbourhoods so far. Example: source alters a, b, c and target alters b, c, d
   * give 2 / (2 + 1 + 1) = 0.5.
   */
  private double redundancyCalculation(Edge edge) {

    Node source = edge.source(), target;
    Edge[] alters_scorce = (Edge[]) nodeAlters.get(source), alters_target;
    HashSet<Integer> neigh_source = new HashSet<Integer>(), neigh_target = new HashSet<Integer>();

    target = edge.target();
    alters_target = (Edge[]) nodeAlters.get(target);

    double setOverlap, curCut = 0;
    int rank, cutCount, pos_s, pos_t, maxRank;
    // findBest walks up to the larger degree, which covers every rank; otherwise only ranks 1 to
    // maxRanking are compared.
    maxRank = findBest ? Math.max(alters_scorce.length, alters_target.length) : maxRanking;

    cutCount = 0;
    pos_s = pos_t = 0;
    for (rank = 1; rank <= maxRank; rank++) {

      while (pos_s < alters_scorce.length && rankFromNode(source, alters_scorce[pos_s]) == rank) {
        Node curAlt = alters_scorce[pos_s].opposite(source);
        // Without reciprocityCheck, the other endpoint is never counted as an alter.
        if ((reciprocityCheck) || (curAlt != target)) {
          if (neigh_target.contains(curAlt.index())) {
            cutCount++;
            neigh_target.remove(curAlt.index());
          } else {
            neigh_source.add(curAlt.index());
          }
        }
        pos_s++;
      }

      while (pos_t < alters_target.length && rankFromNode(target, alters_target[pos_t]) == rank) {
        Node currentAlternative = alters_target[pos_t].opposite(target);
        if ((reciprocityCheck) || (currentAlternative != source)) {
          // The target's alter "source" is counted as target itself, which matches the target that
          // the source side added, so the two endpoints form one shared alter.
          if (reciprocityCheck && currentAlternative == source) {
            currentAlternative = target;
          }
          if (neigh_source.contains(currentAlternative.index())) {
            cutCount++;
            neigh_source.remove(currentAlternative.index());
          } else {
            neigh_target.add(currentAlternative.index());
          }
        }
        pos_t++;
      }
      // overlap of the neighbourhoods seen up to the current rank
      setOverlap = 1.0 * cutCount / ((cutCount + neigh_source.size() + neigh_target.size()));
      if (setOverlap > curCut) {
        curCut = setOverlap;
      }
    }

    // findBest returns the best ratio over all ranks, in [0, 1]; otherwise it returns the integer
    // count of shared alters within maxRanking.
    return (findBest ? curCut : cutCount);
  }

  private int rankFromNode(Node node, Edge edge) {
    if (node == edge.source()) {
      return rankFromSource.getInt(edge);
    } else {
      return rankFromTarget.getInt(edge);
    }
  }

  /**
   * Runs the triad census over the whole network and keeps its triangles in listTriangles. The
   * "triadType300" attribute, created with default 0 if absent, replaces any weight set through
   * setEdgeWeight. edgeWeightInput must already exist, so initVariables runs first.
   */
  private void setSimmelianStrength() {
    logger.debug("calculating triad cenus for Simmelian strength");
    TriadCensusCard triadCensus = new TriadCensusCard(null, null);
    triadCensus.runAlgorithm(network);

    listTriangles = triadCensus.getTriangles();

    edgeWeight = ((AttributeInterface) network.getEdgeAttributeManager().getAttribute("triadType300"));

    if (edgeWeight == null) {
      edgeWeight = (network.getEdgeAttributeManager().createAttribute("triadType300",
          AttributeStructure.AttributeType.Integer, Integer.valueOf(0)));
    }

    Graph2D coreGraph = network.getGraph2D();
    for (Edge edge : coreGraph.getEdgeArray()) {
      edgeWeightInput.set(edge, edgeWeight.get(edge));
    }
  }

  private void removeWeakTies(final Graph2D coreGraph, EdgeMap redundancy, double threholdValue, EdgeMap unionMST) {

    // The finally below makes the post event fire even if removal throws.
    network.fireNetworkModificationPreEvent("removing weak links");

    try {
      Edge curEdge;
      double curRedundancy;

      EdgeCursor edges = coreGraph.edges();

      while (edges.ok()) {
        curEdge = edges.edge();
        curRedundancy = redundancy.getDouble(curEdge);

        // An edge is dropped only if its score is below the threshold and unionMST does not flag
        // it.
        if (curRedundancy < threholdValue) {
          if (!unionMST.getBool(curEdge)) {
            // Clearing the flag makes initVariables hide the edge in later passes too; WeightMap
            // attributes are left unchanged.
            if (edgesToConsider != null && !(edgesToConsider instanceof WeightMap)) {
              edgesToConsider.setBool(curEdge, false);
            }
            // removeEdges deletes the edge for good; otherwise the edge is hidden and then
            // restored by doLayout(Network) after the last pass.
            if (removeEdges) {
              coreGraph.removeEdge(curEdge);

            } else {
              hider.hide(curEdge);
            }
          }
        }

        edges.next();
      }
    } finally {
      network.fireNetworkModificationPostEvent("removing weak links");
    }
  }

  /**
   * Read as weight only when rankingProvided is set; otherwise setSimmelianStrength replaces it
   * each pass.
   */
  public void setEdgeWeight(AttributeInterface<Edge> newWeightSettings) {
    logger.debug("set edge weight to " + newWeightSettings.getName());
    edgeWeight = newWeightSettings;
  }

  public void setRankingProvided(boolean rankingProvided) {
    logger.debug("set ranking provided to " + rankingProvided);
    this.rankingProvided = rankingProvided;
  }

  public void setMaxRanking(int maxRanking) {
    logger.debug("set maximum ranking to " + maxRanking);
    this.maxRanking = maxRanking;
  }

  public void setMinOverlap(int minOverlap) {
    logger.debug("set minimum overlap to " + minOverlap);
    this.minOverlap = minOverlap;
  }

  public void setRestricted(Boolean restricted) {
    logger.debug("set restricted comparison to " + restricted);
    this.restricted = restricted;
  }

  public void setMediator(Mediator mediator) {
    logger.debug("save mediator as local field");
    this.mediator = mediator;
  }

  public void setDoLayout(Boolean doLayout) {
    logger.debug("set layout choice to " + doLayout);
    this.doLayout = doLayout;
  }

  /**
   * parameterized selects the count-at-maxRanking mode, and findBest stores its inverse.
   */
  public void setParameterized(Boolean parameterized) {
    logger.debug("set parameterized to " + parameterized);
    findBest = !parameterized;
  }

  public void setUseEgoAsAlter(Boolean myreciprocity) {
    logger.debug("set reciprocity to " + myreciprocity);
    reciprocityCheck = myreciprocity;
  }

  /**
   * Returns false for every graph.
   */
  @Override
  public boolean canLayout(LayoutGraph graph) {
    return false;
  }

  /**
   * null means every edge is considered.
   */
  public void setEdgesToConsider(Attribute<Edge> edgesToConsider) {
    this.edgesToConsider = edgesToConsider;
  }

  public void setRemoveEdges(Boolean removeEdges) {
    this.removeEdges = removeEdges;
  }

  public void setUntilConvergence(Boolean untilConvergence) {
    this.untilConvergence = untilConvergence;
  }

  public void setMstOnRedundancy(Boolean mstOnRedundancy) {
    this.mstOnRedundancy = mstOnRedundancy;
  }

  public void setAutoThreshold(Boolean autoThreshold) {
    this.autoThreshold = autoThreshold;
  }

  public void setThreshold(Double threshold) {
    this.threshold = threshold;
  }

  /**
   * Selects SpanningTreesK.MinMST with approxFactor and approxDelta instead of
   * SpanningTrees.MinMST.
   */
  public void setApproxUnionMst(Boolean approxUnionMst) {
    approxUnionMST = approxUnionMst;
  }

  public void setApproxFactor(Double approxFactor) {
    this.approxFactor = approxFactor;
  }

  public void setApproxDelta(Double approxDelta) {
    this.approxDelta = approxDelta;
  }
}
