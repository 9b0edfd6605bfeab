package de.caldenia.transformation.network.positionalDominance;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * This class implements the pairwise comparison approach. It computes the dominance relations by checking for each pair of nodes if one
 * dominates the other. Based on the local relations between them a directed link will be created.
 */
public class Dominance extends AbstractPositionalDominanceAlgorithm {
  private static final Logger logger = Logger.getLogger(Dominance.class);
  private HashMap<Node, HashMap<Node, NodeValuePair[]>> iRelationMap;
  private HashMap<Node, HashMap<Node, NodeValuePair[]>> jRelationMap;

  @Override
  protected void doTransformation() {
    logger.debug("computation started with following variables: excludeComparedDyad: " + excludeComparedDyad + " ; relation-mode: " + relationMode.toString()
        + " ; senderComparability: " + senderComparability + " ; receiverComparability: " + receiverComparability);
    // Timing is only for the debug log. toSeconds truncates, so runs under one second log 0s.
    final long startTime = System.currentTimeMillis();
    computeDominance();
    final long endTime = System.currentTimeMillis();
    final long duration = endTime - startTime;
    logger.debug("computation new finished. Time needed: " + TimeUnit.MILLISECONDS.toSeconds(duration) + "s");
  }

  /**
   * checks for all pairs of nodes if one dominates the other. If so, it creates a link
   */
  private void computeDominance() {
    final Graph2D graph2D = network.getGraph2D();
    final Node[] nodes = graph2D.getNodeArray();
    boolean outMode = true;
    // In-relation mode swaps the sender and receiver settings so the rest can be written in
    // out-terms. The swap is written into the fields and is not reverted here.
    if (relationMode == Relations.IN_RELATIONS) {
      final Attribute tmp = receiverAttribute;
      receiverAttribute = senderAttribute;
      senderAttribute = tmp;
      final Comparability tmpComp = receiverComparability;
      receiverComparability = senderComparability;
      senderComparability = tmpComp;
      final boolean tmpUnifor = senderUniform;
      senderUniform = receiverUniform;
      receiverUniform = tmpUnifor;
      outMode = false;
    }
    // Unique sources make no two nodes comparable, so the result has no links at all.
    if (senderComparability == Comparability.UNIQUE) {
      // remove all edges
      for (final Edge edge : graph2D.getEdgeArray()) {
        graph2D.removeEdge(edge);
      }
      return;
    }
    // Unique targets reduce dominance to neighborhood inclusion, which the linear-space algorithm
    // handles instead of the pairwise comparison.
    if (receiverComparability == Comparability.UNIQUE) {
      computeNeighborhoodInclusionLinearSpace(graph2D, outMode);
      removeEdgeAttribute();
      return;
    }
    // createRelations reads the current edges, so it must run before they are removed below.
    createRelations(nodes);
    // vorher noch die alten Kanten löschen
    for (final Edge edge : graph2D.getEdgeArray()) {
      graph2D.removeEdge(edge);
    }
    for (int i = 0; i < nodes.length; i++) {
      for (int j = 0; j < nodes.length; j++) {
        if (i != j) {
          // Only pairs where nodes[j] is comparable to nodes[i] are tested: same group, or
          // nodes[i] ranked at least as high. createRelations applies the same filter, so the map
          // lookups below find an entry.
          if (senderComparability == Comparability.GROUPED_BY && !senderAttribute.getString(nodes[i]).equals(senderAttribute.getString(nodes[j])) || senderComparability == Comparability.RANKED_BY && senderAttribute.getDouble(nodes[i]) < senderAttribute.getDouble(nodes[j])) {
            continue;
          }
          // The names are crossed. jRelations holds the relations of nodes[i], computed with
          // nodes[i] first, and iRelations holds those of nodes[j]. The test asks whether nodes[i]
          // covers every relation of nodes[j]. Success adds a link from nodes[j] to nodes[i], so
          // links run from the dominated node to the dominating one.
          final NodeValuePair[] jRelations = iRelationMap.get(nodes[i]).get(nodes[j]);
          final NodeValuePair[] iRelations = jRelationMap.get(nodes[i]).get(nodes[j]);
          boolean created = false;
          // Single-link dominance lets one relation of nodes[i] cover several of nodes[j], so it
          // skips the length test. Otherwise each relation of nodes[j] needs its own partner, and
          // a nodes[i] with fewer relations can never dominate.
          if (singleLinkDominance) {
            created = computeSingleLinkDominance(jRelations, iRelations);
          } else if (jRelations.length < iRelations.length) {
            continue;
          } else {
            if (receiverComparability == Comparability.GROUPED_BY) {
              created = computeGroupedByDominance(nodes[i], nodes[j], jRelations, iRelations);
            } else { // Ranked By
              created = computeRankedByDominance(nodes[i], nodes[j], jRelations, iRelations);
            }
          }
          if (created) {
            // erzeuge eine Kante
            network.createEdge(nodes[j], nodes[i], true);
          }
        }
      }
    }
    removeEdgeAttribute();
  }

