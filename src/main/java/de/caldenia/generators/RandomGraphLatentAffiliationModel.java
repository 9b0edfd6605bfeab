/*
 * Builds a random graph in which nodes belong to one or more clusters. Each node first draws how
 * many clusters it joins, then picks that many at random. Each pair of nodes is then linked with
 * probability p_in if they share a cluster, else with p_out. A pass over all node triples then
 * adds any missing edges to close some triangles. Last, an integer "labels" attribute records each
 * node's cluster, or one shared value for nodes in several clusters.
 */
package de.caldenia.generators;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.Arrays;
import java.util.HashSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class RandomGraphLatentAffiliationModel extends AbstractGraphGenerator {

  private final double p_geom;
  private final double p_in;
  private final double p_out;
  private final int numCluster;

  public RandomGraphLatentAffiliationModel() {
    // Defaults: 1000 nodes, 4 clusters, pGeom 0.8, pIn 0.3, pOut 0.01, seed 85.
    this(1000, 4, 0.8, 0.3, 0.01, 85);
  }

  public RandomGraphLatentAffiliationModel(int nodeCount, int clusterCount, double pGeom,
      double pIn, double pOut, int seed) {
    n = nodeCount;
    numCluster = clusterCount;
    setSeed(seed);
    p_geom = pGeom;
    p_in = pIn;
    p_out = pOut;
  }

  @Override
  public void generate(Network network) {
    int n = this.n;
    int cNum = numCluster;
    int[] affilCount = new int[n];
	@SuppressWarnings("unchecked")
	HashSet<Integer>[] nodeAffils = new HashSet[n];
    for (int i = 0; i < n; i++) {
      nodeAffils[i] = new HashSet<Integer>();
    }
    int[] groupSize = new int[cNum];
    for (int i = 0; i < n; i++) {
      // A geometric draw, at least 1 and capped at cNum. With p_geom 0.8 and a draw of 0.1:
      // log(0.1)/log(0.2) is about 1.43, floored to 1, plus 1 gives 2.
      int affils = Math.min((int) Math.floor(Math.log(random.nextDouble()) / Math.log(1 - p_geom))
          + 1, cNum);
      affilCount[i] = affils;
      System.out.println("node " + i + ":\t " + affils);
    }
    // randomly assign nodes to clusters
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < affilCount[i]; j++) {
        // Clusters are drawn with repetition, so a repeated cluster is stored once in the set and
        // the node can end up in fewer clusters than affilCount.
        int cluster = random.nextInt(cNum);
        nodeAffils[i].add(cluster);
        groupSize[cluster]++;
      }
    }
    Graph2D graph = network.getGraph2D();
    for (int i = 0; i < n; i++) {
      graph.createNode();
    }
    Node[] allNodes = graph.getNodeArray();
    // Takes the last n nodes of the node array as the nodes just created, so any nodes already in
    // the graph are left out.
    Node[] nodes = Arrays.copyOfRange(allNodes, allNodes.length - n, allNodes.length);
    // j < i visits each unordered pair once, with no self-loops.
    for (int i = 1; i < n; i++) {
      for (int j = 0; j < i; j++) {
        HashSet<Integer> intersect = new HashSet<Integer>(nodeAffils[i]);
        intersect.retainAll(nodeAffils[j]);
        if (intersect.size() > 0) {
          if (random.nextDouble() < p_in) {
            graph.createEdge(nodes[i], nodes[j]);
          }
        } else {
          if (random.nextDouble() < p_out) {
            graph.createEdge(nodes[i], nodes[j]);
          }
        }
      }
    }

    // close triangles
    for (int i = 2; i < n; i++) {
      for (int j = 1; j < i; j++) {
        for (int k = 0; k < j; k++) {
          HashSet<Integer> intersect = new HashSet<Integer>(nodeAffils[i]);
          intersect.retainAll(nodeAffils[j]);
          intersect.retainAll(nodeAffils[k]);
          // A triple is closed with probability 0.008 if all three share a cluster, else with
          // 0.0002.
          if (intersect.size() > 0) {
            if (random.nextDouble() < 0.008) {
              closeTriangle(graph, nodes, i, j, k);
            }
          } else {
            if (random.nextDouble() < 0.0002) {
              closeTriangle(graph, nodes, i, j, k);
            }
          }

        }
      }
    }

    // set (single) group attribute
    AttributeInterface atr = (AttributeInterface) network.getNodeAttributeManager()
        .createAttribute("labels", AttributeStructure.AttributeType.Integer);
    for (int i = 0; i < nodes.length; i++) {
      if (nodeAffils[i].size() > 1) {
        // Nodes with more than one cluster share the label cNum + 4, which lies outside the
        // cluster indexes 0 to cNum - 1.
        atr.setInt(nodes[i], cNum + 4);
      } else if (nodeAffils[i].size() == 1) {
        atr.setInt(nodes[i], nodeAffils[i].iterator().next());
      } else {
        throw new IllegalStateException(
            "each node needs to be assigned to at least one affiliation/class");
      }
    }
  }

  /**
   * Adds whichever of the three edges between i, j and k are missing.
   */
  private void closeTriangle(Graph2D graph, Node[] nodes, int i, int j, int k) {
    int present = 0;
    if (containsEdge(graph, nodes, j, k)) {
      present++;
    }
    if (containsEdge(graph, nodes, i, k)) {
      present++;
    }
    if (containsEdge(graph, nodes, i, j)) {
      present++;
    }

    if (!containsEdge(graph, nodes, j, k)) {
      graph.createEdge(nodes[j], nodes[k]);
    }
    if (!containsEdge(graph, nodes, i, j)) {
      graph.createEdge(nodes[i], nodes[j]);
    }
    if (!containsEdge(graph, nodes, i, k)) {
      graph.createEdge(nodes[i], nodes[k]);
    }
  }

  /**
   * Checks both directions, so an edge counts whichever way it was created.
   */
  private boolean containsEdge(Graph2D g, Node[] nodes, int i, int j) {
    return g.containsEdge(nodes[j], nodes[i]) || g.containsEdge(nodes[i], nodes[j]);
  }
}
