/*
 * Moves rectangle centers apart until no two boxes overlap, by repeating two steps. First it
 * builds a proximity graph over the current centers from a Delaunay triangulation, adding in a
 * second pass an edge for every overlapping pair. Then it gives each edge a factor by which its
 * current length should grow and solves one stress-majorization step with a conjugate gradient
 * solver. Positions live in the parallel arrays nodeX and nodeY, indexed like the input rectangles
 * and like the proximity graph's node indices; computeDT keeps these aligned by creating nodes in
 * input order. The static RemoveOverlap methods run the whole loop and return the final centers,
 * and subclasses change only the shape test hasOverlapByShape.
 */
package de.caldenia.visualization.layout.overlapRemoval;

import de.caldenia.algorithms.geometry.delaunay_triangulation.DelaunayTriangulation;
import de.caldenia.algorithms.geometry.delaunay_triangulation.Point;
import de.caldenia.algorithms.geometry.delaunay_triangulation.Triangle;
import de.caldenia.base.Mediator;
import de.caldenia.util.EdgeMapScopeGuard;
import de.caldenia.util.math.ConjugateGradientSolver;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.LinearAlgebraException;
import de.caldenia.util.math.MutableDoubleMatrix2D;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.OverlapReporter;
import org.calderio.graphml.i.Rect;

/**
 * Node overlap removal based on a proximity graph (Delaunay triangulation) and stress
 * minimization.
 */
public class NodeOverlapRemoval {
  private static Logger logger = Logger.getLogger(NodeOverlapRemoval.class);

  // proximity graph
  Graph proximityGraph = new Graph();

  // each node corresponds to an index in this array
  protected Node[] nodes;
  /**
   * Number of input rectangles, fixed at construction; the graph, the arrays and the matrices all
   * use this many rows.
   */
  protected int numNodes;

  /**
   * Half the rectangle width plus a quarter of the separation, so rectOverlap can add two of these
   * and compare the sum with the center distance.
   */
  protected double[] nodeWidth;
  protected double[] nodeHeight;

  /**
   * Center coordinates, overwritten by every stress step and returned as the result.
   */
  double[] nodeX;
  double[] nodeY;

  protected NodeOverlapRemovalSettings settings;

  /**
   * Counts iterations across both passes of removeOverlap, so settings.whileLoopIterations caps
   * their sum, not each pass.
   */
  int currIter = 0;

  protected NodeOverlapRemoval(Rectangle2D.Double[] rects,
      NodeOverlapRemovalSettings settings) {
    // Settings must be set before sizes are computed, because initNodePositionsAndSize reads
    // settings.nodeSeperation.
    setSettings(settings);
    initNodePositionsAndSize(rects);
  }

  protected NodeOverlapRemoval(Rectangle2D.Double[] rects) {
    this(rects, new NodeOverlapRemovalSettings());
  }

  /**
   * nextIteration is called before the counter check, so each pass runs at least once even when
   * the cap is already reached. The second pass catches overlapping pairs that are not
   * triangulation neighbours.
   */
  protected void removeOverlap() {
    currIter = 0;
    if (settings.doInitRandomization) {
      this.randomize();
    }
    while (nextIteration(false) && currIter < settings.whileLoopIterations) {
    }
    logger.debug("NeededIterationsFirstPass: " + currIter);
    // do a second pass in which additionally all pairs of overlapping nodes
    // are connected by an edge
    while (nextIteration(true) && currIter < settings.whileLoopIterations) {
    }
    logger.debug("NeededIterationsSecondPass: " + currIter);
  }

  /**
   * performs the next single iteration overlap calculation and position optimization.
   *
   * @param secondPass
   *          if true connect all pairs of overlapping nodes
   * @return true if overlaps were detected
   */
  private boolean nextIteration(boolean secondPass) {
    // rebuild the proximity graph from the current positions
    computeDT(proximityGraph);
    if (secondPass) {
      // add edges between all overlapping nodes
      addEdgesBetweenOverlappingNodes(proximityGraph);
    }
    // after the proximity graph is built the edge map is filled with
    // the appropriate preferred impact distance between source and target
    // for each edge
    try (EdgeMapScopeGuard egeMap = new EdgeMapScopeGuard(proximityGraph)) {
      // All edge weights are filled first; stress is minimized only when some pair overlaps, so an
      // overlap-free iteration leaves positions unchanged and ends the pass.
      boolean overlap = calculateOverlapFactors(proximityGraph, egeMap.get());
      if (overlap) {
        minimizeStress(proximityGraph, egeMap.get());
      }
      currIter++;
      return overlap;
    }
  }