  /**
   * Graph transformations are applied to the current network, so all changes to the attributes also change the attributes in the network.
   * Since dominance replaces all edges, all edge attributes except id and caldenia_internal_id are removed.
   */
  private void removeEdgeAttribute()
  {
    // Only id and caldenia_internal_id are kept. Names are collected first and removed afterwards,
    // so nothing is removed while getAttributes() is being iterated.
    AttributeManager<Edge> edgeAttributeManager = network.getEdgeAttributeManager();
    ArrayList<String> attributeNamesToDelete = new ArrayList<String>();
    for (AttributeInterface ai : edgeAttributeManager.getAttributes())
    {
      if (!ai.getName().equals("id") && !ai.getName().equals("caldenia_internal_id"))
      {
        attributeNamesToDelete.add(ai.getName());
      }
    }
    for (String s : attributeNamesToDelete)
    {
      edgeAttributeManager.removeAttribute(s);
    }
    // The label attribute is cleared, since it may have named a removed attribute.
    edgeAttributeManager.setLabelAttribute("");
  }

  private void createRelations(final Node[] nodes) {
    iRelationMap = new HashMap<>();
    jRelationMap = new HashMap<>();
    for (int i = 0; i < nodes.length; i++) {
      final HashMap<Node, NodeValuePair[]> iRelations = new HashMap<>();
      final HashMap<Node, NodeValuePair[]> jRelations = new HashMap<>();
      for (int j = 0; j < nodes.length; j++) {
        if (i != j && (senderComparability != Comparability.GROUPED_BY || senderAttribute.getString(nodes[i]).equals(senderAttribute.getString(nodes[j])))) {
          if (senderComparability == Comparability.RANKED_BY && senderAttribute.getDouble(nodes[i]) < senderAttribute.getDouble(nodes[j])) {
            continue;
          }
          final NodeValuePair[] iArray = NodeRelations.getRelations(network, nodes[i], nodes[j], edgeWeights, relationMode, excludeComparedDyad, receiverAttribute);
          final NodeValuePair[] jArray = NodeRelations.getRelations(network, nodes[j], nodes[i], edgeWeights, relationMode, excludeComparedDyad, receiverAttribute);
          // The dominance tests walk these arrays from the end. They need entries ordered by the
          // receiver attribute, with the entries of one group adjacent.
          Arrays.sort(iArray, NodeValuePair.AttributeComparator);
          Arrays.sort(jArray, NodeValuePair.AttributeComparator);
          iRelations.put(nodes[j], iArray);
          jRelations.put(nodes[j], jArray);
          iRelationMap.put(nodes[i], iRelations);
          jRelationMap.put(nodes[i], jRelations);
        }
      }
    }
  }

