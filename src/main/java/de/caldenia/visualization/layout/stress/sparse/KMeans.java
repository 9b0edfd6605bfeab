package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.visualization.layout.Helper4Layouts;

import java.util.Arrays;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Clustering where each center is a node: after the means are computed, each cluster's new center
 * is its member node closest to its mean.
 */
public class KMeans {

  private static final int MAX_ITERATIONS = 50;

  /**
   * Computes the result of kmeans clustering
   *
   * @param g graph to cluster.
   * @param k Number of clusters.
   * @return Array of cluster center nodes.
   */
  public Node[] calculateKMeansClustering(final LayoutGraph g, int k) {
    return calculateKMeansClustering(g, k, Helper4Layouts.getMatrixLayout(g));
  }

  /**
   * Computes the result of kmeans clustering
   * 
   * @param g graph to cluster.
   * @param k Number of clusters.
   * @param coord Layout of the graph.
   * @return Array of cluster center nodes.
   */
  public Node[] calculateKMeansClustering(final LayoutGraph g,int k, double[][] coord) {

    Node[] clusterNodes = NodeSampler.randomSample(g, k);
    Node[] clusterNodesNew = new Node[k];
    int[] node2cluster = new int[g.nodeCount()];
    
    double[][] clusterMeans = new double[k][];
    double[] minDistAt = new double[k];
    for (int i = 0; i < k; i++) {
      clusterMeans[i] = new double[coord[0].length];
    }
    int[] clusterSize = new int[k];

    int cnt = MAX_ITERATIONS;
    boolean change = true;
    // Runs at most MAX_ITERATIONS (50) rounds and stops early after a round in which no center
    // changed.
    while ((--cnt >= 0) && change) {
      // Every helper consumes its cursor to the end, so each call needs a fresh g.nodes().
      updateNode2Center(clusterNodes, node2cluster, coord, g.nodes());
      calcMeanPositions(node2cluster, g.nodes(), coord, clusterSize, clusterMeans);
      change = updateClusterCenters(clusterNodes, clusterNodesNew,
              node2cluster, coord, g.nodes(), clusterMeans, minDistAt);
    }
    return clusterNodes;
  }

  private boolean updateClusterCenters(Node[] clusterNodes,
          Node[] clusterNodesNew, int[] node2cluster,
          double[][] coord, NodeCursor nc, double[][] clusterMeans,
          double[] minDizAt) {
    Arrays.fill(minDizAt, Double.MAX_VALUE);

    while (nc.ok()) {
      Node v = nc.node();
      int cluster = node2cluster[v.index()];
      double dist = calcDist(coord[v.index()], clusterMeans[cluster]);
      if (dist < minDizAt[cluster]) {
        minDizAt[cluster] = dist;
        // A cluster with no members picks no node here, so clusterNodesNew keeps its entry from
        // the previous round.
        clusterNodesNew[cluster] = v;
      }
      nc.next();
    }
    boolean hasChanged = false;
    for (int i = 0; i < clusterNodes.length; i++) {
      if (!clusterNodes[i].equals(clusterNodesNew[i])) {
        hasChanged = true;
      }
      clusterNodes[i] = clusterNodesNew[i];
    }
    return hasChanged;
  }

  private void calcMeanPositions(int[] node2cluster, NodeCursor nc,
          double[][] coord, int[] clusterSize,
          double[][] clusterMeans) {
    Arrays.fill(clusterSize, 0);//maybe initialize this in a higher method and reuse array for less time consumption
    for(double[] a : clusterMeans){
      Arrays.fill(a, 0d);
    }
    while (nc.ok()) {
      Node v = nc.node();
      double[] p = coord[v.index()];
      int c = node2cluster[v.index()];
      clusterSize[c]++;
      double[] mean = clusterMeans[c];
      for (int i = 0; i < mean.length; i++) {
        mean[i] += p[i];
      }
      nc.next();
    }
    for (int c = 0; c < clusterSize.length; c++) {
      double[] mean = clusterMeans[c];
      for (int i = 0; i < mean.length; i++) {
        mean[i] /= clusterSize[c];
      }
    }
  }

  private void updateNode2Center(Node[] clusterNodes, int[] node2cluster, double[][] coord, NodeCursor nc) {
    while (nc.ok()) {
      node2cluster[nc.node().index()] = getClosestClusterCenter(nc.node(), clusterNodes, coord);
      nc.next();
    }
  }

  /**
   * Returns the cluster index of the cluster center, a vertex is the closest.
   *
   * @param v node to find closest cluster header.
   * @param clusterNodes Array of current cluster nodes.
   * @param coord node coordinates, indexed by node index.
   * @return Cluster index.
   */
  public static int getClosestClusterCenter(Node v, Node[] clusterNodes, double[][] coord) {
    double minDist = Double.MAX_VALUE;
    int result = -1;
    for (int i = 0; i < clusterNodes.length; i++) {
      // Squared distances are enough here, because only their ordering matters.
      double dist = calcDist(coord[v.index()], coord[clusterNodes[i].index()]);
      if (dist < minDist) {
        minDist = dist;
        result = i;
      }
    }
    // If v is itself a center but another center lies at the same position and was found first, v
    // is kept in its own cluster.
    if(minDist == 0 && !clusterNodes[result].equals(v)){
      for(int i=0;i<clusterNodes.length;i++){
        if(clusterNodes[i].equals(v)){
          System.out.println("that shit occured");
          return i; //if a node is a cluster center TODO change the cluster center replacement mechanism if the cluster center gets replaced by another node 
          //or even mechanism that forbids 2 or more cluster node to be on the same place -> check for need and effects
        }
      }
    }
    return result;
  }

  /**
   * Returns the squared Euclidean distance, without a square root.
   */
  private static double calcDist(double[] p1, double[] p2) {
    double res = 0;
    for (int i = 0; i < p1.length; i++) {
      res += (p1[i] - p2[i]) * (p1[i] - p2[i]);
    }
    return res;
  }

}
