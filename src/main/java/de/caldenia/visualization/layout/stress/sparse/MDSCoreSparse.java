/*
 * Computes 2-D coordinates for graph nodes and writes them into a position array indexed by node
 * index. Each connected component, or each node group the caller supplies, is handled on its own.
 * A group shaped like a simple path is laid out by walking it from one end. Any other group is
 * placed by pivot MDS: the currently selected nodes are the pivots, their shortest-path distances
 * are double-centered, and a power-iteration SVD reduces them to two axes. Single nodes, and
 * non-path groups without selected nodes, keep the array's initial (0, 0); nothing offsets groups
 * against each other.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.P2D;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.SeededRandom;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;

public final class MDSCoreSparse {

  private static final Logger logger = Logger.getLogger(MDSCoreSparse.class);

  /**
   * Convergence threshold for eigenValueDecomposition. Iteration stops once every new unit vector
   * has an absolute dot product (cosine) at least this large with its predecessor.
   */
  private static final double EPSILON = 0.9999999999;

  /**
   * The -1/2 factor applied in double centering.
   */
  private static final double FACTOR = -1 / 2d;

  /**
   * A diagonal step of cost c moves c/√2 on each axis, so the step has length c; c = 1 gives about
   * (0.707, ±0.707).
   */
  private static final double SQRT_2 = Math.sqrt(2.0d);

  /**
   * Passed on to getPivotDistanceMatrix, which replaces it with the number of currently selected
   * nodes in the part being laid out.
   */
  private static final int DEFAULT_NUMBER_OF_PIVOTS = 250;

  private int m_numberOfPivots = DEFAULT_NUMBER_OF_PIVOTS;
  /**
   * Read by updatePathPosition to pick the step direction of path layouts.
   */
  private PATH_LAYOUT_STYLE m_pathLayoutStyle = PATH_LAYOUT_STYLE.HORIZONTAL;

  /**
   * Width of the position rows created here: path layouts write columns 0 and 1, and pivotMDS
   * computes one axis per column.
   */
  public static final int DIMENSION_COUNT = 2;

  public static enum PATH_LAYOUT_STYLE {
    HORIZONTAL,
    VERTICAL,
    DIAGONAL_UPWARD,
    DIAGONAL_DOWNWARD,
    RADIAL_STRESS_STYLE;
  }

  public void setNumberOfPivots(int num_pivots) {
    m_numberOfPivots = num_pivots;
  }

  public int getNumberOfPivots() {
    return m_numberOfPivots;
  }

  public void setPathLayoutStyle(PATH_LAYOUT_STYLE pathLayoutStyle) {
    m_pathLayoutStyle = pathLayoutStyle;
  }

  /**
   * Subspace power iteration for the R.length dominant eigenvectors of the square matrix Matrix.
   * Rectors needs R.length rows of length Matrix.length. On return its rows are orthonormal
   * eigenvector estimates (zero where the matrix has no further direction) and R holds the
   * matching absolute eigenvalue estimates. There is no iteration cap.
   */
  public static void eigenValueDecomposition(double[][] Matrix,
      double[][] Rectors, double[] R) {

    // The incoming contents of Rectors are overwritten with fixed-seed values, so the same matrix
    // always gives the same result.
    randomize(Rectors);
    int k = R.length;
    int n = Matrix.length;
    double Ok = 0.0;

    // These first norms only make the start vectors unit length; R is recomputed every round.
    for (int i = 0; i < k; i++) {
      R[i] = normalize(Rectors[i]);
    }

    while (Ok < EPSILON) {

      if (Double.isNaN(Ok) || Double.isInfinite(Ok))
        throw new ArithmeticException();

      // The old estimates are kept so the convergence test can compare them with the new ones
      // after multiplication.
      double[][] RVectors = new double[k][n];
      for (int i = 0; i < k; i++) {
        for (int j = 0; j < n; j++) {
          RVectors[i][j] = Rectors[i][j];
          Rectors[i][j] = 0;
        }
      }

      // Computes Matrixᵀ·v for each old vector; for the symmetric matrices that
      // singularValueDecomposition passes in, this equals Matrix·v.
      for (int i = 0; i < k; i++) {
        for (int j = 0; j < n; j++) {
          for (int p = 0; p < n; p++) {
            Rectors[i][p] += Matrix[j][p] * RVectors[i][j];
          }
        }
      }

      // Gram-Schmidt step: each vector loses its components along the earlier, already
      // orthogonalized vectors. Vector i therefore tends to the i-th dominant direction instead of
      // every vector collapsing onto the first.
      for (int i = 0; i < k; i++) {
        for (int j = 0; j < i; j++) {
          double p = prod(Rectors[j], Rectors[i]) / prod(Rectors[j], Rectors[j]);
          for (int q = 0; q < n; q++) {
            Rectors[i][q] -= p * Rectors[j][q];
          }
        }
      }

      // Each old vector had unit length, so the norm of its product with Matrix is the absolute
      // eigenvalue estimate stored in R.
      for (int i = 0; i < k; i++) {
        R[i] = normalize(Rectors[i]);
      }

      // A vector that came out as zero stays zero, so it counts as converged.
      Ok = 1.0d;
      // Example: dot products of 0.9999999999995 and 0.98 give Ok = 0.98, so another round runs.
      for (int l = 0; l < k; l++) {
        double t = R[l] == 0 ? 1.0d : Math.abs(prod(Rectors[l], RVectors[l]));
        Ok = Math.min(t, Ok);
      }

    }

  }

  /**
   * Each call restarts at seed 0, so repeated calls produce identical values. Row lengths are
   * taken from row 0.
   */
  public static void randomize(double[][] rectors) {
    SeededRandom ran = new SeededRandom(0L);

    for (int i = 0; i < rectors.length; i++) {
      for (int j = 0; j < rectors[0].length; j++) {
        rectors[i][j] = ran.nextDouble();
      }
    }
  }

  private static final long SEED = 0;

  /**
   * B has one row per pivot and one column per node. The eigenvectors of B·Bᵀ (pivots × pivots)
   * are left singular vectors, and the square roots of their eigenvalues are B's singular values.
   * Mapping each eigenvector through Bᵀ and normalizing gives the right singular vectors in
   * rightSV, with one entry per node.
   */
  private void singularValueDecomposition(double[][] B, double[][] rightSV,
      double[] singularValues) {

    int n = B.length;
    int k = rightSV.length;

    double[][] A = new double[n][n];
    selfprod(B, A);

    double[][] eigenvectors = new double[k][n];
    eigenValueDecomposition(A, eigenvectors, singularValues);

    for (int i = 0; i < rightSV.length; i++) {
      singularValues[i] = Math.sqrt(singularValues[i]);
    }

    // rightSV[i] becomes u_iᵀ·B, that is Bᵀ·u_i, with one entry per column of B.
    product(B, eigenvectors, rightSV);

    for (int i = 0; i < k; i++) {
      normalize(rightSV[i]);
    }

  }

  /**
   * Stores A·B in C: C[i][j] is the dot product of row i of A with column j of B. C needs A's row
   * count and B's column count, and its old values are overwritten.
   */
  public static void product(double[][] B, double[][] A, double[][] C) {
    for (int i = 0; i < C.length; i++) {
      for (int j = 0; j < B[0].length; j++) {
        C[i][j] = 0;
        for (int k = 0; k < B.length; k++) {
          C[i][j] += B[k][j] * A[i][k];
        }
      }
    }
  }

  private static double prod(double[] A, double[] B) {
    double res = 0.0d;
    for (int i = 0; i < A.length; i++) {
      res += A[i] * B[i];
    }
    return res;
  }

  /**
   * Scales rv to unit length in place and returns its length before scaling; a zero vector stays
   * zero and 0 is returned. Example: (3, 4) becomes (0.6, 0.8) and 5 is returned.
   */
  public static double normalize(double[] rv) {
    double nr = prod(rv, rv);
    nr = Math.sqrt(nr);

    if (nr != 0) {
      for (int i = 0; i < rv.length; i++) {
        rv[i] /= nr;
      }
    }

    return nr;
  }

  /**
   * Writes A·Aᵀ into B. Only entries with j ≤ i are computed and then mirrored, because the result
   * is symmetric. A needs at least one row.
   */
  public static void selfprod(double[][] A, double[][] B) {
    int n = A.length;
    int k = A[0].length;

    for (int i = 0; i < n; i++) {
      for (int j = 0; j <= i; j++) {
        double p = 0.0d;
        for (int l = 0; l < k; l++) {
          p += A[i][l] * A[j][l];
        }
        B[i][j] = p;
        B[j][i] = p;
      }
    }
  }

  /**
   * Every edge gets length 1.
   */
  public final double[][] mdsLayout(LayoutGraph graph) {
    return mdsLayout(graph, 1);
  }

  /**
   * The costs array is indexed by edge index.
   */
  public final double[][] mdsLayout(LayoutGraph graph, double edgeLen) {
    double[] costs = new double[graph.edgeCount()];
    Arrays.fill(costs, edgeLen);
    return mdsLayout(graph, costs);
  }

  public final double[][] mdsLayout(LayoutGraph graph,
      AttributeInterface<Edge> attr) {
    return mdsLayout(graph, Helper4Layouts.getCostsFromAttr(graph
        .getEdgeArray(), attr));
  }

  /**
   * The groups are the connected components found by GraphConnectivity, laid out one after another
   * into the same position array.
   */
  public final double[][] mdsLayout(LayoutGraph graph, double[] costs) {
    double[][] pos = new double[graph.nodeCount()][DIMENSION_COUNT];
    NodeList[] w = GraphConnectivity.getComponents(graph);
    for (NodeList nodes : w) {
      mdsLayout(graph, nodes, costs, pos);
    }
    return pos;
  }

  /**
   * Uses the caller's node groups instead of connected components, with unit edge costs.
   */
  public final double[][] mdsLayout(LayoutGraph graph, NodeList[] partitioning) {

    double[][] pos = new double[graph.nodeCount()][DIMENSION_COUNT];
    double[] unitEdgeLengths = new double[graph.edgeCount()];
    Arrays.fill(unitEdgeLengths, 1);

    for (NodeList nodes : partitioning) {
      mdsLayout(graph, nodes, unitEdgeLengths, pos);
    }
    return pos;
  }

  private void mdsLayout(LayoutGraph graph, NodeList nodes, double[] costs,
      double[][] m_pos) {

    // An empty list or a single node needs no layout and keeps (0, 0).
    if (nodes.size() <= 1) {
      return;
    }

    // A non-null start node means the group forms a simple path, which is laid out from that end.
    Node startNode = getRootedPath(graph, nodes);
    if (startNode != null) {
      doPathLayout(startNode, costs, m_pos);
    } else {
      PivotDistanceMatrix pivotDistanceMatrix = getPivotDistanceMatrix(graph,
          nodes, costs, m_numberOfPivots);

      double[][] pivotDistanceMatrixData = pivotDistanceMatrix.getDistanceMatrix();

      // No selected node lies in this group, so there are no pivot rows and the positions stay at
      // (0, 0).
      if (pivotDistanceMatrixData.length == 0) {
        return;
      }
      pivotMDS(graph, nodes, pivotDistanceMatrixData, m_pos);
    }
  }

  /**
   * Expects one distance row per pivot with one column per graph node. Only the m_pos rows of the
   * given nodes are written, one coordinate per m_pos column.
   */
  @SuppressWarnings("unchecked")
  public void pivotMDS(LayoutGraph graph, NodeList nodes,
      double[][] pivotDistanceMatrix, double[][] m_pos) {

    // Distance rows cover every graph node. They are cut down so that column j holds the j-th
    // node of the cursor, the order used when writing positions below.
    if (pivotDistanceMatrix.length > 0)
      pivotDistanceMatrix = resizePivotDistanceMatrix(pivotDistanceMatrix, nodes);

    // Centers the copy in place.
    centerPivotMatrix(pivotDistanceMatrix);

    // One row per output axis and one column per node of the group, in cursor order.
    double[][] eigenvectors = new double[m_pos[0].length][nodes.size()];
    double[] sqEigenvalues = new double[m_pos[0].length];

    singularValueDecomposition(pivotDistanceMatrix, eigenvectors, sqEigenvalues);

    // sqEigenvalues first holds singular values. Each axis becomes the unit right singular vector
    // scaled by the square root of its singular value; a singular value of 16, for example, scales
    // its vector by 4.
    for (int i = 0; i < eigenvectors.length; i++) {
      sqEigenvalues[i] = Math.sqrt(sqEigenvalues[i]);
      for (int j = 0; j < eigenvectors[0].length; j++) {
        eigenvectors[i][j] *= sqEigenvalues[i];
      }
    }

    int j = 0;
    for (NodeCursor nc = nodes.cursor(); nc.ok();) {
      for (int i = 0; i < m_pos[0].length; i++) {
        m_pos[nc.node().index()][i] = eigenvectors[i][j];
      }
      j++;
      nc.next();
    }
  }

  /**
   * Squares every entry, then double-centers it: A[r][c] becomes -1/2 · (d² − rowMean_r −
   * colMean_c + grandMean), with all means taken over the squared values. Example: [[0,1],[1,0]]
   * has every mean 0.5 and becomes [[0.25,−0.25],[−0.25,0.25]]. A needs at least one row.
   */
  public static void centerPivotMatrix(double[][] A) {
    int rows = A.length;
    int cols = A[0].length;
    double mean, row_mean, col_mean;

    double[] row_means = new double[rows];
    mean = 0;

    for (int r = 0; r < rows; r++) {
      row_mean = 0;
      for (int c = 0; c < cols; c++) {
        row_mean += ((A[r][c]) * (A[r][c]));
      }
      mean += row_mean;
      row_mean /= cols;
      row_means[r] = row_mean;
    }

    // Grand mean of the squared entries, computed before any entry is overwritten.
    mean /= (cols * rows);

    double tmp;

    // Row means come from the first pass. Column means are gathered here while squaring, so each
    // column is squared and row-adjusted first, and only then has its column mean subtracted.
    for (int c = 0; c < cols; c++) {
      col_mean = 0;
      for (int r = 0; r < rows; r++) {
        tmp = A[r][c];
        tmp *= tmp;

        A[r][c] = (tmp + mean) - row_means[r];
        col_mean += tmp;
      }
      col_mean /= rows;
      for (int r = 0; r < rows; r++) {
        A[r][c] = FACTOR * (A[r][c] - col_mean);
      }
    }
  }

  /**
   * Returns a new matrix with the same pivot rows but only the columns of the given nodes: column
   * j is the original column at the graph index of the j-th node in cursor order.
   */
  @SuppressWarnings("unchecked")
  public static double[][] resizePivotDistanceMatrix(
      double[][] pivotDistanceMatrix, NodeList nodes) {
    int j = 0;
    double[][] res = new double[pivotDistanceMatrix.length][nodes.size()];
    for (NodeCursor nc = nodes.cursor(); nc.ok();) {
      int index = nc.node().index();
      for (int i = 0; i < pivotDistanceMatrix.length; i++) {
        res[i][j] = pivotDistanceMatrix[i][index];
      }
      j++;
      nc.next();
    }
    return res;
  }

  /**
   * The pivots are the nodes currently selected in the active network that belong to the given
   * nodes. The pivotReference argument is replaced by their count.
   */
  @SuppressWarnings("unchecked")
  public PivotDistanceMatrix getPivotDistanceMatrix(LayoutGraph graph,
      NodeList nodes, double[] edgeCosts, int pivotReference) {

    double infinity = Double.MAX_VALUE;

    // the currently selected nodes serve as pivots
    List selected = Mediator.getInstance().getActiveNetwork()
        .getNodeAttributeManager().getSelectedItems();
    // Holds the group's nodes so each selected node can be tested for membership.
    HashSet<Node> componentNodes = new HashSet<Node>();
    for (NodeCursor cc = nodes.cursor(); cc.ok(); cc.next()) {
      componentNodes.add(cc.node());
    }
    pivotReference = 0;
    for (Node node : (List<Node>) selected) {
      if (componentNodes.contains(node)) {
        pivotReference++;
      }
    }

    if (pivotReference > nodes.size()) {
      pivotReference = nodes.size();
    }

    int numberOfVertices = graph.nodeCount();

    // One row per pivot, in the order the selection list gives them. Each row spans every graph
    // node and is narrowed later by resizePivotDistanceMatrix.
    double[][] distances = new double[pivotReference][numberOfVertices];
    HashMap<Node, Integer> pivotNodeToIndexmap = new HashMap<>();

    int[] pivotsIndicesArray = new int[pivotReference];
    double[] minPivoteNode2FurthestNodeDistance = new double[numberOfVertices];
    Arrays.fill(minPivoteNode2FurthestNodeDistance, infinity);
    NodeCursor nc = nodes.cursor();
    int pivoteNodeCount = 0;
    for (Node node : (List<Node>) selected) {
      if (!componentNodes.contains(node)) {
        continue;
      }
      int nodeIndex = node.index();
      pivotsIndicesArray[pivoteNodeCount] = node.index();
      // Maps the pivot node to its row in distances.
      pivotNodeToIndexmap.put(node, pivoteNodeCount);

      ShortestPaths.computeDistances(graph, node, false, edgeCosts,
          distances[pivoteNodeCount]);

      minPivoteNode2FurthestNodeDistance[nodeIndex] = 0.0;
      While: while (nc.ok()) {
        int target = nc.node().index();
        minPivoteNode2FurthestNodeDistance[target] = Math.min(
            minPivoteNode2FurthestNodeDistance[target],
            distances[pivoteNodeCount][target]);
        nc.next();
      }
      nc.toFirst();
      pivoteNodeCount++;
    }

    return new PivotDistanceMatrix(pivotsIndicesArray, distances, pivotNodeToIndexmap);
  }

  /**
   * Bundles the result of getPivotDistanceMatrix: row i of the distance matrix belongs to the
   * pivot whose graph index is entry i of the index array, and the map gives the same row by node.
   */
  public final class PivotDistanceMatrix {
    private final HashMap<Node, Integer> pivotNodeToIndexMap;
    private final int[] successivePivotIndices;
    private final double[][] distanceMatrix;

    private PivotDistanceMatrix(int[] pivotIndices, double[][] distanceMatrix,
        HashMap<Node, Integer> pivotNodeToIndexMap) {
      successivePivotIndices = pivotIndices;
      this.distanceMatrix = distanceMatrix;
      this.pivotNodeToIndexMap = pivotNodeToIndexMap;
    }

    public HashMap<Node, Integer> getPivoteNode2IndexMap() {
      return pivotNodeToIndexMap;
    }

    public int[] getSuccPivotsIndices() {
      return successivePivotIndices;
    }

    public double[][] getDistanceMatrix() {
      return distanceMatrix;
    }
  }

  /**
   * Walks from startNode, each time to the first unvisited neighbour in edge order. It stores each
   * node's position in m_pos, then steps by that edge's cost in the direction set by the path
   * style. Started at a path end, the walk reaches every node of the path. Example in horizontal
   * style with edge costs 2 and 3: x = 0, 2, 5 and y = 0. Returns the same m_pos.
   */
  public double[][] doPathLayout(Node startNode, double[] costs,
      double[][] m_pos) {

    HashSet<Node> haterVertices = new HashSet<Node>();
    Node currentNode = startNode;
    P2D currentPosition = new P2D(0, 0);

    // Fixed seed, so the radial style's vertical offsets are the same on every run.
    Random random = new Random(0L);

    do {
      haterVertices.add(currentNode);
      m_pos[currentNode.index()][0] = currentPosition.getX();
      m_pos[currentNode.index()][1] = currentPosition.getY();

      EdgeCursor edges = currentNode.edges();

      // If no neighbour is unvisited, currentNode stays the visited node and the do-while ends.
      for (; edges.ok(); edges.next()) {
        Node candidate = edges.edge().opposite(currentNode);
        if (!haterVertices.contains(candidate)) {
          currentNode = candidate;
          updatePathPosition(currentPosition, costs[edges.edge().index()], random);
          break;
        }
      }

    } while (!haterVertices.contains(currentNode));

    return m_pos;
  }

  /**
   * Advances currentPosition in place for one path edge. The radial style moves cost along x and a
   * random amount in [0, cost) along y.
   */
  private void updatePathPosition(P2D currentPosition, double cost, Random random) {

    switch (m_pathLayoutStyle) {
      case HORIZONTAL:
        currentPosition.moveBy(cost, 0.0d);
        break;
      case VERTICAL:
        currentPosition.moveBy(0.0d, cost);
        break;
      case DIAGONAL_UPWARD:
        // y decreases here and increases in the downward case.
        currentPosition.moveBy(cost / SQRT_2, -1 * (cost / SQRT_2));
        break;
      case DIAGONAL_DOWNWARD:
        currentPosition.moveBy(cost / SQRT_2, cost / SQRT_2);
        break;
      case RADIAL_STRESS_STYLE:
        currentPosition.moveBy(cost, random.nextDouble() * cost);
        break;
    }

  }

  /**
   * Performs the same walk as the instance method, but sets node centers directly on the graph
   * along the x axis at y = 0, whatever the path style.
   */
  public static void doPathLayout(LayoutGraph graph, Node startNode, double[] costs) {

    HashSet<Node> haterVertices = new HashSet<Node>();
    Node currentNode = startNode;
    double position = 0;

    do {
      haterVertices.add(currentNode);

      graph.setCenter(currentNode, position, 0);

      EdgeCursor edges = currentNode.edges();

      for (; edges.ok(); edges.next()) {
        Node candidate = edges.edge().opposite(currentNode);
        if (!haterVertices.contains(candidate)) {
          // found an edge we have not seen yet, road forward
          currentNode = candidate;
          position += costs[edges.edge().index()];
          break;
        }
      }

    } while (!haterVertices.contains(currentNode));

  }

  /**
   * Returns null as soon as any node has more than two distinct neighbours other than itself;
   * self-loops and parallel edges do not count. Otherwise it returns the last node in cursor order
   * with exactly one neighbour. A cycle, where every node has two, also gives null and so goes to
   * pivot MDS. Example: path a–b–c returns c.
   */
  public static Node getRootedPath(LayoutGraph graph, NodeList nodes) {

    Node startNode = null;

    HashSet<Node> endVertices = new HashSet<Node>();

    for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {

      Node node = nc.node();
      NodeCursor neighbours = node.neighbors();

      for (; neighbours.ok(); neighbours.next()) {
        Node neighbour = neighbours.node();
        if (neighbour != node) {
          endVertices.add(neighbour);
          if (endVertices.size() > 2) {
            return null;
          }
        }
      }

      if (endVertices.size() == 1) {
        startNode = node;
      }

      endVertices.clear();
    }

    return startNode;
  }

}
