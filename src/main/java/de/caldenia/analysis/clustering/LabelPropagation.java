package de.caldenia.analysis.clustering;

import de.caldenia.base.Network;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class LabelPropagation extends GroupClusteringAlgorithm {
  // edge weights b_G
  private DataMap m_edgeWeights;
  // parameter
  private boolean m_degreeOrdered;
  // custom initial clustering b_C
  private DataMap m_initialClustering;

  public void isDegreeOrdered(boolean p) {
    this.m_degreeOrdered = p;
  }


  public void setClustering(DataMap initialData) {
    this.m_initialClustering = initialData;
  }


  public void setEdgeWeights(DataMap edgeWeights) {
    this.m_edgeWeights = edgeWeights;
  }


  @Override
  public NodeMap doCluster(Network g) {
    return doCluster(g, m_initialClustering);
  }

  /*
   * The actual label propagation algorithm
   */
  public NodeMap doCluster(Network g, DataMap initialData) {
    Graph graph = g.getGraph2D();
    Node[] t = graph.getNodeArray();
    nodeResult = graph.createNodeMap();
    // Sized graph.nodeCount() and indexed by v.index(), so v.index() must lie in 0..N-1.
    boolean[] labeled = new boolean[graph.nodeCount()];
    if (initialData == null) {
      for (Node v : t) {
        // Without an initial clustering every node starts with its own label.
        nodeResult.setInt(v, v.index());
        labeled[v.index()] = true;
      }
    } else {
      // read given clustering
      for (Node v : t) {
        nodeResult.setInt(v, initialData.getInt(v));
        labeled[v.index()] = true;
      }
    }

    if (m_degreeOrdered) {
      // we need to sort ascending
      Arrays.sort(t, new Comparator<Node>() {
        @Override
        public int compare(Node v, Node u) {
          return Integer.compare(v.degree(), u.degree());
        }
      });
    }

    // start LP
    int s = 0;

    HashMap<Integer, Double> neighborhood = new HashMap<Integer, Double>();
    int i;

    do {
      s = 0;
      if (!m_degreeOrdered) {
        shuffle(t);
      }
      // update labels
      for (Node v : t) {

        // Nodes with v.degree() of 0 never change their label.
        if (labeled[v.index()] && v.degree() > 0) {
          EdgeCursor ec = v.edges();

          // scan neighbors
          while (ec.ok()) {
            // find weighted density of each label in neighborhood
            Node u = ec.edge().opposite(v);
            i = nodeResult.getInt(u);

            if (!neighborhood.containsKey(i)) {
              neighborhood.put(i, 0.0);
            }
            double weight = m_edgeWeights == null ? 1.0 : m_edgeWeights.getDouble(ec.edge());
            neighborhood.put(i, neighborhood.get(i) + 1.0 * weight);
            ec.next();
          }
          // retrieve label for greatest weight
          int maxLabel = -1;
          // Strict > with start 0: on ties the first label in HashMap order wins, and if no label
          // sum is positive, maxLabel stays -1 and the node gets label -1.
          double maxDensity = 0.0;
          for (Map.Entry<Integer, Double> e : neighborhood.entrySet()) {
            if (e.getValue() > maxDensity) {
              maxDensity = e.getValue();
              maxLabel = e.getKey();
            }
          }
          neighborhood.clear();

          if (maxLabel != nodeResult.getInt(v)) {
            // a node is unstable, change label
            nodeResult.setInt(v, maxLabel);
            // Rounds repeat until a whole round changes no label; there is no cap on rounds.
            s++;

            // and mark all its neighbhros for recalculation
            NodeCursor adj = v.neighbors();
            while (adj.ok()) {
              Node u = adj.node();
              labeled[u.index()] = true;
              adj.next();
            }
          } else {
            // node is stable, stop examining it
            labeled[v.index()] = false;
          }
        }
      }

    } while (s > 0);
    return nodeResult;
  }

  private void shuffle(Node[] a) {

    int n = a.length;

    for (int i = 0; i < n; i++) {

      // randomly pick position i..n-1 in array
      int r = i + (int) (Math.random() * (n - i));

      // swap array elements
      Node tmp = a[r];
      a[r] = a[i];
      a[i] = tmp;
    }
  }

}