  /**
   * Copies the proximity graph into a newly created network, placing each node at its current
   * center; this relies on graph node i matching nodeX[i] and nodeY[i].
   */
  private void ShowProxGraph(Graph graph) {
    Graph2D graph2d = Mediator.getInstance().createNetwork().getGraph2D();
    Node[] nodes = graph.getNodeArray();
    NodeMap nmap = graph.createNodeMap();

    for (int i = 0; i < numNodes; ++i) {
      Node n = graph2d.createNode();
      graph2d.setCenter(n, nodeX[i], nodeY[i]);
      nmap.set(nodes[i], n);
    }
    for (Edge edge : graph.getEdgeArray()) {
      graph2d.createEdge((Node) nmap.get(edge.source()), (Node) nmap.get(edge.target()));
    }
  }

  /**
   * Compute the delaunay triangulation and add all appropriate edges to the proxomity graph
   *
   * @param proximityGraph
   */
  private void computeDT(Graph proximityGraph) {
    // Clearing drops the nodes too, so they are recreated in input order to keep node index equal
    // to rectangle index.
    proximityGraph.clear();
    Map<Point, Point> coord2Point = new TreeMap<>();
    nodes = new Node[numNodes];
    for (int i = 0; i < numNodes; i++) {
      nodes[i] = proximityGraph.createNode();
      Point p = new Point(nodeX[i], nodeY[i]);
      // Centers with identical coordinates are merged by the TreeMap's key comparison into one
      // triangulation point that keeps all their nodes as reference objects.
      Point q = coord2Point.putIfAbsent(p, p);
      if (q != null) {
        p = q;
      }
      p.addRefObj(nodes[i]);
    }

    Iterator<Triangle> triangles = new DelaunayTriangulation(coord2Point.keySet())
        .trianglesIterator();
    while (triangles.hasNext()) {
      Triangle t = triangles.next();
      // Half-plane triangles contribute no edges.
      if (t.isHalfplane()) {
        continue;
      }
      // Every node at one corner is joined to every node at the other two corners, so merged
      // points all get edges, but nodes sharing one point are not joined here. Both directions are
      // checked because edges are created directed but treated as undirected.
      for (Iterator<Node> it1 = t.getA().getRefObjs().iterator(); it1.hasNext();) {
        Node v = it1.next();
        for (Iterator<Node> it2 = t.getB().getRefObjs().iterator(); it2.hasNext();) {
          Node w = it2.next();
          for (Iterator<Node> it3 = t.getC().getRefObjs().iterator(); it3.hasNext();) {
            Node u = it3.next();
            if (!proximityGraph.containsEdge(v, w) && !proximityGraph.containsEdge(w, v)) {
              proximityGraph.createEdge(v, w);
            }
            if (!proximityGraph.containsEdge(w, u) && !proximityGraph.containsEdge(u, w)) {
              proximityGraph.createEdge(w, u);
            }
            if (!proximityGraph.containsEdge(v, u) && !proximityGraph.containsEdge(u, v)) {
              proximityGraph.createEdge(v, u);
            }
          }
        }
      }
    }

  }

