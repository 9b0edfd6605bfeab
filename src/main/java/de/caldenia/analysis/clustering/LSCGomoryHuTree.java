package de.caldenia.analysis.clustering;

import java.util.ArrayList;
import java.util.Stack;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.NetworkFlows;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * This is a Gomory-Hu-Tree, built with Gusfield's algorithm for all pairs network flow
 * analysis. The capacities are all assumed to be positive (!)
 */
public class LSCGomoryHuTree extends Graph2D {

  private NodeMap representatives;
  // maps every node of this tree to its node in the original graph
  private final NodeMap originalNodes = createNodeMap();
  private NodeMap gomoryHuNodes;
  // the tree does not change after construction, so ghEdges and ghNodes can be used
  // instead of edges() and nodes(); they are filled by the constructor from an Eulerian graph
  public EdgeMap ghWeights = createEdgeMap();
  public Edge[] ghEdges;
  public Node[] ghNodes;
  private LSCEulerGraph eulerGraph;
  private NodeMap flows;

  /**
   * Construct a Gomory-Hu-Tree from an eulerianGraph
   * 
   * @param g an Eulerian-Graph, see {@link LSCEulerGraph}
   */
  public LSCGomoryHuTree(LSCEulerGraph g) {
    // The steps run in a fixed order: representatives must exist before gusfieldAlgorithm, and
    // gusfieldAlgorithm fills representatives and flows, which createGomoryHuTree then reads.
    eulerGraph = g;
    initializeRepresentatives();
    flows = g.createNodeMap();
    gusfieldAlgorithm();
    createGomoryHuTree();
    // The Euler graph is emptied once the tree holds its own nodes and edges, so one Euler graph
    // yields only one tree.
    g.clear();

    eulerGraph.disposeNodeMap(representatives);
    eulerGraph.disposeNodeMap(flows);

    // These snapshot arrays are taken last, after every node and edge exists; anything added later
    // would be missing from them.
    ghEdges = getEdgeArray();
    ghNodes = getNodeArray();
  }

  /**
   * Construct a Gomory-Hu-Tree of a normal graph by connecting a list of subtrees.
   * 
   * @param trees a list of LSCGomoryHuTrees
   * @param origGraph the version of the graph the trees where created from
   */
  public LSCGomoryHuTree(ArrayList<LSCGomoryHuTree> trees, Graph2D origGraph) {
    // Keyed by nodes of origGraph and filled by createCorrespondingNode. This constructor never
    // fills ghEdges or ghNodes, so they stay null.
    gomoryHuNodes = origGraph.createNodeMap();
    // connect the anchor of the first tree to the anchors of all other trees with weight 0
    LSCGomoryHuTree trOne = trees.get(0);
    // An empty list fails here with IndexOutOfBoundsException.
    final Node trOneAnchor = trOne.firstNode();
    Node nodeOne = createCorrespondingNode(trOne.getOriginalNode(trOneAnchor));
    Stack toProcess = new Stack();
    toProcess.push(trOneAnchor);
    for (int treeCount = 1; treeCount < trees.size(); treeCount++) {
      LSCGomoryHuTree trTwo = trees.get(treeCount);
      Node trTwoAnchor = trTwo.firstNode();
      Node nodeTwo = createCorrespondingNode(trTwo.getOriginalNode(trTwoAnchor));
      Edge newEdge = createEdge(nodeOne, nodeTwo);
      // Weight 0 joins the components into one tree, but since lambda levels start at 1, these
      // edges never hold two components together.
      ghWeights.setInt(newEdge, 0);
      toProcess.push(trTwoAnchor);
    }

    while (!toProcess.isEmpty()) {
      Node currentNode = (Node) toProcess.pop();
      NodeCursor un = currentNode.successors();
      while (un.ok()) {
        Node nextNeighbor = un.node();
        // get the current neighbor from the old GHTree and create a new one, together with a
        // connecting edge
        LSCGomoryHuTree treeOld = (LSCGomoryHuTree) currentNode.getGraph();
        Edge eOldGHT = nextNeighbor.inEdges().edge();
        Node nOldNeighbor = treeOld.getOriginalNode(nextNeighbor);
        Node nNewNeighbor = createCorrespondingNode(nOldNeighbor);
        // the new tree node that was already created for the original node of the parent
        Node nNewCurrNode = (Node) gomoryHuNodes.get(treeOld.getOriginalNode(nextNeighbor.predecessors().node()));
        Edge eNewGHT = createEdge(nNewCurrNode, nNewNeighbor);
        // carry the weight over
        int weight = treeOld.ghWeights.getInt(eOldGHT);
        ghWeights.setInt(eNewGHT, weight);
        toProcess.push(nextNeighbor);
        un.next();
      }
    }
  }

  /**
   * Initialize every node's representative with the first Node
   */
  private void initializeRepresentatives() {
    // Every node starts below the first node, which therefore acts as the root and is skipped in
    // gusfieldAlgorithm.
    representatives = eulerGraph.createNodeMap();
    Node v1 = eulerGraph.firstNode();
    for (Node currV : eulerGraph.nodeArray) {
      setRepresentative(currV, v1);
    }
  }