  /**
   * this is the implementation of the linear time-and-space-optimized algorithm. It finds the dominance relations directly by checking per node
   * which nodes are linked at least as strongly to all of its neighbors.
   */
  private void computeNeighborhoodInclusionLinearSpace(Graph graph, boolean outMode) {
    final Node[] nodes = graph.getNodeArray();
    // lastSeen and count are sized by the node count and indexed through index(). lastSeen holds the
    // node for which a counter was last reset, so counts never need clearing between nodes; -1
    // matches none.
    final int[] lastSeen = new int[nodes.length];
    final int[] count = new int[nodes.length];
    final HashMap<Node, LinkedList<Node>> dominates = new HashMap<Node, LinkedList<Node>>(nodes.length);
    final LinkedList<Node> noDominate = new LinkedList<Node>();
    for (int i = 0; i < nodes.length; i++) {
      LinkedList<Node> list = new LinkedList<>();
      dominates.put(nodes[i], list);
      lastSeen[i] = -1;
    }
    for (final Node node : nodes) {
      EdgeCursor outEdges;
      // load all outEdges
      if (outMode) {
        if (network.outDegree(node) == 0) {
          // A node without relations has an empty neighborhood, which every comparable node
          // includes. These links are added at the end instead of by counting.
          noDominate.add(node);
        }
        outEdges = network.outEdges(node);
      } else {
        if (network.inDegree(node) == 0) {
          noDominate.add(node);
        }
        outEdges = network.inEdges(node);
      }
      while (outEdges.ok()) {
        final Node outNode = outEdges.edge().opposite(node);
        EdgeCursor inEdges;
        if (outMode) {
          inEdges = network.inEdges(outNode);
        } else {
          inEdges = network.outEdges(outNode);
        }
        // A comparable neighbor can only dominate node if node's tie to that neighbor itself is
        // matched. The in-edge loop below never sees that dyad, so it is counted separately first.
        if (senderComparability == Comparability.GROUPED_BY && senderAttribute.getString(outNode).equals(senderAttribute.getString(node))
            || senderComparability == Comparability.RANKED_BY && senderAttribute.getDouble(outNode) >= senderAttribute.getDouble(node)) {
          // Spezialfall: excludeComparedDyad wird bearbeitet
          checkComparedDyadLinearSpace(outMode, count, lastSeen, node, outNode, dominates);
        }
        // check all in Edges or out Edges
        while (inEdges.ok()) {
          final Node inNode = inEdges.edge().opposite(outNode);
          // node is not a candidate for dominating itself.
          if (inNode == node) {
            inEdges.next();
            continue;
          }
          if (senderComparability == Comparability.GROUPED_BY && !senderAttribute.getString(inNode).equals(senderAttribute.getString(node))
              || senderComparability == Comparability.RANKED_BY && senderAttribute.getDouble(inNode) < senderAttribute.getDouble(node)) {
            inEdges.next();
            continue;
          }
          // inNode covers this neighbor if its tie is at least as strong. Example: node has
          // out-degree 3. If inNode's ties to all three neighbors are at least as strong, count
          // goes 1, 2, 3 and at 3 inNode is recorded as dominating node. Covering only two of them
          // never records it.
          if (edgeWeights.getDouble(inEdges.edge()) >= edgeWeights.getDouble(outEdges.edge())) {
            // Count the node
            if (lastSeen[inNode.index()] != node.index()) {
              lastSeen[inNode.index()] = node.index();
              count[inNode.index()] = 1;
            } else {
              count[inNode.index()]++;
            }
            // check, if we found a node dominating 'node'
            if (count[inNode.index()] == network.outDegree(node) && outMode || count[inNode.index()] == network.inDegree(node) && !outMode) {
              dominates.get(inNode).add(node);
            }
          }
          inEdges.next();
        }
        outEdges.next();
      }
    }
    // wir haben alle Daten, jetzt müssen noch die Kanten gesetzt werden.
    // Erst löschen
    EdgeCursor edges = graph.edges();
    // Counting read the old edges, so removal waits until all counts are done.
    while (edges.ok()) {
      graph.removeEdge(edges.edge());
      edges.next();
    }
    // As in the pairwise path, links run from the dominated node to the dominating one.
    for (final Node node : nodes) {
      for (final Node noDominateList : noDominate) {
        if (noDominateList == node || senderComparability == Comparability.GROUPED_BY && !senderAttribute.getString(node).equals(senderAttribute.getString(noDominateList))
            || senderComparability == Comparability.RANKED_BY && senderAttribute.getDouble(node) < senderAttribute.getDouble(noDominateList)) {
          continue;
        }
        final Edge edge = graph.createEdge(noDominateList, node);
        network.setDirected(edge, true);
      }
      for (final Node node2 : dominates.get(node)) {
        final Edge edge = graph.createEdge(node2, node);
        network.setDirected(edge, true);
      }
    }
  }

