/*
 * Groups the nodes of a network by greedy modularity optimisation over repeated levels. Each level
 * moves single nodes into the neighbouring cluster with the highest positive gain until a full
 * pass moves nothing. It then merges each cluster into one super node of a new graph, whose edges
 * carry the summed weights between clusters, and repeats on that graph while anything moved. Every
 * level appends a map from its node indices to super node indices in levelParent, and doCluster
 * composes those maps into one cluster id per input node. totalWeight must be set before the first
 * level, because every Cluster copies it.
 */
package de.caldenia.analysis.clustering;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class LouvainClustering extends GroupClusteringAlgorithm {

  private static final Logger LOGGER = Logger.getLogger(LouvainClustering.class);

  private boolean randomizeLevel = true;
  private boolean randomizeIteration = false;
  private boolean outputLevels = false;
  private boolean outputModularity = true;

  private int randSeed = 0;
  /**
   * Seeded with 0 until setSeed replaces it, so a fresh instance shuffles node orders the same way
   * on every run.
   */
  private Random random = new Random(randSeed);

  /**
   * Optional per-node ids; nodes whose ids are equal start in one shared cluster, and this only
   * affects the first level because recursive levels pass null.
   */
  private DataMap initClusters;
  /**
   * Optional per-edge weights; when null every edge weighs 1 and totalWeight becomes the edge
   * count.
   */
  private DataMap initEdgeWeight;
  private String attributeName = "louvain";
  /**
   * Entry k maps each node index of the level-k graph to the index of its super node in the level
   * k+1 graph.
   */
  ArrayList<Integer[]> levelParent = new ArrayList<Integer[]>();
  double currModularity;
  /**
   * Sum of all edge weights of the input graph; it also stays valid for coarser levels because
   * each input edge's weight is added to exactly one coarse edge.
   */
  double totalWeight;

  @Override
  public NodeMap doCluster(Network network) {
    Graph2D g = network.getGraph2D();

    // With weights 1, 2 and 0.5 on three edges, totalWeight is 3.5; without a weight map it would
    // be 3.
    if (initEdgeWeight == null) {
      totalWeight = g.edgeCount();
    } else {
      double sum = 0;
      for (Edge e : g.getEdgeArray()) {
        sum += initEdgeWeight.getDouble(e);
      }
      totalWeight = sum;
    }

    // Fills levelParent one level per recursive call and needs totalWeight already set, since each
    // new Cluster copies it.
    singleLevel(g, initEdgeWeight, initClusters);

    // Reads levelParent, so it has to run before the clear below.
    NodeMap result = setNodeAttributePerLevel(network, g);
    levelParent.clear();

    // Resets shared state so a following call does not inherit the levels or totals of this one.
    currModularity = -2;
    totalWeight = 0;

    // set group clustering result
    nodeResult = result;
    if (outputModularity) {
      // The final clustering is scored against the input graph with the input weights.
      addModularityAsNetworkAttribute(network, nodeResult, attributeName, initEdgeWeight, "");
    }
    return result;
  }

  /**
   * Creates a decimal network attribute named modularity_ plus the given name and stores the
   * modularity of the per-node clustering. The score is always computed on the network's own
   * graph, so intermediate levels are scored against the input rather than a coarse graph.
   */
  private void addModularityAsNetworkAttribute(Network network, NodeMap perNodeResult, String name,
      DataMap edgeWeight, String descriptionBase) {
    NetworkAttribute modNetAttr =
        network.getNetworkAttributeManager().createAttribute("modularity_"
            + name, AttributeStructure.AttributeType.Decimal);
    modNetAttr.setDescription("modularity value for louvain clustering" + descriptionBase);
    double modularityScore =
        ClusterQualityAnalysis.computeClusterQuality(
            ClusterQualityAnalysis.Measure.Modularity, network.getGraph2D(), perNodeResult,
            edgeWeight);
    modNetAttr.set(modularityScore);
  }

  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  public void setInitialEdgeWeight(DataMap w) {
    this.initEdgeWeight = w;
  }

  public void setInitialClusters(DataMap initClusters) {
    this.initClusters = initClusters;
  }

  public DataMap getInitialClusters() {
    return initClusters;
  }

  /**
   * Turns the recorded level maps into cluster ids for the input nodes. nodeCluster starts at each
   * node's array position, and each pass replaces a value by its entry in the next level map. For
   * example, a node mapped to super node 2 at level 0, where node 2 then maps to 0 at level 1,
   * ends with id 0.
   */
  private NodeMap setNodeAttributePerLevel(Network network, Graph2D g) {
    AttributeManager am = network.getNodeAttributeManager();
    int[] nodeCluster = new int[g.nodeCount()];

    Node[] graphNodes = g.getNodeArray();

    for (int i = 0; i < graphNodes.length; i++) {
      nodeCluster[graphNodes[i].index()] = i;
    }
    NodeMap clusterNodeMap = g.createNodeMap();

    // set the original network node to point to the cluster id
    // for each level
    final int lastIndex = Math.max(levelParent.size() - 1, 1);
    for (int level = 0; level < lastIndex; level++) {

      for (int i = 0; i < graphNodes.length; i++) {
        nodeCluster[i] = levelParent.get(level)[nodeCluster[i]];
      }
      // add the last level to the NodeMap
      if (level + 1 == lastIndex) {
        for (Node gn : graphNodes) {
          clusterNodeMap.setInt(gn, nodeCluster[gn.index()]);
        }
      }
      // Every earlier level becomes its own integer node attribute named like louvain-level1,
      // optionally with its own modularity attribute.
      if (outputLevels && (level + 1 != lastIndex)) {
        String levelName = attributeName + "-level" + (level + 1);
        AttributeInterface levelClusterAttribute =
            (AttributeInterface) am.createAttribute(levelName,
                AttributeStructure.AttributeType.Integer);
        for (Node gn : graphNodes) {
          levelClusterAttribute.setInt(gn, nodeCluster[gn.index()]);
        }
        if (outputModularity) {
          addModularityAsNetworkAttribute(network, (NodeMap) levelClusterAttribute.getDataMap(),
              levelName, initEdgeWeight, " at level " + (level + 1));
        }
      }
    }

    return clusterNodeMap;
  }

  /**
   * Indexed by index() of each edge, so those values must lie below edgeArray.length. Without a weight
   * map every edge weighs 1.
   */
  private double[] initEdgeWeights(Graph g, Edge[] edgeArray, DataMap edgeWeight) {
    // initialize weights
    if (edgeWeight == null) {
      double[] weightArray = new double[edgeArray.length];
      for (int i = 0; i < edgeArray.length; i++) {
        weightArray[edgeArray[i].index()] = 1;
      }
      return weightArray;
    } else {
      double[] weightArray = new double[edgeArray.length];
      for (int i = 0; i < edgeArray.length; i++) {
        weightArray[edgeArray[i].index()] = edgeWeight.getDouble(edgeArray[i]);
      }
      return weightArray;
    }
  }

  public ArrayList<Integer[]> getClusterLevels() {
    return levelParent;
  }

  /**
   * Runs one level on g and recurses on the coarsened graph. Each call adds one map to levelParent
   * and updates currModularity.
   */
  protected void singleLevel(final Graph g, final DataMap edgeWeight, DataMap initClusters) {
    Node[] nodeArray = g.getNodeArray();
    Edge[] edgeArray = g.getEdgeArray();

    // shuffle array
    Node[] iterNodes = g.getNodeArray();

    if (randomizeLevel) {
      randomizeNodeOrder(iterNodes);
    }

    // The current cluster of each node, indexed by node index and updated in place as nodes move.
    Cluster[] nodeCluster = new Cluster[nodeArray.length];
    // sum_{j*}[w_{j*}]
    // sum of weighted edges j for vertices j*
    double[] sumWeightedDegree = new double[nodeArray.length];

    // initialize weights
    double[] weightArray = initEdgeWeights(g, edgeArray, edgeWeight);

    // Must precede startWithClusters, because every Cluster constructor reads the degree of its
    // first node.
    computeWeightedDegree(nodeArray, sumWeightedDegree, weightArray);
    ArrayList<Cluster> clusterList =
        startWithClusters(initClusters, nodeArray, nodeCluster, sumWeightedDegree, weightArray);

    currModularity = modularity(clusterList);
    // Becomes true once any pass has moved a node, and decides below whether a coarser level is
    // built.
    boolean hasChanged = false;

    // optimisation loop
    while (true) {

      boolean change = false;

      // One pass visits every node once and leaves it in the cluster with the best gain; passes
      // repeat until one moves nothing.
      for (Node n_i : iterNodes) {
        Cluster prevCluster = (nodeCluster[n_i.index()]);

        // find max gain and update
        Cluster maxCluster = prevCluster;
        // Starting at 0 means a node only leaves for a neighbouring cluster whose positive gain is
        // strictly higher than every earlier candidate; otherwise it stays in prevCluster.
        double maxGain = 0;
        // The node is taken out first so its own cluster is scored like any other; nodeCluster
        // still points to prevCluster here, which removeNode needs to find the node's
        // intra-cluster edges.
        prevCluster.removeNode(n_i, nodeCluster, sumWeightedDegree, weightArray);

        // look at current cluster-cluster gain
        double currentGain =
            prevCluster.getGainForNode(n_i, nodeCluster, sumWeightedDegree, weightArray);
        if (currentGain > maxGain) {
          maxGain = currentGain;
        }

        // iterate over neighbours and search for the highest cluster
        for (EdgeCursor edgeCursor = n_i.edges(); edgeCursor.ok(); edgeCursor.next()) {
          int n_j_d = edgeCursor.edge().opposite(n_i).index();
          Cluster currCluster = nodeCluster[n_j_d];
          if (currCluster != null && prevCluster != currCluster) {
            double gain =
                currCluster.getGainForNode(n_i, nodeCluster, sumWeightedDegree, weightArray);
            if (maxGain < gain) {
              maxCluster = currCluster;
              maxGain = gain;
            }
          }
        }
        if (prevCluster != maxCluster) {
          change = true;
        }

        // add node and update cluster
        maxCluster.addNode(n_i, nodeCluster, sumWeightedDegree, weightArray);
      }

      if (randomizeIteration) {
        randomizeNodeOrder(iterNodes);
      }
      if (!hasChanged && !change) {
        hasChanged = false;
      } else
        hasChanged = true;
      // The loop ends after the first pass in which no node moved.
      if (!change)
        break;
    }

    // summarize the clusters

    Graph newNodeCoarsening = new Graph();
    // super nodes are cluster representatives
    ArrayList<Cluster> clusterArr = new ArrayList<Cluster>();
    // Super nodes are created in order of first appearance in nodeArray; a cluster emptied by
    // moves has no member left and gets no super node.
    for (Node n : nodeArray) {
      Cluster cl = nodeCluster[n.index()];
      if (cl.superNode == null) {
        cl.superNode = newNodeCoarsening.createNode();
        clusterArr.add(cl);
      }
    }

    // newEdgeArr is indexed by index() of super nodes, which requires those values to lie below
    // clusterArr.size().
    HashMap<Integer, Edge>[] newEdgeArr = new HashMap[clusterArr.size()];
    for (int i = 0; i < clusterArr.size(); i++) {
      newEdgeArr[i] = new HashMap<Integer, Edge>();
    }

    // store for the level, which cluster node has which id
    Integer[] levelMap = new Integer[nodeArray.length];

    for (Node n : nodeArray) {
      levelMap[n.index()] = nodeCluster[n.index()].superNode.index();
    }
    // Recorded before recursion, so levelParent ends up ordered from the input graph to the
    // coarsest level.
    levelParent.add(levelMap);

    // add edges to the new underlying graph
    EdgeMap weight = newNodeCoarsening.createEdgeMap();

    // Each input edge adds its weight to exactly one coarse edge, and an edge inside a cluster
    // becomes a self-loop on its super node.
    for (Edge e : edgeArray) {
      double newEdgeWeight = weightArray[e.index()];
      Cluster edgeC = nodeCluster[e.source().index()];
      Cluster edgeD = nodeCluster[e.target().index()];
      Node newEdgeC = edgeC.superNode;
      Node newEdgeD = edgeD.superNode;

      // only consider edges once
      if ((newEdgeC.index() > newEdgeD.index())) {
        newEdgeC = edgeD.superNode;
        newEdgeD = edgeC.superNode;
      }
      Edge newEdge = newEdgeArr[newEdgeC.index()].get(newEdgeD.index());
      if (newEdge == null) {
        newEdge = newNodeCoarsening.createEdge(newEdgeC, newEdgeD);
        weight.setDouble(newEdge, 0);
        newEdgeArr[newEdgeC.index()].put(newEdgeD.index(), newEdge);
      }
      weight.setDouble(newEdge, weight.getDouble(newEdge) + newEdgeWeight);
    }

    // Scores only the non-empty clusters that received a super node.
    double newModularity = modularity(clusterArr);

    // recursive call on the new graph
    // only recurse, if something has changed
    LOGGER.log(Level.INFO, "Modularity: from " + currModularity + "\t to " + newModularity);

    // Recursion only happens when a node moved at this level. The next level starts with one
    // cluster per super node and uses the coarse weights.
    if (hasChanged) {
      currModularity = newModularity;
      singleLevel(newNodeCoarsening, weight, null);
    }
  }


  /**
   * Without a backbone map every edge counts as a backbone edge.
   */
  boolean isBackboneEdge(DataMap backboneMap, Edge e) {
    if (backboneMap == null) {
      return true;
    } else
      return backboneMap.getBool(e);
  }

  /**
   * computes the weighted degree for nodes
   * 
   * @param nodeArray
   * @param sumWeightedDegree output
   * @param weightArray
   */
  private void computeWeightedDegree(Node[] nodeArray, double[] sumWeightedDegree,
      double[] weightArray) {
    for (Node n : nodeArray) {
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Adds to the existing entries, so the array must start at zero, as a freshly allocated
        // one does.
        sumWeightedDegree[n.index()] += weightArray[e.index()];
      }
    }
  }

  /**
   * Builds the starting clusters and fills nodeCluster. Without an id map every node is a
   * singleton cluster. With one, the first node of each id creates the cluster and later nodes
   * with an equal id join it through addNode. The returned list holds one cluster per distinct id.
   */
  private ArrayList<Cluster> startWithClusters(DataMap clusters, Node[] nodeArray,
      Cluster[] nodeCluster, double[] degrees, double[] weights) {

    ArrayList<Cluster> levelClusterList = new ArrayList<Cluster>(nodeArray.length);

    if (clusters == null) {
      for (Node n : nodeArray) {
        Cluster cluster = new Cluster(n, weights, degrees, totalWeight);
        nodeCluster[n.index()] = cluster;
        levelClusterList.add(cluster);
      }
    } else {
      HashMap<Object, Cluster> mapClusterIdToCluster = new HashMap<Object, Cluster>();
      for (Node n : nodeArray) {
        Object id = clusters.get(n);
        Cluster c = mapClusterIdToCluster.get(id);
        if (c == null) {
          c = new Cluster(n, weights, degrees, totalWeight);
          nodeCluster[n.index()] = c;
          mapClusterIdToCluster.put(id, c);
          levelClusterList.add(c);
        } else {
          c.addNode(n, nodeCluster, degrees, weights);
        }
      }
    }
    return levelClusterList;
  }

  /**
   * Modularity of a partition as the sum of each cluster's contribution.
   */
  private double modularity(ArrayList<Cluster> clusterList) {

    double sumGain = 0;
    for (Cluster curCluster : clusterList) {
      sumGain += curCluster.getModularityScore();
    }


    return sumGain;
  }

  /**
   * Shuffles the array in place, walking from the last position down to position 1; empty and
   * one-element arrays stay unchanged.
   */
  private void randomizeNodeOrder(Node[] nodeArray) {
    int currPos = nodeArray.length - 1;
    Random rnd = random;

    while (currPos > 0) {
      // r is always below currPos, so the element at currPos is always swapped with an earlier
      // one.
      int r = rnd.nextInt(currPos);
      swap(nodeArray, currPos, r);
      currPos--;
    }
  }

  private void swap(Node[] nodeArray, int currPos, int r) {
    Node tmp = nodeArray[r];
    nodeArray[r] = nodeArray[currPos];
    nodeArray[currPos] = tmp;
  }


  public static void main(String[] args) {
  }



  /**
   * Running totals of one cluster in one level; moves update them incrementally instead of
   * recomputing from the members.
   */
  protected static class Cluster {

    /**
     * the super node in the coarsened graph
     */
    public Node superNode;

    /**
     * get a node of the current cluster node
     */
    public Node reprNode;

    // sum of weighted degrees over all nodes of the cluster
    public double sumDegree;

    // sum of all edges inside the cluster
    public double edgesIntra;

    // total graph weight;
    double totalWeight;

    /**
     * Starts a cluster holding only n, so its degree sum is n's degree and its intra weight is the
     * weight of n's self-loop, if any.
     */
    public Cluster(Node n, double[] weights, double[] degrees, double totalWeight) {
      reprNode = n;

      double edgeSum = 0;
      final Edge selfEdge = n.getEdgeTo(n);
      if (selfEdge != null) {
        edgeSum += weights[selfEdge.index()];
      }
      edgesIntra = edgeSum;
      sumDegree = degrees[n.index()];
      this.totalWeight = totalWeight;
    }

    @Override
    public String toString() {
      return reprNode.toString();
    }


    /**
     * Puts n into this cluster and adds its degree plus the weight of its edges to members already
     * in the cluster. nodeCluster is set first, so a self-loop is found and counted at half
     * weight. The null check covers startWithClusters, where later nodes have no cluster yet.
     */
    public void addNode(Node n, Cluster[] nodeCluster, double[] degrees, double[] weights) {
      double edgesInC = 0;
      nodeCluster[n.index()] = this;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node adjN = e.opposite(n);
        double edgeWeight = weights[e.index()];
        if (n == adjN)
          edgeWeight /= 2;
        if (nodeCluster[adjN.index()] != null && this.equals(nodeCluster[adjN.index()])) {
          edgesInC += edgeWeight;
        }
      }

      edgesIntra += edgesInC;
      sumDegree += degrees[n.index()];

    }

    /**
     * Edge weight from n to members of this cluster, minus the expected weight sumDegree times n's
     * degree over 2 totalWeight. For example, with totalWeight 10, cluster degree 8, node degree 3
     * and two unit edges into the cluster, the gain is 2 - 24/20 = 0.8.
     */
    public double getGainForNode(Node n, Cluster[] nodeCluster, double[] degrees, double[] weights) {
      double gain = 0;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node adjN = e.opposite(n);
        if (n == adjN)
          continue;
        double edgeWeight = weights[e.index()];
        if (nodeCluster[adjN.index()].equals(this)) {
          gain += edgeWeight;
        }
      }

      // subtract Null Modell
      gain -= sumDegree * degrees[n.index()] / (2 * totalWeight);

      return gain;
    }

    /**
     * modularity contribution of this cluster
     */
    public double getModularityScore() {
      // For example, edgesIntra 3, sumDegree 8 and totalWeight 10 give 0.3 - 0.4 * 0.4 = 0.14.
      double degreeG_i = (sumDegree * 1.) / (2. * totalWeight);
      double modularity = (edgesIntra * 1.) / totalWeight - degreeG_i * degreeG_i;
      return modularity;
    }

    /**
     * called prior n has been removed
     * 
     * @param n
     * @param nodeCluster
     * @param degrees
     * @param weights
     */
    private void removeNode(Node n, Cluster[] nodeCluster, double[] degrees, double[] weights) {
      // Mirrors addNode: it subtracts n's degree and the weight of its edges to nodes sharing its
      // cluster, counting a self-loop at half weight.
      double edgesIntraNode = 0;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node adjN = e.opposite(n);
        if (nodeCluster[n.index()].equals(nodeCluster[adjN.index()])) {
          double weight = weights[e.index()];
          if (n == adjN) {
            weight /= 2;
          }
          edgesIntraNode += weight;
        }
      }
      edgesIntra -= edgesIntraNode;
      sumDegree -= degrees[n.index()];
    }
  }

  public void setRandomizeLevel(boolean randomizeLevel) {
    this.randomizeLevel = randomizeLevel;
  }

  public void setRandomizeIteration(boolean randomizeIteration) {
    this.randomizeIteration = randomizeIteration;
  }

  public void setOutputLevels(boolean outputLevels) {
    this.outputLevels = outputLevels;
  }

  public void setOutputModularity(boolean outputModularity) {
    this.outputModularity = outputModularity;
  }

  /**
   * Replaces the generator so the next shuffle starts again from the new seed.
   */
  public void setSeed(int randSeed) {
    this.randSeed = randSeed;
    this.random = new Random(randSeed);

  }



}