  /**
   * Store the data of rects in the helper variables nodeX, nodeY, nodeWidth, nodeHeight and
   * consider the additionally required seperation space of settings.nodeSeperation.
   *
   * @param rects
   */
  private void initNodePositionsAndSize(Rectangle2D.Double[] rects) {
    // Example: width 10 and separation 8 give halfSeperation 4 and nodeWidth (10 + 4) / 2 = 7, so
    // each half extent grows by a quarter of the separation and a neighbouring pair by half of it.
    double halfSeperation = settings.nodeSeperation / 2.;

    numNodes = rects.length;
    nodeX = new double[numNodes];
    nodeY = new double[numNodes];
    nodeWidth = new double[numNodes];
    nodeHeight = new double[numNodes];
    for (int i = 0; i < numNodes; ++i) {
      final Rectangle2D.Double rect = rects[i];
      // Centers, not corners, are stored; the returned points are centers as well.
      nodeX[i] = rect.x + rect.width / 2.;
      nodeY[i] = rect.y + rect.height / 2.;
      nodeWidth[i] = (rect.width + halfSeperation) / 2.;
      nodeHeight[i] = (rect.height + halfSeperation) / 2.;
    }
  }

  /**
   * Connect all pairs of overlapping nodes
   *
   * @param proxGraph
   */
  private void addEdgesBetweenOverlappingNodes(Graph proxGraph) {
    // Builds each node's full box from center and half extents, lets OverlapReporter propose
    // candidate pairs, rechecks each with Rect.intersects, and adds an edge only if none exists in
    // either direction. Array position i maps to node i because computeDT created the nodes in
    // that order.
    Node[] nodes = proxGraph.getNodeArray();

    ItemList rectangles = new ItemList();
    final Map rect2node = new HashMap();

    for (int i = 0; i < numNodes; i++) {
      Rect b =
          new Rect(nodeX[i] - nodeWidth[i], nodeY[i] - nodeHeight[i],
              nodeWidth[i] * 2., nodeHeight[i] * 2.);
      rectangles.add(b);
      rect2node.put(b, nodes[i]);
    }

    OverlapReporter.reportOverlaps(rectangles, new OverlapReporter.OverlapCallback() {

      public void checkIntersection(Object boxA, Object boxB) {
        final Rect box1 = (Rect) boxA;
        final Rect box2 = (Rect) boxB;

        if (!Rect.intersects(box1, box2)) {
          return;
        }
        if (proxGraph.containsEdge((Node) rect2node.get(box1),
            (Node) rect2node.get(box2))
            || proxGraph.containsEdge((Node) rect2node.get(box2),
                (Node) rect2node.get(box1))) {
          return;
        }
        proxGraph.createEdge((Node) rect2node.get(box1), (Node) rect2node.get(box2));
      }
    });
  }

  /**
   * Builds L_w: for each edge the off-diagonal entry is -w_ij with w_ij = 1 / (r_ij * d_ij)^2,
   * r_ij the edge factor and d_ij the current center distance. The diagonal, kept in the last
   * slot, is the row sum, so each row sums to zero. Example: r = 1.5, d = 2 gives 1/9, and because
   * r > 1 it is multiplied by stressWeightOverlap, 100, to about 11.1.
   */
  private DoubleMatrix2D calculateWeightedLaplacian(Graph graph, EdgeMap w) {
    Node[] nodes = graph.getNodeArray();
    int[][] neighbors = new int[graph.nodeCount()][];
    double[][] values = new double[graph.nodeCount()][];
    for (int i = 0; i < graph.nodeCount(); i++) {

      Node n = nodes[i];
      neighbors[i] = new int[n.degree() + 1];
      values[i] = new double[n.degree() + 1];
      int j = 0;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next(), j++) {
        Edge e = ec.edge();
        Node opp = e.opposite(n);
        // opp.index() serves both as matrix column and as index into nodeX and nodeY, which holds
        // because nodes were created in input order.
        int oppIndex = opp.index();

        double r_ij = w.getDouble(e);
        double d_ij = Math.sqrt((nodeX[i] - nodeX[oppIndex])
            * (nodeX[i] - nodeX[oppIndex]) + (nodeY[i] - nodeY[oppIndex])
                * (nodeY[i] - nodeY[oppIndex]));
        double denom = (r_ij * d_ij) * (r_ij * d_ij);
        double w_ij = 1.0 / (denom);
        if (r_ij > 1) {
          // assign higher weights in order to solve node overlaps
          w_ij = settings.stressWeightOverlap * w_ij;
        }
        neighbors[i][j] = opp.index();
        values[i][j] = -w_ij;
        values[i][values[i].length - 1] += w_ij;
      }
      neighbors[i][neighbors[i].length - 1] = i;
    }

