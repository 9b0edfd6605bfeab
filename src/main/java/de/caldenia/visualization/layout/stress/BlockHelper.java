package de.caldenia.visualization.layout.stress;

import de.caldenia.visualization.layout.stress.TermBlock.BLOCK_TYPE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * A helper class for creating TermBlocks
 * 
 */
public class BlockHelper {

  /**
   * Creates a {@link BLOCK_TYPE#QUALITY} TermBlock. All nodes node that a <code>startIndex<=index<=endIndex</code> are added to this
   * TermBlock excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distancesMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param startIndex the start node-path index
   * @param endIndex the end node-path index
   * @param centerIndex the index of the node for which the term is created
   * @return a {@link BLOCK_TYPE#QUALITY} TermBlock
   */
  public static TermBlock createQuality(double[][] distancesMatrix, double[][] linkageMatrix, int startIndex,
      int endIndex, int center) {
    return createQuality(distancesMatrix, linkageMatrix, startIndex, endIndex, center, 1.d);
  }


  /**
   * Creates a {@link BLOCK_TYPE#QUALITY} TermBlock with the specified weight. All nodes that have a <code>startIndex<=index<=end</code> are added to
   * this term excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distancesMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param startIndex the start node-path index
   * @param endIndex the end node-path index
   * @param centerIndex the index of the node for which the term is created
   * @param weight the weight of the block
   * @return a {@link BLOCK_TYPE#QUALITY} TermBlock
   */
  public static TermBlock createQuality(double[][] distancesMatrix, double[][] linkageMatrix, int startIndex,
      int endIndex, int center, double weight) {
    // The capacity end - start equals the term count when center lies in the range. For example,
    // indices 2..5 with center 3 give 3 terms.
    TermBlock block = new TermBlock(BLOCK_TYPE.QUALITY, weight, (endIndex - startIndex));
    // Both bounds are inclusive. Each term reads column center of both matrices, the entry for the
    // pair (i, center).
    for (int i = startIndex; i <= endIndex; i++) {
      if (center != i)
        block.addTerm(new Term(i, distancesMatrix[i][center], linkageMatrix[i][center]));
    }
    return block;
  }


  /**
   * Creates a {@link BLOCK_TYPE#QUALITY} TermBlock. All nodes that occur in <code>nodes</code> are added to this TermBlock
   * excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param nodes all nodes to be used
   * @param centerIndex the node for which the block is created
   * @return a {@link BLOCK_TYPE#QUALITY} TermBlock
   */
  public static TermBlock createQuality(double[][] distanceMatrix, double[][] linkageMatrix, NodeList nodes,
      int centerIndex) {
    return createQuality(distanceMatrix, linkageMatrix, nodes, centerIndex, 1.0);
  }


  /**
   * Creates a {@link BLOCK_TYPE#QUALITY} TermBlock with the specified weight. All nodes that occur in <code>nodes</code> are added to this TermBlock
   * excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param nodes all nodes to be used
   * @param centerIndex the node for which the block is created
   * @return a {@link BLOCK_TYPE#QUALITY} TermBlock
   */
  public static TermBlock createQuality(double[][] distanceMatrix, double[][] linkageMatrix, NodeList nodes,
      int centerIndex, double weight) {
    // The capacity is nodes.size(), one more than needed when the center is among the nodes.
    TermBlock block = new TermBlock(BLOCK_TYPE.QUALITY, weight, nodes.size());
    NodeCursor nodeCursor = nodes.nodes();
    while (nodeCursor.ok()) {
      int index = nodeCursor.node().index();
      if (centerIndex != index)
        block.addTerm(new Term(index, distanceMatrix[index][centerIndex], linkageMatrix[index][centerIndex]));
      nodeCursor.next();
    }
    return block;
  }


  /**
   * Creates an {@link BLOCK_TYPE#ANCHORED} TermBlock for the specified node with specified weight. A copy of the node's
   * current position is appended to <code>anchorPositions</code> and used as anchor.
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param anchorIndex the node for which the term is created
   * @param anchorPositions the layout store to add the new position
   * @param weight the weight of this term
   * @return an {@link BLOCK_TYPE#ANCHORED} TermBlock
   */
  public static TermBlock createAnchorBlock(double[][] distanceMatrix, double[][] linkageMatrix, int anchorIndex,
      List<P2D> anchorPositions, double weight) {
    // The anchor is a copy of the node's current position appended to the list, so it keeps this
    // position while the node moves. Each call grows the list by one, and the term points at the
    // new last index.
    anchorPositions.add(anchorPositions.get(anchorIndex).clone());
    // The desired distance and weight of an anchor term come from the node's diagonal entry.
    return new TermBlock(BLOCK_TYPE.ANCHORED, weight, new Term(anchorPositions.size() - 1,
        distanceMatrix[anchorIndex][anchorIndex], linkageMatrix[anchorIndex][anchorIndex]));
  }


