package de.caldenia.analysis.clustering;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * This is a helping class for the clustering based on Lambda Sets. A Lambda set is defined as the
 * connected component of a Gomory-Hu-Tree.
 * 
 * Basically this means: Delete every edge of the Gomory-Hu-Tree whose weight is < K, which
 * results in a set of disconnected components. (Defined this as a node-set here.) Every component
 * is defined as a lambda set with Connectivity K. This is done for every K from 1 up to the
 * max edge weight of the Tree plus one.
 * 
 * Each level of lambda sets forms a partition in the original graph.
 * 
 */
public class LSCLambdaSets {

  private final LSCGomoryHuTree ghTree;
  private final Graph2D originalGraph;
  protected final int maxCon;
  /**
   * Never reset between levels, so set numbers are unique over all levels together; the final
   * value plus one is the size of hierarchyNodes.
   */
  private int partitionNumber = -1;
  // one NodeMap for each level of connectivity K
  private final NodeMap[] partitions;
  // this node structure represents the hierarchy of partitions
  private HierarchyStructureNode[] hierarchyNodes;
  private HierarchyStructureNode root;



  /**
   * Construct a set of Lambdasets for a given Euler- and GomoryHuTree. This constructor assumes one
   * connected graph for the given GHT/EG.
   * 
   * @param tree the Gomoy-Hu-Tree the LambdaSets are generated from
   * @param origGraph the original(!) graph that was used for the construction of the Gomory-Hu
   *        Tree
   */
  public LSCLambdaSets(LSCGomoryHuTree tree, Graph2D origGraph) {
    originalGraph = origGraph;
    ghTree = tree;
    maxCon = getMaxConnectivity();
    // Index i holds connectivity i+1. The top level maxCon+1 is above every edge weight, so there
    // every node is a set of its own. For a maximum weight of 3 there are levels 1..4 in an array
    // of length 4.
    partitions = new NodeMap[maxCon + 1];
    // first connectivity is 1
    for (int i = 1; i <= maxCon + 1; i++) {
      partitions[i - 1] = createLambdaPartition(i);
    }
    createHierarchyStructure();
  }

  protected HierarchyStructureNode getRoot() {
    return root;
  }

  /**
   * For which weights are there sensible lambda sets, i.e. what is the maximum weight
   * 
   * @return the maximum edge weight in the Gomory Hu Tree
   */
  private int getMaxConnectivity() {
    // Starting at 0 means a tree without edges gives maxCon 0 and a single level.
    int maxCon = 0;
    for (Edge cE : ghTree.getEdgeArray()) {
      maxCon = Math.max(maxCon, ghTree.ghWeights.getInt(cE));
    }
    return maxCon;
  }


  /**
   * Algorithm that delivers the lambda set partition for one level of connectivity. Every
   * connected component of the GHT whose edges all have at least the given weight defines one
   * lambda set, their union over all nodes in the original set defines a partition for the
   * original graph
   * 
   * @param con
   *        |Connectivity K
   * @return NodeMap with the lambda set number of every original node
   */
  private NodeMap createLambdaPartition(int con) {
    NodeMap lambdaSets = originalGraph.createNodeMap();
    // do a breadth first search on the Gomory-Hu-Tree to obtain the lambda set partition
    Queue<Node> nodesForBFS = new LinkedList<>();
    Queue<Integer> weightToParent = new LinkedList<>();
    // A single BFS from one node only reaches everything because the subtrees were joined into one
    // connected tree.
    Node firstNode = ghTree.firstNode();
    nodesForBFS.add(firstNode);
    // first node has no parant, but this does not matter here
    weightToParent.add(0);
    while (!nodesForBFS.isEmpty()) {
      Node currentNode = nodesForBFS.remove();
      Node currentNodeOriginalGraph = ghTree.getOriginalNode(currentNode);
      int weightToParentN = weightToParent.remove();
      // is the current node part of a new lambda set?
      if (weightToParentN < con) {
        // the edge to the parent does not belong to the lambda set
        // -> new unique partitionNumber
        lambdaSets.setInt(currentNodeOriginalGraph, ++partitionNumber);
      } else {
        // join current node to the lambda set of its parent
        // nodes, that just have to be added to a lambda set have always a parent
        lambdaSets.setInt(currentNodeOriginalGraph,
            lambdaSets.getInt(ghTree.getOriginalNode(currentNode.predecessors().node())));
      }

      EdgeCursor inc = currentNode.outEdges();
      while (inc.ok()) {
        Edge currentEdge = inc.edge();
        Node neighbor = currentEdge.target();
        int weight = ghTree.ghWeights.getInt(currentEdge);
        // Both queues get exactly one entry per neighbor, so the paired remove() calls match each
        // node with the weight of the edge that reached it.
        nodesForBFS.add(neighbor);
        weightToParent.add(new Integer(weight));
        inc.next();
      }
    }
    return lambdaSets;
  }

  private void printPartition(NodeMap partition) {
    System.out.println("");
    for (Node currV : originalGraph.getNodeArray()) {
      System.out.print(partition.getInt(currV) + " ");
    }
  }

