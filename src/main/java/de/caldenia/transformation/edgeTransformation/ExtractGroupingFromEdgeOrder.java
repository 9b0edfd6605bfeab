package de.caldenia.transformation.edgeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * This algorithm creates clusters in the network based on
 * the order value of the edges. The network has to be a {@link de.caldenia.base.HierarchyNetwork}.
 * 
 */
public class ExtractGroupingFromEdgeOrder extends TransformationAlgorithm {

  private static final Logger logger = org.apache.log4j.Logger.getLogger(ExtractGroupingFromEdgeOrder.class);

  private AttributeFactory<AttributeInterface<Edge>> orderAttributeFactory;

  @Override
  protected void doTransformation() {
    // The attribute factory must be set through setEdgeAttribute before the transformation runs.
    AttributeInterface<Edge> orderAtt = orderAttributeFactory.getAttribute(network);
    UnionFindAlgorithm<Node> partition = extractPartitions(network, orderAtt, null);
    // No mapping is requested here, so the group nodes created stay in the network.
    createGroupNodes(network, partition, null);
  }

  /**
   * This method creates the group nodes and adds them to the HierarchyNetwork
   * of the given algorithm. Edges are not considered.
   * 
   * @param network
   * @param partition
   * @param nodeGroupMapping OutputParameter, if not equal null, the nodeGroupMapping
   * which maps the model graph nodes to group nodes is set
   */
  public static void createGroupNodes(Network network, UnionFindAlgorithm<Node> partition, NodeMap nodeGroupMapping) {
    // A lookup of an unknown root yields 0, so the count can be incremented without a presence
    // check. Only get is overridden; containsKey and keySet behave as usual.
    HashMap<Node, Integer> clusterSizes = new HashMap<Node, Integer>() {
      @Override
      public Integer get(Object key) {
        Integer size = super.get(key);
        return (size == null) ? 0 : size;
      };
    };

    HierarchyNetwork hNetwork = (HierarchyNetwork) network;
    // Existing group nodes are removed first, so only the groups of this partition remain.
    hNetwork.deleteAllGroupNodes();
    Node[] modelNodes = network.getGraph2D().getNodeArray();
    for (Node node : modelNodes) {
      Node clusterRoot = partition.find(node);
      clusterSizes.put(clusterRoot, clusterSizes.get(clusterRoot) + 1);
    }

    // create group nodes
    HashMap<Node, Node> clusterRootToGroupNode = new HashMap<Node, Node>();
    for (Node clusterRoot : clusterSizes.keySet()) {
      // Clusters with a single member get no group node, so groupNode below is null for their
      // node.
      if (clusterSizes.get(clusterRoot) > 1) {
        Node node = hNetwork.createGroupNode(network.getGraph2D());
        clusterRootToGroupNode.put(clusterRoot, node);
      }
    }

    for (Node node : modelNodes) {
      Node clusterRoot = partition.find(node);
      Node groupNode = clusterRootToGroupNode.get(clusterRoot);
      hNetwork.setParentNode(node, groupNode);
      if (nodeGroupMapping != null && groupNode != null) {
        nodeGroupMapping.set(node, groupNode.index());
      }
    }
    // delete group nodes when temporary group nodes for the node map
    if (nodeGroupMapping != null) {
      // With a mapping requested, the group nodes are only temporary and are removed once the
      // mapping holds their index() values.
      hNetwork.deleteAllGroupNodes();
    }
  }

