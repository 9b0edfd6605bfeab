/*
 * Partitions the nodes into blocks by CONCOR. An adjacency matrix is repeatedly replaced by its
 * correlation matrix until the first column is near +1 or -1, and the nodes are split by the sign
 * of the first row. With splits above 1, a breadth-first queue splits each group again, rebuilding
 * its submatrix from the group's internal edges, until the split depth is reached. Each node's
 * block number is written into result and then copied into nodeResult; counter is shared by all
 * rounds and numbers the blocks in the order groups finish.
 */
package de.caldenia.analysis.centrality;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class Concor extends CentralityAlgorithm {


  /**
   * Number of split levels; at 1 or less, including the unset 0, only one sign split is made. With
   * 2, a node can get block numbers 1 to 4.
   */
  private int splits;

  /**
   * Block number per node, indexed by node index.
   */
  private int result[];

  /**
   * One pending group: each node's value from the first row of the group's converged matrix keyed
   * by node index, the group's nodes, and the round that produced it.
   */
  private class Splits {
    public HashMap<Integer, Double> results;

    public Node nodes[];

    public int prevRound;

    public Splits(final HashMap<Integer, Double> results,
        final Node[] nodes, final int prev) {
      this.results = results;
      this.nodes = nodes;
      this.prevRound = prev;
    }
  }

  /**
   * Next block pair: a group finishing with counter c uses numbers 2c - 1 and 2c. Reset to 1 after
   * each run.
   */
  private int counter = 1;

  @Override
  protected void doCentralityAnalysis() {
    final Graph2D graph = this.network.getGraph2D();

    final Node[] nodes = graph.getNodeArray();
    final Edge[] edges = graph.getEdgeArray();

    this.result = new int[nodes.length];

    // Indexed by node index, so indices must run from 0 to nodeCount - 1. Each edge sets both
    // cells, making the matrix symmetric and unweighted.
    double[][] matrix = new double[nodes.length][nodes.length];

    for (final Edge edge : edges) {
      matrix[edge.source().index()][edge.target().index()] = 1;
      matrix[edge.target().index()][edge.source().index()] = 1;
    }

    matrix = this.iteration(matrix);

    if (this.splits > 1) {
      final Queue<Splits> queue = new LinkedList<Splits>();

      final HashMap<Integer, Double> resultMap = new HashMap<Integer, Double>(
          nodes.length);
      for (final Node n : nodes) {
        // Row 0 of the converged matrix decides the split: negatives go on one side, zero and
        // positives on the other.
        resultMap.put(n.index(), matrix[0][n.index()]);
      }

      queue.add(new Splits(resultMap, nodes, 1));

      while (!queue.isEmpty()) {
        final Splits current = queue.poll();
        final Splits[] con = this.roundSplit(current.results, current.nodes,
            current.prevRound);
        if (con[0] != null) {
          queue.add(con[0]);
        }
        if (con[1] != null) {
          queue.add(con[1]);
        }
      }
    } else {
      for (final Node n : nodes) {
        // Single split: a negative value gets 0, and zero or a positive value gets 1.
        if (matrix[0][n.index()] < 0) {
          this.result[n.index()] = 0;
        } else {
          this.result[n.index()] = 1;
        }
      }
    }

    this.counter = 1;
    this.nodeResult = graph.createNodeMap();
    for (final Node n : nodes) {
      this.nodeResult.set(n, this.result[n.index()]);
    }

  }


  private double pearson(final double matrix[][], final int i,
      final int j) {

    double y2 = 0;
    double x = 0;
    double y = 0;

    final int cols = matrix.length;

    for (int c = 0; c < cols; c++) {
      x = x + matrix[i][c];
    }

    for (int c = 0; c < cols; c++) {
      y2 = y2 + matrix[j][c];
    }

    final double avX = x / cols;
    final double avY2 = y2 / cols;

    double scp = 0;
    double sqx = 0;
    double sqy = 0;

    for (int c = 0; c < matrix[i].length; c++) {
      scp = scp + ((matrix[i][c] - avX) * (matrix[j][c] - avY2));
      sqx = sqx + Math.pow((matrix[i][c] - avX), 2);
      sqy = sqy + Math.pow((matrix[j][c] - avY2), 2);
    }

    if ((sqx == 0) || (sqy == 0)) {
      return 1;
    }
    final double pearson = scp / (Math.sqrt(sqx) * Math.sqrt(sqy));

    return pearson;
  }

  /**
   * Correlates nodes i and j over both their rows and their columns. Deviations from the row means
   * and from the column means are summed into one numerator, and the squared deviations are pooled
   * into the two denominators. Returns 1 when either side has no variation, e.g. an isolated
   * node's all-zero row and column.
   */
  private double correlationCoefficient(final double matrix[][], final int i,
      final int j) {

    double x = 0;
    double y2 = 0;
    double x2 = 0;
    double y = 0;

    // matrix.length doubles as the row width, so the matrix must be square.
    final int cols = matrix.length;

    for (int c = 0; c < cols; c++) {
      x = x + matrix[i][c];
    }

    for (int c = 0; c < cols; c++) {
      y2 = y2 + matrix[j][c];
    }
    for (final double[] r : matrix) {
      x2 = x2 + r[i];
    }
    for (final double[] r : matrix) {
      y = y + r[j];
    }

    final double avX = x / cols;
    final double avY2 = y2 / cols;

    final double avX2 = x2 / cols;
    final double avY = y / cols;

    double scp = 0;
    double scp2 = 0;
    double sqx = 0;
    double sqy = 0;

    // rows and columns both contribute to the correlation
    for (int c = 0; c < matrix[i].length; c++) {
      scp = scp + ((matrix[i][c] - avX) * (matrix[j][c] - avY2));
      sqx = sqx + Math.pow((matrix[i][c] - avX), 2);
      sqy = sqy + Math.pow((matrix[j][c] - avY2), 2);
    }

    for (final double[] r : matrix) {
      scp2 = scp2 + ((r[i] - avX2) * (r[j] - avY));
      sqx = sqx + Math.pow(r[i] - avX2, 2);
      sqy = sqy + Math.pow(r[j] - avY, 2);
    }

    if ((sqx == 0) || (sqy == 0)) {
      return 1;
    }
    final double corr = (scp + scp2) / (Math.sqrt(sqx) * Math.sqrt(sqy));
    return corr;
  }

  /**
   * Fills a new matrix with all pairwise coefficients before copying back, because each
   * coefficient reads the original values; the input array is overwritten and returned.
   */
  private double[][] calculation(final double matrix[][]) {
    double y[][] = new double[matrix.length][matrix[0].length];

    for (int c = 0; c < y.length; c++) {
      for (int k = 0; k < y.length; k++) {
        y[c][k] = this.correlationCoefficient(matrix, c, k);
      }
    }

    for (int c = 0; c < y.length; c++) {
      for (int k = 0; k < y.length; k++) {
        matrix[c][k] = y[c][k];
      }
    }

    y = null;
    return matrix;
  }

  private Splits[] roundSplit(final HashMap<Integer, Double> values,
      final Node[] nodes, final int prevCounter) {

    // Round of the groups this call produces; they are queued again only while it stays below
    // splits.
    final int tmpCounter = prevCounter + 1;

    int countNeg = 0;
    int countPos = 0;

    // Values below 0 go to the negative group; 0 and above go to the positive one.
    for (final Node n : nodes) {
      if (values.get(n.index()) < 0) {
        countNeg++;
      } else {
        countPos++;
      }
    }
    final Node[] nodesNeg = new Node[countNeg];
    final Node[] nodesPos = new Node[countPos];

    final HashMap<Integer, Integer> indexNeg = new HashMap<Integer, Integer>(
        countNeg);
    final HashMap<Integer, Integer> indexPos = new HashMap<Integer, Integer>(
        countPos);

    int k1 = 0;
    int k2 = 0;
    for (final Node n : nodes) {
      if (values.get(n.index()) < 0) {
        indexNeg.put(n.index(), k1);

        nodesNeg[k1] = n;
        k1++;
      } else {
        indexPos.put(n.index(), k2);
        nodesPos[k2] = n;
        k2++;
      }
    }
    double[][] matrixNeg = new double[nodesNeg.length][nodesNeg.length];
    double[][] matrixPos = new double[nodesPos.length][nodesPos.length];

    for (int i = 0; i < nodesPos.length; i++) {
      final EdgeCursor ec = nodesPos[i].edges();

      while (ec.ok()) {
        final Edge edge = ec.edge();
        // values holds only the current group's nodes, so this keeps edges inside the group. Both
        // endpoint values must also be strictly positive for the edge to enter matrixPos.
        if (values.containsKey(edge.source().index())
            && values.containsKey(edge.target().index())) {
          if (values.get(edge.source().index()) > 0) {
            if (values.get(edge.target().index()) > 0) {
              int k3;
              // The edge may run either way, so the partner is the endpoint that is not
              // nodesPos[i].
              if (nodesPos[i] == edge.target()) {
                k3 = indexPos.get(edge.source().index());
              } else {
                k3 = indexPos.get(edge.target().index());
              }

              matrixPos[k3][i] = 1;
              matrixPos[i][k3] = 1;
            }
          }
        }

        ec.next();
      }

    }

    for (int i = 0; i < nodesNeg.length; i++) {
      final EdgeCursor ec = nodesNeg[i].edges();

      while (ec.ok()) {
        final Edge edge = ec.edge();
        if (values.containsKey(edge.source().index())
            && values.containsKey(edge.target().index())) {
          if (values.get(edge.source().index()) < 0) {
            if (values.get(edge.target().index()) < 0) {
              int k3;

              if (nodesNeg[i] == edge.target()) {
                k3 = indexNeg.get(edge.source().index());
              } else {
                k3 = indexNeg.get(edge.target().index());
              }

              matrixNeg[k3][i] = 1;
              matrixNeg[i][k3] = 1;
            }
          }
        }

        ec.next();
      }
    }
    // A one-node group is not iterated, so its single cell keeps the value set from its edges,
    // which is 0 unless it has a self-loop.
    if (matrixNeg.length > 1) {
      matrixNeg = this.iteration(matrixNeg);
    }

    if (matrixPos.length > 1) {
      matrixPos = this.iteration(matrixPos);
    }
    final HashMap<Integer, Double> valPos = new HashMap<Integer, Double>(
        nodesPos.length);

    final HashMap<Integer, Double> valNeg = new HashMap<Integer, Double>(
        nodesNeg.length);

    // Recurse only when both groups are nonempty and the depth limit is not yet reached; otherwise
    // both groups get final numbers below.
    if ((matrixNeg.length > 0) && (matrixPos.length > 0)
        && (tmpCounter < this.splits)) {
      if (matrixPos[0].length > 1) {
        for (final Node n : nodesPos) {
          valPos.put(n.index(), matrixPos[0][indexPos.get(n.index())]);
        }
      }

      if (matrixNeg[0].length > 1) {
        for (final Node n : nodesNeg) {
          valNeg.put(n.index(), matrixNeg[0][indexNeg.get(n.index())]);
        }

      }

      Splits sp1 = null;
      if (matrixPos[0].length > 1) {
        sp1 = new Splits(valPos, nodesPos, tmpCounter);

      } else {
        // A one-node group is finished at once: 2c if its cell is positive, else 2c - 1, and then
        // counter moves on.
        result[nodesPos[0].index()] = (matrixPos[0][0] > 0) ? 2 * this.counter
            : (2 * this.counter) - 1;
        this.counter++;
      }
      Splits sp2 = null;

      if ((matrixNeg[0].length) > 1) {
        sp2 = new Splits(valNeg, nodesNeg, tmpCounter);
      } else {
        result[nodesNeg[0].index()] = (matrixNeg[0][0] > 0) ? 2 * this.counter
            : (2 * this.counter) - 1;
        this.counter++;
      }
      return new Splits[] { sp1, sp2 };
    }

    // last round: assign the final block numbers
    for (int c = 0; c < nodesPos.length; c++) {
      if (matrixPos[0][c] > 0) {

        result[nodesPos[c].index()] = 2 * this.counter;
      } else {
        result[nodesPos[c].index()] = (2 * this.counter) - 1;

      }

    }

    this.counter++;

    for (int c = 0; c < nodesNeg.length; c++) {

      if (matrixNeg[0][c] > 0) {
        result[nodesNeg[c].index()] = 2 * this.counter;
      } else {
        result[nodesNeg[c].index()] = (2 * this.counter) - 1;
      }

    }
    this.counter++;


    return new Splits[] { null, null };
  }

  /**
   * Runs calculation until every entry of column 0 is within 0.01 of +1 or -1. con counts rounds
   * in which the entries checked, up to the first not yet converged, moved by no more than
   * 0.00001. After more than 10000 such rounds, the current matrix is returned unconverged.
   */
  private double[][] iteration(final double[][] input) {
    double[][] result;
    double[] results3;
    result = this.calculation(input);
    boolean conti = true;
    int con = 0;
    results3 = new double[result.length];
    // repeat until every entry of the first column is close to +1 or -1
    while (conti) {
      for (int c = 0; c < results3.length; c++) {
        results3[c] = result[c][0];
      }
      result = this.calculation(result);
      boolean conti2 = true;
      for (int k = 0; k < result[0].length; k++) {
        if (conti2) {
          if (Math.abs(results3[k] - result[k][0]) > .00001) {
            conti2 = false;
          }
        }

        if ((1 - Math.abs(result[k][0])) > .01) {
          conti = true;
          break;
        } else {
          conti = false;
        }
      }
      if (conti2) {
        con++;
      }
      if (con > 10000) {
        return result;
      }
    }

    return result;
  }

  @Override
  public boolean isAbsoluteValueEnabled() {
    return false;
  }

  @Override
  public boolean isEdgeLengthEnabled() {
    return false;
  }

  /**
   * Sets the split depth read by doCentralityAnalysis and roundSplit.
   */
  public void setSplit(final int split) {
    this.splits = split;
  }

}