  /**
   * Returns the lambda set number for a certain node at a certain level of connectivity. Due to its
   * definition, this number only works in combination with an eulerGraph / GomoryHuTree.
   * 
   * Every node that is not part of a lambda set because there is no connection to any other node
   * with connectivity K, is part of a lambda set with a unique number.
   * 
   * @throws ArrayIndexOutOfBoundsException if k > {@link #maxCon} + 1
   * @param k connectivity
   * @param v original node for which the lambda set number is returned
   * @return number of lamda set the node v is part of
   */
  public int getLambdaSet(int k, Node v) {
    // Valid k is 1..maxCon+1; k of 0 also throws.
    return partitions[k - 1].getInt(v);
  }

  /**
   * Construct a tree that organizes partitions of the graph for hierarchical clustering
   */
  private void createHierarchyStructure() {
    // Partition -1 keeps the root out of hierarchyNodes.
    root = new HierarchyStructureNode(0, -1);
    hierarchyNodes = new HierarchyStructureNode[partitionNumber + 1];
    // start at the highest level of connectivity
    for (int i = maxCon + 1; i > 0; i--) {
      for (Node currV : originalGraph.getNodeArray()) {
        HierarchyStructureNode currentOne = hierarchyNodes[getLambdaSet(i, currV)];
        if (currentOne == null) {
          // The constructor already stores itself in hierarchyNodes.
          currentOne = new HierarchyStructureNode(i, getLambdaSet(i, currV));
          hierarchyNodes[getLambdaSet(i, currV)] = currentOne;
        }
        if (i < maxCon + 1) {
          hierarchyNodes[getLambdaSet(i + 1, currV)].setParent(currentOne);
        }
        if (i == maxCon + 1) {
          currentOne.addNode(currV);
        }
      }
    }
    // Parent links become child lists only now; sets without a parent (level 1) are hung below the
    // root.
    for (HierarchyStructureNode cHSN : hierarchyNodes) {
      cHSN.adjustParent();
    }
    clean(root);
  }

  /**
   * Delete all HierarchyStructureNodes that contain only one element, either a single child or a
   * single node
   */
  private void clean(HierarchyStructureNode inquired) {
    // Post-order, so chains of single-child sets collapse from the bottom up. getChildren returns
    // a copy, so the recursive calls may edit this node's child list while it is iterated.
    for (HierarchyStructureNode cStructureNode : inquired.getChildren()) {
      clean(cStructureNode);
    }
    // HSN with either one child and no node or one node and no child
    if (inquired.children.size() + inquired.nodes.size() == 1) {
      // The root is only replaced when it has one child; a root with a single node stays.
      if (inquired == root) {
        // every top level cluster is only meant for merging components
        // becomes something like a root
        if (inquired.children.size() == 1) {
          root = inquired.children.get(0);
        }
      } else {
        HierarchyStructureNode parent = inquired.parent;
        if (inquired.children.size() == 1) {
          HierarchyStructureNode singleChild = inquired.children.get(0);
          // The single child skips one level, so the removed set's connectivity value disappears
          // from the hierarchy.
          parent.addChild(singleChild);
          // the single child moves up to the parent
          singleChild.setParent(parent);
        } else
        // one single node
        {
          parent.addNode(inquired.nodes.firstNode());
        }
        parent.deleteChild(inquired);
      }
    }
  }

  /**
   * Inner class HierarchyStructureNode
   *
   * Tree that stores information regarding the hierarchy of lambda-set partitions
   * 
   */
  protected class HierarchyStructureNode {
    // nodes with exactly the connectivity in question to other nodes
    private final NodeList nodes;
    // sets with a higher connectivity
    private final ArrayList<HierarchyStructureNode> children;
    private final int connectivity;
    private HierarchyStructureNode parent;
    private final int partition;
    // assigned later via setGroupNode, therefore it is not final
    private Node groupNode;

    /**
     * Registers itself in hierarchyNodes, so that array must be allocated before any set with p >=
     * 0 is built; the root uses -1 and comes first.
     */
    private HierarchyStructureNode(int c, int p) {
      this.partition = p;
      if (this.partition >= 0) {
        hierarchyNodes[partition] = this;
      }
      this.connectivity = c;
      this.nodes = new NodeList();
      this.children = new ArrayList<>();
    }

    protected NodeList getNodes() {
      return nodes;
    }

    protected ArrayList<HierarchyStructureNode> getChildren() {
      // A shallow copy, so callers can iterate while clean() changes the real list.
      return (ArrayList<HierarchyStructureNode>) children.clone();
    }

    private void setParent(HierarchyStructureNode parent) {
      this.parent = parent;
    }

    private void addNode(Node toAdd) {
      nodes.add(toAdd);
    }

    private void addChild(HierarchyStructureNode toAdd) {
      children.add(toAdd);
    }

    private void adjustParent() {
      if (parent != null) {
        parent.addChild(this);
      } else {
        // normally only one root node for every complete construction of lambda sets
        setParent(root);
        root.addChild(this);
      }
    }

    private void deleteChild(HierarchyStructureNode obsolete) {
      children.remove(obsolete);
    }

    protected void setGroupNode(Node groupNode) {
      this.groupNode = groupNode;
    }

    protected Node getGroupNode() {
      return groupNode;
    }

    protected int getConnectivty() {
      return connectivity;
    }
  }
}
