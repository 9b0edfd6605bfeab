/*
 * Lays out the graph by stress minimization: each node gets one quality block holding a term
 * towards every other node, with a desired distance and a weight taken from two full matrices
 * indexed by node.index(). Distances come either from shortest paths with one equal length per
 * edge, or from the distance attribute reordered to node index and optionally rescaled linearly
 * into a range. Weights are either distance raised to minus the exponent, or read from the weight
 * attribute. The setters must run before doLayout, which keeps the graph in a field for setLayout,
 * runs 2000 iterations and then clears the core.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Stress layouter using either given or shortest-path distances and either given or power-based weights.
 */
public class NataliesMatrixLayouter implements Layouter {
  /**
   * Reused across layouts; doLayout clears its stress structures after the positions have been
   * written back.
   */
  private final StressCore m_stressCore = new StressCore();

  private Graph2D m_graph;

  private DyadAttribute m_distancesManager;
  private DyadAttribute m_weightsManager;

  /**
   * Exponent for power weights: with power 2 a distance of 4 gives weight 4^-2 = 0.0625.
   */
  private int m_power;
  /**
   * Given to every edge for the shortest-path distances; it stays 0.0 unless setLinkLength is
   * called.
   */
  private double m_linkLength;

  private boolean m_useShortestPath;
  private boolean m_usePower;
  private boolean m_interpolateDesiredDistances;
  /**
   * Target range for interpolated distances, used only when interpolation is on; both stay 0.0
   * unless set.
   */
  private double m_minInterpolValue;
  private double m_maxInterpolValue;
  private Network m_network;

  public NataliesMatrixLayouter() {

  }


  public void interpolateDesiredDistances(boolean interpolateDesiredDistances) {
    this.m_interpolateDesiredDistances = interpolateDesiredDistances;
  }


  public void setMinInterpolValue(double minInterpolValue) {
    this.m_minInterpolValue = minInterpolValue;
  }


  public void setMaxInterpolValue(double maxInterpolValue) {
    this.m_maxInterpolValue = maxInterpolValue;
  }


  public void setNetwork(Network network) {
    this.m_network = network;
  }


  public void setUsePower(boolean usePower) {
    this.m_usePower = usePower;
  }


  public void setUseShortestPath(boolean useShortestPath) {
    this.m_useShortestPath = useShortestPath;
  }


  public void setDistanceMatrix(DyadAttribute distMatrix) {
    this.m_distancesManager = distMatrix;
  }


  public void setWeightMatrix(DyadAttribute weightMatrix) {
    this.m_weightsManager = weightMatrix;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean canLayout(LayoutGraph arg0) {
    return true;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void doLayout(LayoutGraph arg0) {
    m_graph = (Graph2D) arg0;
    doLayout();
  }


  private void doLayout() {
    // current node positions are the start layout
    ArrayList<P2D> nodePos = Helper4Layouts.getP2DLayout(m_graph);

    double[][] distances;
    if (m_useShortestPath) {
      double[] linkLength = new double[m_graph.edgeCount()];
      Arrays.fill(linkLength, m_linkLength);
      // The array holds one equal entry per edge, so all edges count the same in the path lengths.
      distances = TermManager.createShortesPathMatrix(m_graph, linkLength);
    } else {

      // The attribute matrix is in ID-sorted node order, so it is reordered first; interpolation
      // then works on the reordered copy and never on the attribute's own matrix.
      distances = orderMatrix(m_distancesManager.getDoubleMatrix());
      if (m_interpolateDesiredDistances) {
        interpolateDistances(distances);
      }
    }

    double[][] weights;
    if (m_usePower) {
      weights = new double[nodePos.size()][nodePos.size()];
      for (int i = 0; i < nodePos.size(); i++) {
        for (int j = 0; j < nodePos.size(); j++) {
          if (i != j) {
            double power = 0;
            // A zero distance gives weight 0 instead of infinity; the diagonal stays 0 from array
            // initialization.
            if (distances[i][j] != 0.0) {
              power = Math.pow(distances[i][j], -m_power);
            }
            weights[i][j] = power;
          }
        }
      }

    } else {
      // Needs both m_weightsManager and m_network set, since orderMatrix reads the ID-sorted node
      // array.
      weights = orderMatrix(m_weightsManager.getDoubleMatrix());
    }


    ArrayList<StressTerm> terms = new ArrayList<StressTerm>(m_graph.nodeCount());

    // Must run before setStressTerms, which receives the filled list.
    createQualityTerms(terms, distances, weights);

    m_stressCore.setPositions(nodePos);
    m_stressCore.setStressTerms(terms);
    // move nodes
    m_stressCore.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, 2000d, true);

    // give nodes new positions
    setLayout();
    // free stress structures
    m_stressCore.clear();
  }


  /**
   * interpolates a desired distance between minimum and maximum interpol values linearly
   * 
   * @param distances
   */
  private void interpolateDistances(double[][] distances) {
    double minDist = Double.POSITIVE_INFINITY;
    double maxDist = Double.NEGATIVE_INFINITY;
    // Only off-diagonal entries count, so the zero self-distances do not pull the minimum down.
    for (int i = 0; i < distances.length; i++) {
      for (int j = 0; j < distances.length; j++) {
        if (i != j) {
          minDist = Math.min(minDist, (distances[i][j]));
          maxDist = Math.max(maxDist, (distances[i][j]));
        }
      }
    }

    for (int i = 0; i < distances.length; i++) {
      for (int j = 0; j < distances.length; j++) {
        if (i != j) {
          // Example: min 2, max 10, range 20 to 100, entry 6 gives 20 + (6 - 2) / 8 * 80 = 60. If
          // all entries are equal, each becomes the minimum value.
          distances[i][j] = m_minInterpolValue
              + (maxDist > minDist ? (distances[i][j] - minDist) / (maxDist - minDist) : 0.0)
              * (m_maxInterpolValue - m_minInterpolValue);
        }
      }
    }

  }


  private void setLayout() {
    List<P2D> layout = m_stressCore.getPositions();
    NodeCursor nodeCursor = m_graph.nodes();
    while (nodeCursor.ok()) {
      final Node node = nodeCursor.node();
      final int index = node.index();
      // Positions are indexed by node.index(), matching the matrix order.
      final P2D point = layout.get(index);
      m_graph.setCenter(node, point.convert2YPoint());
      nodeCursor.next();
    }
  }


  private double[][] orderMatrix(double[][] m) {
    // Row and column i of m belong to the i-th node of the ID-sorted array. The result moves them
    // to node.index(), the index used by positions and terms. This needs m_network set and m at least
    // as large as the node count.
    Node[] nodes = m_network.getNodeAttributeManager().getIDAttribute().getSortedArray();
    double[][] result = new double[nodes.length][nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      for (int j = 0; j < nodes.length; j++) {
        result[nodes[i].index()][nodes[j].index()] = m[i][j];
      }
    }
    return result;
  }


  public void setExpontent(int power) {
    this.m_power = power;
  }


  public void setLinkLength(double linkLength) {
    this.m_linkLength = linkLength;
  }


  private void createQualityTerms(ArrayList<StressTerm> terms, double[][] matrix, double[][] linkageMatrix) {
    // The range 0..endIx with the node itself skipped gives every node n - 1 terms, each using row
    // j, column i of both matrices.
    int endIx = m_graph.nodeCount() - 1;
    for (int i = 0; i <= endIx; i++)
      terms.add(new StressTerm(i, BlockHelper.createQuality(matrix, linkageMatrix, 0, endIx, i, 1.0)));
  }

}
