/*
 * Kamada-Kawai layout of a connected graph. It first computes all hop distances by breadth-first
 * search; a disconnected graph makes both canLayout and doLayout give up. doLayout copies the node
 * centers into arrays and repeats gradient steps with step-halving for a fixed number of rounds.
 * The gradient is masked or extended by a spring term for the marked nodes, and the centers are
 * written back only at the end. energy and the gradient share the same pair formula, and both rely
 * on every off-diagonal distance being at least 1.
 */
package de.caldenia.visualization.layout;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Kamada-Kawai layout by gradient descent with step halving on the energy
 * sum d_ij^-alpha (|x_i - x_j| / stretch - d_ij)^2 over all node pairs, d_ij being the
 * graph-theoretic distance. Nodes marked in the data provider under the given key are fixed:
 * with fixing function 0 they do not move, otherwise they are pulled back to their start
 * positions with the given strength.
 */
public class KamadaKawaiLayouter implements Layouter {

  private final double alpha;
  private final double stretch;
  private final int steps;
  private final String fixedNodesKey;
  private final int fixFunction;
  private final double fixParameter;

  public KamadaKawaiLayouter(double alpha, double stretch, int steps, String fixedNodesKey, int fixFunction,
      double fixParameter) {
    this.alpha = alpha;
    this.stretch = stretch;
    this.steps = steps;
    this.fixedNodesKey = fixedNodesKey;
    this.fixFunction = fixFunction;
    this.fixParameter = fixParameter;
  }

  /**
   * Only connected graphs have all distances.
   */
  @Override
  public boolean canLayout(LayoutGraph graph) {
    // canLayout runs the full all-pairs breadth-first search, and doLayout repeats it.
    return graph.nodeCount() > 0 && distances(graph.getNodeArray()) != null;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    final Node[] nodes = graph.getNodeArray();
    final int n = nodes.length;
    final int[][] dist = distances(nodes);
    if (dist == null) {
      return;
    }
    final DataProvider fixed = graph.getDataProvider(fixedNodesKey);
    final double[] x = new double[n], y = new double[n], x0 = new double[n], y0 = new double[n];
    final double[] factor = new double[n], pull = new double[n];
    for (int a = 0; a < n; a++) {
      x[a] = x0[a] = graph.getCenterX(nodes[a]);
      y[a] = y0[a] = graph.getCenterY(nodes[a]);
      // A node counts as fixed only when the data provider exists and returns true for it.
      final boolean isFixed = fixed != null && fixed.getBool(nodes[a]);
      // With fixing function 0, a fixed node's gradient is multiplied by 0 so it never moves.
      // Otherwise its gradient is kept and a spring term is added: with fixParameter 0.5 and a
      // node 10 units right of its start, the x gradient grows by 5, which pulls it back.
      factor[a] = isFixed && fixFunction == 0 ? 0 : 1;
      pull[a] = isFixed && fixFunction != 0 ? fixParameter : 0;
    }
    double[] cx = x, cy = y;
    for (int step = 0; step < steps; step++) {
      final double energy = energy(cx, cy, dist);
      final double[] gx = new double[n], gy = new double[n];
      for (int b = 0; b < n; b++) {
        for (int k = 0; k < n; k++) {
          if (k == b) {
            continue;
          }
          final double dx = cx[b] - cx[k], dy = cy[b] - cy[k];
          final double length = Math.sqrt(dx * dx + dy * dy);
          // Two nodes on the same spot have no direction between them, so that pair adds nothing
          // to the gradient this round.
          if (length == 0) {
            continue;
          }
          // This is the derivative of w(L/s - d)^2 with respect to x_b: 2w(L/s - d)(dx/L)/s, where
          // w = d^-alpha and s is the stretch. It is positive when the pair is too far apart, and
          // stepping against it then moves the nodes together.
          final double common = Math.pow(dist[b][k], -alpha) * (length / stretch - dist[b][k]) * 2 / length / stretch;
          gx[b] += common * dx;
          gy[b] += common * dy;
        }
        gx[b] = gx[b] * factor[b] + pull[b] * (cx[b] - x0[b]);
        gy[b] = gy[b] * factor[b] + pull[b] * (cy[b] - y0[b]);
      }
      // step against the gradient, halved until the energy does not rise
      double width = 1;
      double[] nx, ny;
      int halvings = 0;
      do {
        nx = new double[n];
        ny = new double[n];
        for (int b = 0; b < n; b++) {
          nx[b] = cx[b] - width * gx[b];
          ny[b] = cy[b] - width * gy[b];
        }
        width /= 2;
      } while (energy(nx, ny, dist) > energy && ++halvings < 60);
      // Only the current arrays are replaced; x0 and y0 keep the start positions for the spring
      // term.
      cx = nx;
      cy = ny;
    }
    for (int a = 0; a < n; a++) {
      graph.setCenter(nodes[a], cx[a], cy[a]);
    }
  }

  private double energy(double[] x, double[] y, int[][] dist) {
    double energy = 0;
    for (int b = 0; b < x.length; b++) {
      // Starting k below b counts each unordered pair once.
      for (int k = 0; k < b; k++) {
        final double length = Math.sqrt((x[b] - x[k]) * (x[b] - x[k]) + (y[b] - y[k]) * (y[b] - y[k]));
        final double diff = length / stretch - dist[b][k];
        energy += Math.pow(dist[b][k], -alpha) * diff * diff;
      }
    }
    return energy;
  }

  /**
   * Hop distances between all nodes (breadth-first search), indexed like the array; null when
   * the graph is not connected.
   */
  private static int[][] distances(Node[] nodes) {
    final int n = nodes.length;
    final Map<Node, Integer> index = new HashMap<Node, Integer>();
    for (int a = 0; a < n; a++) {
      index.put(nodes[a], a);
    }
    final int[][] dist = new int[n][n];
    for (int a = 0; a < n; a++) {
      Arrays.fill(dist[a], -1);
      dist[a][a] = 0;
      final ArrayDeque<Node> queue = new ArrayDeque<Node>();
      queue.add(nodes[a]);
      while (!queue.isEmpty()) {
        final Node v = queue.poll();
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
          // Every neighbour must also be in the array, or this lookup finds no index.
          final int u = index.get(nc.node());
          if (dist[a][u] < 0) {
            dist[a][u] = dist[a][index.get(v)] + 1;
            queue.add(nc.node());
          }
        }
      }
      for (int u = 0; u < n; u++) {
        if (dist[a][u] < 0) {
          // The first row with an unreached node ends the search at once.
          return null;
        }
      }
    }
    return dist;
  }
}