  /**
   * This method extracts the partitions by merging the clusters along the edges
   * in descending order of their order value and keeps the partition with the best gain.
   * 
   * @param network
   * @param orderAttribute
   * @param nodeGroupMapping OutputParameter, if not equal null, the nodeGroupMapping
   * which maps the nodes to groups nodes is set
   */
  public static UnionFindAlgorithm<Node> extractPartitions(Network network, final AttributeInterface<Edge> orderAttribute, NodeMap nodeGroupMapping) {
    final ArrayList<Edge> edges = new ArrayList<Edge>(network.getGraph2D().getEdgeList());
    int numberOfEdges = edges.size();

    // Sorts by descending order value, with equal values comparing as 0. Collections.sort is
    // stable, so ties keep their edge list order.
    Collections.sort(edges, new Comparator<Edge>() {
      @Override
      public int compare(Edge o1, Edge o2) {
        return orderAttribute.getInt(o1) > orderAttribute.getInt(o2) ? -1 : orderAttribute.getInt(o1) == orderAttribute.getInt(o2) ? 0 : 1;
      }
    });
    Node[] modelNodes = network.getGraph2D().getNodeArray();
    // Every node starts as its own singleton set.
    UnionFindAlgorithm<Node> partition = new UnionFindAlgorithm<Node>(modelNodes);
    // the best partition so far
    UnionFindAlgorithm<Node> bestPartition = new UnionFindAlgorithm<Node>(partition);
    // maps the root of a partition to the cluster
    HashMap<Node, Cluster> clusters = new HashMap<Node, Cluster>() {
      // A root seen for the first time gets a new Cluster that is stored, so roots never merged
      // need no setup.
      @Override
      public Cluster get(Object key) {
        Cluster c = super.get(key);
        if (c == null) {
          c = new Cluster((Node)key, partition);
          put((Node)key, c);
        }
        return c;
      }
    };
    // maps a cluster to its group node
    HashMap<Cluster, Node> clusterToGroupNode = new HashMap<Cluster, Node>();
    // gain is the running sum of the per-merge changes. Because maxGain starts at 0, a snapshot is
    // only taken once the running gain is at least 0.
    double gain = 0;
    double maxGain = 0;
    HierarchyNetwork hierarchyNetwork = (HierarchyNetwork) network;
    for (Edge currentEdge : edges) {
      Node nodeOneRoot = partition.find(currentEdge.source());
      Node nodeTwoRoot = partition.find(currentEdge.target());
      // An edge inside one cluster merges nothing and leaves gain unchanged.
      if (nodeTwoRoot.equals(nodeOneRoot)) {
        continue;
      }
      Cluster clusterTwo = clusters.get(nodeTwoRoot);
      Cluster clusterOne = clusters.get(nodeOneRoot);
      //expected density (see modularity)
      double expectedDensity = ((2 * ((double)clusterTwo.getInternalEdgeNumber() + clusterTwo.externalEdgeNumber()))
                                  * ((double)clusterOne.getInternalEdgeNumber() + clusterOne.externalEdgeNumber()))
                               / (4.0 * numberOfEdges * numberOfEdges);
      // Internal counts are read before mergeClusters. Example: with numberOfEdges 10, clusterTwo
      // 1 internal + 2 external and clusterOne 0 + 1 gives expectedDensity 2*3*1/400 = 0.015.
      int oldInternalEdgeNumber = clusterTwo.getInternalEdgeNumber() + clusterOne.getInternalEdgeNumber();

      Cluster newCluster = Cluster.mergeClusters(partition, clusterTwo, clusterOne);
      Node newClusterRoot = newCluster.getRootNode();

      if (nodeGroupMapping != null) { // if group node map must be created
        // This runs while clusterTwo and clusterOne are still the keys in clusterToGroupNode.
        createNewCluster(clusterToGroupNode, newCluster, clusterTwo, clusterOne, hierarchyNetwork, orderAttribute, orderAttribute.getInt(currentEdge));
      }

      clusters.remove(nodeOneRoot);
      clusters.remove(nodeTwoRoot);
      // The put comes after both removes, so a newClusterRoot equal to one of the old roots stays
      // in the map.
      clusters.put(newClusterRoot, newCluster);
      // Example continued: if the merge adds one internal edge, gain rises by 1/10 - 0.015 =
      // 0.085.
      gain += (newCluster.getInternalEdgeNumber() - oldInternalEdgeNumber) / (double)numberOfEdges - expectedDensity;

      // With >=, a tie keeps the later, coarser partition.
      if (gain >= maxGain) {
        maxGain = gain;
        // A copy is needed because partition keeps changing in later iterations.
        bestPartition = new UnionFindAlgorithm<Node>(partition);
      }
    }
    if (nodeGroupMapping != null) {
      //traverse tree and add all ancestor nodes to lists in node map
      for (Node node : modelNodes) {
        Node currentNode = node;
        LinkedList<Object> ancestorIds = new LinkedList<Object>();
        // Collects the index() values of the ancestors from the nearest group outward, stopping when
        // getParentNode returns null.
        while ((currentNode = hierarchyNetwork.getParentNode(currentNode)) != null) {
          ancestorIds.addLast(currentNode.index());
        }
        nodeGroupMapping.set(node, ancestorIds);
      }
      hierarchyNetwork.deleteAllGroupNodes();
    }
    return bestPartition;
  }