  /**
   * Used by computeNeighborhoodInclusionLinearSpace.
   * This method checks explicit if the two nodes lay in a complete_link relationship to each other. Needed to implement the option excludeComparedDyad
   */
  private void checkComparedDyadLinearSpace(boolean outMode, int[] count, int[] lastSeen, Node currentNode, Node neighbourNode, HashMap<Node, LinkedList<Node>> dominates) {
    // Notwendig um sicherzustellen dass count und lastSeen für neighbourNode richtig gesetzt sind
    if (lastSeen[neighbourNode.index()] != currentNode.index()) {
      // The counter starts at 0 here, not 1, because the dyad may not count at all.
      lastSeen[neighbourNode.index()] = currentNode.index();
      count[neighbourNode.index()] = 0;
    }
    if (outMode) {
      Edge iEdge = currentNode.getEdge(neighbourNode);
      Edge jEdge = neighbourNode.getEdge(currentNode);
      // Damit bei ungerichteten Netzen, bei denen nur java-orientiert eine Kante da ist, beide die Kante auch in edgeArrays enthalten
      if (iEdge == null && jEdge != null && !network.isDirected(jEdge)) {
        iEdge = jEdge;
      } else if (iEdge != null && jEdge == null && !network.isDirected(iEdge)) {
        jEdge = iEdge;
      }
      if (iEdge == null) {
        return;
      }
      // With excludeComparedDyad the dyad counts as covered as soon as iEdge exists, whatever the
      // weights. Otherwise the reverse tie jEdge must exist and be at least as strong.
      if (excludeComparedDyad) {
        count[neighbourNode.index()]++;
        if (count[neighbourNode.index()] == network.outDegree(currentNode)) {
          dominates.get(neighbourNode).add(currentNode);
        }
        return;
      } else {
        if (jEdge == null) {
          return;
        }
        if (edgeWeights.getDouble(jEdge) >= edgeWeights.getDouble(iEdge)) {
          count[neighbourNode.index()]++;
          if (count[neighbourNode.index()] == network.outDegree(currentNode)) {
            dominates.get(neighbourNode).add(currentNode);
          }
        }
      }
    } else { // !outMode
      // jEdge Referencing the edge between nodes
      Edge iEdge = currentNode.getEdge(neighbourNode);
      Edge jEdge = neighbourNode.getEdge(currentNode);
      // Damit bei ungerichteten Netzen, bei denen nur java-orientiert eine Kante da ist, beide die Kante auch in edgeArrays enthalten
      if (iEdge == null && jEdge != null && !network.isDirected(jEdge)) {
        iEdge = jEdge;
      } else if (iEdge != null && jEdge == null && !network.isDirected(iEdge)) {
        jEdge = iEdge;
      }
      if (jEdge == null) {
        return;
      }
      // Mirror of the out-mode case: here jEdge must exist, and without exclusion iEdge must weigh
      // at least as much as jEdge.
      if (excludeComparedDyad) {
        count[neighbourNode.index()]++;
        if (count[neighbourNode.index()] == network.inDegree(currentNode)) {
          dominates.get(neighbourNode).add(currentNode);
        }
        return;
      } else {
        if (iEdge == null) {
          return;
        }
        if (edgeWeights.getDouble(jEdge) <= edgeWeights.getDouble(iEdge)) {
          count[neighbourNode.index()]++;
          if (count[neighbourNode.index()] == network.inDegree(currentNode)) {
            dominates.get(neighbourNode).add(currentNode);
          }
        }
      }
    }
  }