  /**
   * Creates a {@link BLOCK_TYPE#RADIAL} TermBlock for the specified node. The origin is appended to
   * <code>anchorPositions</code> and used as anchor.
   * 
   * @return a {@link BLOCK_TYPE#RADIAL} TermBlock
   */
  public static TermBlock createRadialBlock(double[][] distanceMatrix, double[][] linkageMatrix, int anchorIndex,
      List<P2D> anchorPositions, double weight) {
    // The origin is appended as the anchor, so the diagonal entry is the node's desired distance
    // from the origin. The list grows by one per call.
    anchorPositions.add(P2D.ZERO);
    return new TermBlock(BLOCK_TYPE.RADIAL, weight, new Term(anchorPositions.size() - 1,
        distanceMatrix[anchorIndex][anchorIndex], linkageMatrix[anchorIndex][anchorIndex]));
  }


  /**
   * Creates a {@link BLOCK_TYPE#DYADS} TermBlock. All nodes are added to this TermBlock
   * excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param centerIndex the node for which the block is created
   * @return a {@link BLOCK_TYPE#DYADS} TermBlock
   */
  public static TermBlock createDyadBlock(double[][] distances, double[][] linkage, int center) {
    return createDyadBlock(distances, linkage, center, 1.0);
  }


  /**
   * Creates an {@link BLOCK_TYPE#DYADS} TermBlock with the specified weight. All nodes are added to
   * this TermBlock excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param centerIndex the node for which the block is created
   * @param weight the weight of the block
   * @return an {@link BLOCK_TYPE#DYADS} TermBlock
   */
  public static TermBlock createDyadBlock(double[][] distances, double[][] linkage, int centerIndex, double weight) {
    TermBlock block = new TermBlock(TermBlock.BLOCK_TYPE.DYADS, weight);
    // This covers every row of the matrix, not a subset, and adds terms in descending index order.
    for (int i = distances.length - 1; i >= 0; i--) {
      if (i != centerIndex)
        block.addTerm(new Term(i, distances[i][centerIndex], linkage[i][centerIndex]));
    }
    return block;
  }


  /**
   * Creates an {@link BLOCK_TYPE#DYADS} TermBlock with the specified weight. All nodes that occur in <code>nodes</code> are added to this TermBlock
   * excluding the node specified by <code>centerIndex</code>.
   * 
   * @param distances matrix with all distances
   * @param linkage matrix with all weights
   * @param centerIndex the node for which the block is created
   * @param nodes the nodes which should be added to this block
   * @param weight the weight of the block
   * @return an {@link BLOCK_TYPE#DYADS} TermBlock
   */
  public static TermBlock createDyadBlock(double[][] distances, double[][] linkage, int centerIndex, NodeList nodes,
      double weight) {
    // Same as the full dyad block, but only for the cursor's nodes, in cursor order.
    TermBlock block = new TermBlock(TermBlock.BLOCK_TYPE.DYADS, weight);
    NodeCursor nodeCursor = nodes.nodes();
    while (nodeCursor.ok()) {
      int index = nodeCursor.node().index();
      if (centerIndex != index)
        block.addTerm(new Term(index, distances[index][centerIndex], linkage[index][centerIndex]));
      nodeCursor.next();
    }
    return block;
  }


  /**
   * Creates a {@link BLOCK_TYPE#LINKS} TermBlock for the specified node with a weight equal to 1.0.
   * <p>
   * This term is used to create the linkage with all linked nodes and the specified <code>center</code> node.
   * </p>
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param center the node for which the term is created
   * @return a {@link BLOCK_TYPE#LINKS} TermBlock
   */
  public static TermBlock createLinkBlock(double[][] distanceMatrix, double[][] linkageMatrix, Node center) {
    return createLinkBlock(distanceMatrix, linkageMatrix, center, 1.0);
  }


  /**
   * Creates a {@link BLOCK_TYPE#LINKS} TermBlock for the specified node with the specified weight.
   * <p>
   * This term is used to create the linkage with all linked nodes and the specified <code>center</code> node.
   * </p>
   * 
   * @param distanceMatrix matrix with all distances
   * @param linkageMatrix matrix with all weights
   * @param center the node for which the term is created
   * @param weight the weight of this TermBlock
   * @return a {@link BLOCK_TYPE#LINKS} TermBlock
   */
  public static TermBlock createLinkBlock(double[][] distanceMatrix, double[][] linkageMatrix, Node center,
      double weight) {
    // nodes can have more than one edge the same neighbor node
    HashSet added = new HashSet();

    int v = center.index();
    // the center node itself is never added
    added.add(v);
    ArrayList terms = new ArrayList(center.degree());

    // the neighbour nodes reached over the edges of the center node
    EdgeCursor edges = center.edges();
    while (edges.ok()) {
      int u = edges.edge().opposite(center).index();
      if (!added.contains(u)) {
        added.add(u);
        // Terms read row u, column v, the same orientation as the other builders.
        terms.add(new Term(u, distanceMatrix[u][v], linkageMatrix[u][v]));
      }
      edges.next();
    }
    return new TermBlock(BLOCK_TYPE.LINKS, weight, terms);
  }

}
