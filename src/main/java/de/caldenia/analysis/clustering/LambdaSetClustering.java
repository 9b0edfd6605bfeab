package de.caldenia.analysis.clustering;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Clustering that is based on k-connectivity. The core concept are lambda-sets, defined as
 * sub-graphs with connectivity k, at least k edges have to be removed to disconnect them.
 */

public class LambdaSetClustering extends GroupClusteringAlgorithm {
  /**
   * When true, doCluster builds only the Gomory-Hu tree and returns nodeResult without lambda set
   * lists.
   */
  private boolean computeGomeryHuTreeOnly = false;
  // --Service for Data--
  private AttributeInterface<Edge> edgeWeightAttribute;
  private EdgeMap edgeWeight;
  private Graph2D graph;
  private LSCLambdaSets lambdaSets;
  private LSCGomoryHuTree gomoryHuTree;

  /*-------------------------------------------------------
   * getter, setter for attribute
   * ------------------------------------------------------*/
  public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
    this.edgeWeightAttribute = edgeWeight;
  }

  private void initializeEdgeWeight() {
    // setEdgeWeight must be called before doCluster, else this throws NullPointerException.
    edgeWeight = (EdgeMap) edgeWeightAttribute.getDataMap();
  }

  // this method hides all edges with Weight <=0
  private void hideEdgesWithWeightZero(GraphHider ghide) {
    /*
     * Gh.Tree algorithm can only work properly if all edge weights are > 0
     * -> in our case 0 is equivalent to an edge which does not exist
     */
    EdgeCursor edges = graph.edges();
    while (edges.ok()) {
      Edge currentEdge = edges.edge();
      if (edgeWeight.getInt(currentEdge) <= 0) {
        ghide.hide(currentEdge);
      }
      edges.next();
    }
  }

  // get all connected components/ Eulerian subgraphs
  private ArrayList<LSCEulerGraph> getEulerSubgraphs() {
    // One BFS per component. visitedEdges makes each edge copied exactly once, and both endpoints
    // already exist in the Euler graph when the edge is added.
    ArrayList<LSCEulerGraph> result = new ArrayList<>();
    NodeMap visited = graph.createNodeMap();
    EdgeMap visitedEdges = graph.createEdgeMap();
    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      Node currentNode = nodes.node();
      if (!visited.getBool(currentNode)) {
        // found new subgraph
        visited.setBool(currentNode, true);
        LSCEulerGraph newEulerGraph = new LSCEulerGraph(graph);
        // add this euler graph to a list
        result.add(newEulerGraph);
        newEulerGraph.createCorrespondingNode(currentNode);
        // use graph traversal to find all connected components
        Queue<Node> toExamine = new LinkedList<>();
        toExamine.add(currentNode);
        while (!toExamine.isEmpty()) {
          Node current = toExamine.remove();
          EdgeCursor currentEdges = current.edges();
          while (currentEdges.ok()) {
            Edge currentEdge = currentEdges.edge();
            if (!visitedEdges.getBool(currentEdge)) {
              visitedEdges.setBool(currentEdge, true);
              Node neighbor = currentEdge.opposite(current);
              if (!visited.getBool(neighbor)) {
                newEulerGraph.createCorrespondingNode(neighbor);
                visited.setBool(neighbor, true);
                toExamine.add(neighbor);
              }
              newEulerGraph.createCorrespondingEdge(current, neighbor, edgeWeight.getInt(currentEdge));
            }
            currentEdges.next();
          }
        }
        // Called only after all nodes and edges of the component are in place.
        newEulerGraph.initialize();
      }
      nodes.next();
    }
    return result;
  }

  @Override
  public boolean isPartitionGroup() {
    // lambda-sets are not necessarily a partition,
    // but they form nested partitions, though so they should be delivered as nodeResult
    return false;
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.IntegerList;
  }

  private boolean validIDAttribute() {
    AttributeManager attributeManager = network.getNodeAttributeManager();
    AttributeInterface<Node> attribute =
        (AttributeInterface<Node>) attributeManager.getAttribute("id");
    // if there is no such attribute, use the label attribute as an alternative
    if (attribute == null) {
      attribute = attributeManager.getLabelAttribute();
    }
    boolean result = true;
    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      Node current = nodes.node();
      String id;
      try {
        id = attribute.getString(current, "");
      } catch (Exception e) {
        return false;
      }
      if (id.compareTo("") == 0) {
        result = false;
        break;
      }
      nodes.next();
    }
    return result;
  }

  // Algorithm to assign each node v IN V to a group of nodes (nested partition)
  // their assignment is such that in formation about partitions to which v belongs
  // is in the list returned upon query.
  private void assignToGroups() {
    // map to store predecessor of found nodes
    Map<LSCLambdaSets.HierarchyStructureNode, LSCLambdaSets.HierarchyStructureNode> preEdge =
        new HashMap<>();
    // map to store unique index for a node
    Map<LSCLambdaSets.HierarchyStructureNode, Integer> indices = new HashMap<>();
    // counter for unique indices
    int index = 0;
    // hierarchy nodes whose parent has been visited, but which have not been visited yet
    Queue<LSCLambdaSets.HierarchyStructureNode> qF = new LinkedList<>();
    // The root gets no index; its children are numbered from 1 in BFS order.
    qF.addAll(lambdaSets.getRoot().getChildren());
    while (!qF.isEmpty()) {
      LSCLambdaSets.HierarchyStructureNode se_prime = qF.poll();
      // assign unique index
      index += 1;
      indices.put(se_prime, index);
      NodeList nodes = se_prime.getNodes();
      ArrayList<Integer> lambdaSets = new ArrayList<Integer>();
      // flag to denote that node has at least one predecessor
      boolean hasPredecessor = true;
      // traverse upwards to gather the indices of all sets that contain set se_prime
      LSCLambdaSets.HierarchyStructureNode current = se_prime;
      // Collects the index of se_prime and of every ancestor below the root. The loop adds current
      // before stepping up, so the topmost set is included.
      while (hasPredecessor) {
        hasPredecessor = preEdge.containsKey(current);
        lambdaSets.add(indices.get(current));
        current = preEdge.get(current);
      }
      // BFS gives ancestors smaller indices, so sorting puts the outermost set first, e.g. [5, 2,
      // 1] becomes [1, 2, 5].
      Collections.sort(lambdaSets);
      // assign members to lambdaSets list
      NodeCursor nCur = nodes.nodes();
      while (nCur.ok()) {
        Node member = nCur.node();
        // All members of a set share this one list object.
        nodeResult.set(member, lambdaSets);
        nCur.next();
      }
      // add children to traverse downwards
      for (LSCLambdaSets.HierarchyStructureNode c : se_prime.getChildren()) {
        // Recorded before the child is polled, so its ancestor chain is complete when it is
        // processed.
        preEdge.put(c, se_prime);
        qF.add(c);
      }
    }
  }


  @Override
  public NodeMap doCluster(Network g) {
    // standard procedure
    setNetwork(g);
    gomoryHuTree = null;
    graph = network.getGraph2D();
    nodeResult = graph.createNodeMap();
    // An empty graph returns an empty result, and getGomoryHuTree then returns null.
    if (graph.nodeCount() == 0) {
      return nodeResult;
    }
    initializeEdgeWeight();
    // do not leave anything into the base graph, use a scoped hider for edge removal
    try (ScopedGraphHider ghide = new ScopedGraphHider(graph)) {
      // hide all edges with edgeWeight 0 or smaller
      hideEdgesWithWeightZero(ghide);
      // get eulerian subgraphs
      ArrayList<LSCEulerGraph> connectedComponents = getEulerSubgraphs();
      ArrayList<LSCGomoryHuTree> trees = new ArrayList<>();
      for (int counter = 0; counter < connectedComponents.size(); counter++) {
        LSCEulerGraph currentGraph = connectedComponents.get(counter);
        LSCGomoryHuTree currentTree = new LSCGomoryHuTree(currentGraph);
        trees.add(currentTree);
      }
      // At least one component exists here because the graph has nodes, so trees is never empty.
      LSCGomoryHuTree complGHTree = new LSCGomoryHuTree(trees, graph);
      gomoryHuTree = complGHTree;
      if (!computeGomeryHuTreeOnly) {
        lambdaSets = new LSCLambdaSets(complGHTree, graph);
      }
    }


    // sorts each node v into sets
    if (!computeGomeryHuTreeOnly) {
      // Runs after the hidden edges are restored, and uses only the lambda sets built inside the
      // block.
      assignToGroups();
    }

    return nodeResult;
  }

  public void setComputeGomeryHuTreeOnly(boolean computeGomeryHuTreeOnly) {
    this.computeGomeryHuTreeOnly = computeGomeryHuTreeOnly;
  }

  public LSCGomoryHuTree getGomoryHuTree() {
    return gomoryHuTree;
  }
}