  /**
   * Tests, if  a dominance-relation connects the nodes using the ranked-by-concept.
   */
  private boolean computeRankedByDominance(final Node i, final Node j, final NodeValuePair[] jRelations, final NodeValuePair[] iRelations) {
    // Walks nodes[j]'s relations from the highest receiver rank down. Each step adds every
    // relation of nodes[i] whose target ranks at least as high, so the candidate set only grows.
    final BlackRedTree redTree = new BlackRedTree();
    int jRun = jRelations.length - 1;
    for (int iRun = iRelations.length - 1; iRun >= 0; iRun--) {
      while (jRun >= 0 && receiverAttribute.getDouble(jRelations[jRun].getNode()) >= receiverAttribute.getDouble(iRelations[iRun].getNode())) {
        redTree.insert(jRelations[jRun].getValue(), jRelations[jRun].getNode());
        jRun--;
      }
      // Now: search for a relation in the redTree that is better than the one in iRelations
      final Node closestValue = (Node) redTree.removeClosestPossibleElement(iRelations[iRun].getValue());
      if (closestValue == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tests, if  a dominance-relation connects the nodes using the grouped-by-concept.
   */
  private boolean computeGroupedByDominance(final Node i, final Node j, final NodeValuePair[] jRelations, final NodeValuePair[] iRelations) {
    BlackRedTree redTree = new BlackRedTree();
    int jRun = jRelations.length - 1;
    String currentJGroup = null;
    for (int iRun = iRelations.length - 1; iRun >= 0; iRun--) {
      // Go to the next group of considered nodes
      if (!receiverAttribute.getString(iRelations[iRun].getNode()).equals(currentJGroup)) {
        // A new group discards the tree, so relations are matched only within one group. jRun
        // skips relations of nodes[i] in groups that nodes[j] has nothing in, which needs both
        // arrays to list groups in the same order.
        redTree = new BlackRedTree();
        currentJGroup = receiverAttribute.getString(iRelations[iRun].getNode());
        while (jRun >= 0 && !receiverAttribute.getString(jRelations[jRun].getNode()).equals(currentJGroup)) {
          jRun--;
        }
      }
      while (jRun >= 0 && receiverAttribute.getString(jRelations[jRun].getNode()).equals(currentJGroup)) {
        redTree.insert(jRelations[jRun].getValue(), jRelations[jRun].getNode());
        jRun--;
      }
      // Now: search for a relation in the redTree that is better than the one in iRelations
      final Node closestValue = (Node) redTree.removeClosestPossibleElement(iRelations[iRun].getValue());
      if (closestValue == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tests, if  a dominance-relation connects the nodes using single-linkage dominance.
   */
  private boolean computeSingleLinkDominance(NodeValuePair[] jRelations, NodeValuePair[] iRelations) {
    BlackRedTree redTree = new BlackRedTree();
    if (receiverComparability == Comparability.GROUPED_BY) {
      int jRun = jRelations.length - 1;
      String currentJGroup = null;
      for (int iRun = iRelations.length - 1; iRun >= 0; iRun--) {
        // Go to the next group of considered nodes
        if (!receiverAttribute.getString(iRelations[iRun].getNode()).equals(currentJGroup)) {
          redTree = new BlackRedTree();
          currentJGroup = receiverAttribute.getString(iRelations[iRun].getNode());
          while (jRun >= 0 && !receiverAttribute.getString(jRelations[jRun].getNode()).equals(currentJGroup)) {
            jRun--;
          }
        }
        while (jRun >= 0 && receiverAttribute.getString(jRelations[jRun].getNode()).equals(currentJGroup)) {
          redTree.insert(jRelations[jRun].getValue(), jRelations[jRun].getNode());
          jRun--;
        }
        // Now: search for a relation in the redTree that is better than the one in iRelations
        final Node closestValue = (Node) redTree.getNearestPossibleElement(iRelations[iRun].getValue());
        if (closestValue == null) {
          return false;
        }
      }
    } else { // RankedBy
      int jRun = jRelations.length - 1;
      for (int iRun = iRelations.length - 1; iRun >= 0; iRun--) {
        while (jRun >= 0 && receiverAttribute.getDouble(jRelations[jRun].getNode()) >= receiverAttribute.getDouble(iRelations[iRun].getNode())) {
          redTree.insert(jRelations[jRun].getValue(), jRelations[jRun].getNode());
          jRun--;
        }
        // Now: search for a relation in the redTree that is better than the one in iRelations
        final Node closestValue = (Node) redTree.getNearestPossibleElement(iRelations[iRun].getValue());
        if (closestValue == null) {
          return false;
        }
      }
    }
    return true;
  }
}