  private void setRepresentative(Node v, Node r) {
    representatives.set(v, r);
  }

  private Node getRepresentative(Node v) {
    return (Node) representatives.get(v);
  }

  /**
   * Repeatedly apply a minimum-cut algorithm until there exists only one vertex left to compute the
   * Gomory-Hu-Tree
   */
  private void gusfieldAlgorithm() {
    for (Node currV : eulerGraph.nodeArray) {
      if (!currV.equals(eulerGraph.firstNode())) {
        Node currR = getRepresentative(currV);
        // do MaxFlow
        NodeMap magicPartition = eulerGraph.createNodeMap();
        // the current node is the source, its representative the sink
        int result =
            calcMaxFlowMinCut(eulerGraph, currV, currR, eulerGraph.weights, magicPartition);

        // The cut value between currV and its representative; createGomoryHuTree uses it as the
        // weight of the edge between them.
        flows.setInt(currV, result);

        // update the representatives
        for (Node currN : eulerGraph.nodeArray) {
          // Nodes on currV's side of the cut that still hang below currR are moved below currV.
          if (!currN.equals(currV) && magicPartition.getBool(currN)
              && getRepresentative(currN).equals(currR)) {
            setRepresentative(currN, currV);
          }
        }
        if (magicPartition.getBool(getRepresentative(currR))) {
          setRepresentative(currV, getRepresentative(currR));
          setRepresentative(currR, currV);
          flows.setInt(currV, flows.getInt(currR));
          flows.setInt(currR, result);
        }
        eulerGraph.disposeNodeMap(magicPartition);
      }
    }
  }

  private static int calcMaxFlowMinCut(Graph2D g, Node node1, Node node2, DataProvider capacities,
      NodeMap markSourceSide) {
    // Per-edge flow values, released again before returning.
    EdgeMap deleted = g.createEdgeMap();
    // compute the maximum flow, storing the flow of every edge
    int flow = NetworkFlows.computeMaxFlow(g, node1, node2, capacities, deleted);
    // Afterwards markSourceSide is true exactly for the nodes reachable from node1 in the residual
    // graph, the source side of a minimum cut.
    minCutTraversal(node1, capacities, deleted, markSourceSide);
    g.disposeEdgeMap(deleted);
    return flow;
  }

  /**
   * Recursive depth-first search, so the recursion can go as deep as the number of nodes. Outgoing
   * edges are followed while capacity minus flow is positive (capacity 5, flow 3 leaves 2);
   * incoming edges are followed while they carry flow.
   */
  private static void minCutTraversal(Node currentNode, DataProvider capacities,
      DataProvider deleted, NodeMap markSourceSide) {
    markSourceSide.setBool(currentNode, true);
    for (Edge cEdge = currentNode.firstOutEdge(); cEdge != null; cEdge = cEdge.nextOutEdge()) {
      if (!markSourceSide.getBool(cEdge.target())) {
        if (capacities.getInt(cEdge) - deleted.getInt(cEdge) > 0) {
          minCutTraversal(cEdge.target(), capacities, deleted, markSourceSide);
        }
      }
    }
    for (Edge cEdge = currentNode.firstInEdge(); cEdge != null; cEdge = cEdge.nextInEdge()) {
      if (!markSourceSide.getBool(cEdge.source())) {
        if (deleted.getInt(cEdge) > 0) {
          minCutTraversal(cEdge.source(), capacities, deleted, markSourceSide);
        }
      }
    }
  }

  /**
   * All tree nodes are created before any edge, so correspondingNode is complete when edges are
   * added. Every node whose representative differs from itself gets one edge, so n nodes give n-1
   * edges.
   */
  private void createGomoryHuTree() {
    NodeMap correspondingNode = eulerGraph.createNodeMap();
    for (Node currV : eulerGraph.nodeArray) {
      Node newNode = createNode();
      originalNodes.set(newNode, eulerGraph.getOriginalNode(currV));
      correspondingNode.set(currV, newNode);
    }
    for (Node currV : eulerGraph.nodeArray) {
      Node currR = getRepresentative(currV);
      if ((currR != currV)) {
        Edge newEdge =
            createEdge((Node) correspondingNode.get(currR), (Node) correspondingNode.get(currV));
        ghWeights.setInt(newEdge, flows.getInt(currV));
      }
    }
    eulerGraph.disposeNodeMap(correspondingNode);
  }

  /**
   * Retrieve the original node of one of the nodes of the Gomory-Hu-Tree
   * 
   * @param n A node in the Gomory-Hu-Tree constructed
   * @return the original node from the Graph the Tree was created from
   */
  public Node getOriginalNode(Node n) {
    return (Node) originalNodes.get(n);
  }

  /**
   * Create a new node that corresponds to a node in the original graph and add it to the tree
   * 
   * @param origNode a node in the original graph
   * @return a new GHT node
   */
  private Node createCorrespondingNode(Node origNode) {
    Node newNode = createNode();
    originalNodes.set(newNode, origNode);
    // An original node registered twice keeps only its latest tree node here.
    gomoryHuNodes.set(origNode, newNode);
    return newNode;
  }
}