  /**
   * This method uses the information of the actual edge which pushed the nodes
   * to one cluster to adjust the hierarchy network accordingly.
   * 
   * @param clusterToGroupNode
   * @param newCluster
   * @param clusterTwo
   * @param clusterOne
   * @param hierarchyNetwork
   * @param orderAttribute
   * @param curOrder
   */
  private static void createNewCluster(HashMap<Cluster, Node> clusterToGroupNode, Cluster newCluster,
      Cluster clusterTwo, Cluster clusterOne, HierarchyNetwork hierarchyNetwork, AttributeInterface<Edge> orderAttribute, int curOrder) {
    // A cluster without a group node is represented by its root node, so single nodes are attached
    // directly.
    Node groupNodeTwo = clusterToGroupNode.get(clusterTwo);
    if (groupNodeTwo == null) {
      groupNodeTwo = clusterTwo.getRootNode();
    }
    Node groupNodeOne = clusterToGroupNode.get(clusterOne);
    if (groupNodeOne == null) {
      groupNodeOne = clusterOne.getRootNode();
    }
    Node resultNode = null;

    boolean orderInExternalEdges = false;
    // The label lets one break leave both loops.
    scan: {
      for (Edge external : clusterTwo.getExternalEdgeSet()) {
        if (orderAttribute.getInt(external) == curOrder) {
          orderInExternalEdges = true;
          break scan;
        }
      }
      for (Edge external : clusterOne.getExternalEdgeSet()) {
        if (orderAttribute.getInt(external) == curOrder) {
          orderInExternalEdges = true;
          break scan;
        }
      }
    }
    // if the current order occurs in the external edges, or both clusters are single nodes,
    // or both clusters have internal edges, we just add them as nodes to a new group node
    if (orderInExternalEdges || !((clusterTwo.getInternalEdgeNumber() != 0 || clusterOne.getInternalEdgeNumber() != 0)
        && (clusterTwo.getInternalEdgeNumber() <= 0 || clusterOne.getInternalEdgeNumber() <= 0))) {
      resultNode = hierarchyNetwork.createGroupNode(hierarchyNetwork.getGraph2D());
      hierarchyNetwork.setParentNode(groupNodeTwo, resultNode);
      hierarchyNetwork.setParentNode(groupNodeOne, resultNode);
    } // otherwise, if the cluster w/o internal edges was merged into one of the clusters, we just add the lone node to it
    else if (clusterTwo.getInternalEdgeNumber() == 0) {
      // Only clusterTwo lacks internal edges here, so its node is attached under clusterOne's
      // node.
      hierarchyNetwork.setParentNode(groupNodeTwo, groupNodeOne);
      resultNode = groupNodeOne;
    } else {
      hierarchyNetwork.setParentNode(groupNodeOne, groupNodeTwo);
      resultNode = groupNodeTwo;
    }
    clusterToGroupNode.remove(clusterTwo);
    clusterToGroupNode.remove(clusterOne);
    // Only the merged cluster stays a key, so the map holds just current clusters.
    clusterToGroupNode.put(newCluster, resultNode);
  }

  /**
   * Sets the attribute with the order values on the edges
   * @param factory 
   */
  public void setEdgeAttribute(AttributeFactory<AttributeInterface<Edge>> factory) {
    orderAttributeFactory = factory;
  }
}