    // Sorts each row's columns ascending through an index permutation, so the values move with
    // their columns and the diagonal lands in its ordered place.
    for (int i = 0; i < graph.nodeCount(); i++) {
      final int[] nn = neighbors[i];
      final double[] vv = values[i];
      Integer[] indirectSort = new Integer[nn.length];
      for (int j = 0; j < indirectSort.length; j++) {
        indirectSort[j] = j;
      }
      Arrays.sort(indirectSort, new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
          int diff = nn[o1] - nn[o2];
          if (diff < 0) {
            return -1;
          } else if (diff > 0) {
            return 1;
          } else {
            return 0;
          }
        }

      });

      int[] newNN = new int[nn.length];
      double[] newVV = new double[nn.length];
      for (int j = 0; j < nn.length; j++) {
        newNN[j] = nn[indirectSort[j]];
        newVV[j] = vv[indirectSort[j]];
      }
      neighbors[i] = newNN;
      values[i] = newVV;
    }

    return createCompressedRowMatrix(neighbors, values, graph.edgeCount() * 2
        + graph.nodeCount());
  }

  /**
   * Row i receives the column indices and values the caller prepared; the matrix is square with
   * one row per node.
   */
  private DoubleMatrix2D createCompressedRowMatrix(int[][] neighbors, double[][] values,
      int numberOfNonZeroEntries) {
    final int numberOfRows = neighbors.length;
    final MutableDoubleMatrix2D weightedLaplacian2 =
        LinearAlgebra.makeSparse(numberOfRows, numberOfRows);
    for (int i = 0; i < neighbors.length; i++) {
      int[] ns = neighbors[i];
      double[] vs = values[i];
      for (int j = 0; j < ns.length; j++) {
        weightedLaplacian2.setDouble(i, ns[j], vs[j]);
      }
    }
    return weightedLaplacian2;
  }

  /**
   * Builds L_Z with the same w_ij as L_w, but the off-diagonal entry is -w_ij * (r_ij * d_ij) /
   * d_ij, that is -w_ij * r_ij, so each edge's target length is its current length times its
   * factor. Example: r = 1.5, d = 2 gives w = 100/9 with the overlap weighting and an entry of
   * about -16.7.
   */
  private DoubleMatrix2D calculateLXmatrix(Graph graph, EdgeMap w) {
    Node[] nodes = graph.getNodeArray();
    int[][] neighbors = new int[graph.nodeCount()][];
    double[][] values = new double[graph.nodeCount()][];
    for (int i = 0; i < graph.nodeCount(); i++) {

      Node n = nodes[i];
      neighbors[i] = new int[n.degree() + 1];
      values[i] = new double[n.degree() + 1];
      int j = 0;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next(), j++) {
        Edge e = ec.edge();
        Node opp = e.opposite(n);
        int oppIndex = opp.index();
        double r_ij = w.getDouble(e);

        double d_ij_x = (nodeX[i] - nodeX[oppIndex]);
        double d_ij_y = (nodeY[i] - nodeY[oppIndex]);
        double d_ij = Math.sqrt(d_ij_x * d_ij_x + d_ij_y * d_ij_y);

        double baseFactor = r_ij * d_ij;
        double denom = (baseFactor) * (baseFactor);
        double w_ij = 1.0 / (denom);
        if (r_ij > 1) {
          // assign higher weights in order to solve node overlaps
          w_ij = settings.stressWeightOverlap * w_ij;
        }

        neighbors[i][j] = opp.index();
        values[i][j] = -w_ij * baseFactor / d_ij;
        values[i][values[i].length - 1] += w_ij * baseFactor / d_ij;
      }
      neighbors[i][neighbors[i].length - 1] = i;
    }

    for (int i = 0; i < graph.nodeCount(); i++) {
      final int[] nn = neighbors[i];
      final double[] vv = values[i];
      Integer[] indirectSort = new Integer[nn.length];
      for (int j = 0; j < indirectSort.length; j++) {
        indirectSort[j] = j;
      }
      Arrays.sort(indirectSort, new Comparator<Integer>() {
        public int compare(Integer o1, Integer o2) {
          int diff = nn[o1] - nn[o2];
          if (diff < 0) {
            return -1;
          } else if (diff > 0) {
            return 1;
          } else {
            return 0;
          }
        };
      });

      int[] newNN = new int[nn.length];
      double[] newVV = new double[nn.length];
      for (int j = 0; j < nn.length; j++) {
        newNN[j] = nn[indirectSort[j]];
        newVV[j] = vv[indirectSort[j]];
      }
      neighbors[i] = newNN;
      values[i] = newVV;
    }

    return createCompressedRowMatrix(neighbors, values, graph.edgeCount() * 2
        + graph.nodeCount());
  }

  private void minimizeStress(Graph graph, EdgeMap w) {
    DoubleMatrix2D L_w = calculateWeightedLaplacian(graph, w);
    DoubleMatrix2D L_Z = calculateLXmatrix(graph, w);

    DoubleMatrix2D L_Z_mult_x;
    DoubleMatrix2D L_Z_mult_y;

    double[] b_x;
    double[] b_y;

    // Example: 400 nodes give max(10, 20) = 20 solver iterations; the residual target shrinks with
    // the node count, so 0.01 and 100 nodes give 1e-4.
    int maxIteration = Math.max(10, (int) Math.sqrt(graph.nodeCount()));
    // what size residual two norm should be acceptable
    double solverResTwoNorm = settings.residualTwoNorm / graph.nodeCount();

    L_Z_mult_x = L_Z;
    L_Z_mult_y = L_Z;
    // One matrix serves both axes because it depends only on distances and factors; the right-hand
    // side is L_Z times the current coordinates.
    b_x = L_Z_mult_x.multiply(nodeX);
    b_y = L_Z_mult_y.multiply(nodeY);

    // Copies serve as starting guess and as the answer kept if the solver fails.
    double[] x_0 = Arrays.copyOf(nodeX, nodeX.length);
    double[] y_0 = Arrays.copyOf(nodeY, nodeY.length);

    ConjugateGradientSolver s = LinearAlgebra.makeSolver();
    s.setMaxIterations(maxIteration);
    // Precision is the number of decimal digits in the target, at least 3: 1e-4 gives 4, while a
    // single node gives 1e-2, hence 2, raised to 3.
    s.setPrecision(Math.max(3, (int) -Math.log10(solverResTwoNorm)));

    setPreconditioning(graph.nodeCount(), L_w, s);

    // x and y are solved independently with the same L_w and solver settings.
    double[] xPos = solveLinearSystem(L_w, b_x, x_0, s);
    double[] yPos = solveLinearSystem(L_w, b_y, y_0, s);

    for (int i = 0; i < numNodes; i++) {
      nodeX[i] = xPos[i];
      nodeY[i] = yPos[i];
    }
  }

  /**
   * Jacobi preconditioning is switched on only when settings.usePreconditioner is true; otherwise
   * the solver is left as configured.
   */
  private void setPreconditioning(int n, DoubleMatrix2D L_w, ConjugateGradientSolver s) {
    if (!settings.usePreconditioner) {
      return;
    }
    s.setJacobiPreconditioned(true);
  }

  private double[] solveLinearSystem(DoubleMatrix2D L_w, double[] b_x,
      double[] x_0, ConjugateGradientSolver s) {
    double[] x;
    try {
      // If the solver throws, the copied start vector is returned, so that axis keeps its current
      // positions this iteration.
      x = s.solve(L_w, b_x, x_0);
    } catch (LinearAlgebraException e1) {
      x = x_0;
    }
    return x;
  }

  /**
   * Find out how many nodes can be expanded until they intersect with another node and store these
   * values in proximityGraphW edges.
   *
   * @param proxGraph
   * @param proximityGraphW
   * @return true if some overlap was found
   */
  private boolean calculateOverlapFactors(Graph proxGraph,
      EdgeMap proximityGraphW) {
    // Factors in (1, 1.001) are raised to exactly 1.001, since maxWeightSoFar never changes, and
    // all factors are capped at maxExpansionFactor, so a factor of 3 with cap 1.5 stores 1.5. The
    // weight is stored even when the shape test rejects the pair, so that edge still gets a longer
    // target whenever another pair triggers minimization.
    final double overlapFactorForceEpsilon = 0.001;
    boolean overlap = false;
    final double maxExpansionFactor = settings.maxExpansionFactor;
    double maxWeightSoFar = 1 + overlapFactorForceEpsilon;
    double overlapWeight = 0.;
    for (EdgeCursor ec = proxGraph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int sourceIndex = e.source().index();
      int targetIndex = e.target().index();
      overlapWeight =
          rectOverlap(nodeX[sourceIndex], nodeY[sourceIndex], nodeWidth[sourceIndex],
              nodeHeight[sourceIndex], nodeX[targetIndex], nodeY[targetIndex],
              nodeWidth[targetIndex], nodeHeight[targetIndex]);
      if (overlapWeight > 1 && overlapWeight < 1 + overlapFactorForceEpsilon) {
        // ensures that even nodes which are just nearly overlapping are moved by the
        // minimization process
        overlapWeight = maxWeightSoFar;
      }
      overlapWeight = Math.min(overlapWeight, maxExpansionFactor);
      if (overlapWeight > 1) {
        // The shape test is evaluated before the flag, so it runs for every expanding edge;
        // overlap turns true if any edge passes.
        overlap = hasOverlapByShape(sourceIndex, targetIndex) || overlap;
      }
      proximityGraphW.setDouble(e, overlapWeight);
    }
    return overlap;
  }

  /**
   * Overridden in {@link NodeOverlapRemovalByShape} to additionally consider the shapes of the
   * nodes.
   */
  protected boolean hasOverlapByShape(int source, int target) {
    // Here every box overlap counts as a real overlap.
    return true;
  }

  /**
   * Returns the factor by which the center distance must grow for the boxes to just touch, taking
   * the cheaper axis. Half-widths 7 + 5 over |dx| = 6 give 2 and half-heights 3 + 3 over |dy| = 4
   * give 1.5, so the result is 1.5; a factor of at most 1 means no overlap and becomes 1. A zero
   * offset on one axis gives positive infinity there, so the other axis decides.
   */
  public double rectOverlap(double node1x, double node1y, double node1w, double node1h,
      double node2x, double node2y, double node2w, double node2h) {
    return Math.max(
        Math.min((node1w + node2w) / Math.abs((node1x - node2x)),
            (node1h + node2h) / Math.abs(node1y - node2y)), 1);
  }

  public static Point2D.Double[] RemoveOverlap(Rectangle2D.Double[] rects,
      double nodeSeperation) {
    final NodeOverlapRemovalSettings s = new NodeOverlapRemovalSettings();
    s.nodeSeperation = nodeSeperation;
    return RemoveOverlap(rects, s);
  }

  public static Point2D.Double[] RemoveOverlap(Rectangle2D.Double[] rects,
      NodeOverlapRemovalSettings settings) {
    final NodeOverlapRemoval nrm = new NodeOverlapRemoval(rects, settings);
    nrm.removeOverlap();
    // Results are rectangle centers in input order, not top-left corners.
    Point2D.Double[] result = new Point2D.Double[rects.length];
    for (int i = 0; i < rects.length; i++) {
      result[i] = new Point2D.Double(nrm.nodeX[i], nrm.nodeY[i]);
    }
    return result;

  }

  NodeOverlapRemovalSettings getSettings() {
    return settings;
  }

  void setSettings(NodeOverlapRemovalSettings settings) {
    this.settings = settings;
  }

  public void randomize() {
    // Seeded, so a given seed always gives the same jitter. Each coordinate moves by a uniform
    // amount in [-epsilon, epsilon), which pulls apart centers that coincide and would otherwise
    // share one triangulation point.
    Random r = new Random(settings.seed);
    final double epsilon = settings.epsilon;
    for (int i = 0; i < numNodes; i++) {
      nodeX[i] += (r.nextDouble() - 0.5) * 2 * epsilon;
      nodeY[i] += (r.nextDouble() - 0.5) * 2 * epsilon;
    }
  }
}
