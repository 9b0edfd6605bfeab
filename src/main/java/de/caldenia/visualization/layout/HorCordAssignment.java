package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Assigns horizontal coordinates to the nodes of a layered drawing. Four layouts are
 * computed by vertical alignment and horizontal compaction in the four directions; they
 * are aligned to the one with the smallest width and combined by the average median.
 */
class HorCordAssignment {

  protected Graph2D viewGraph;

  protected Mediator mediator;

  protected List<Node>[] levels;

  protected int maxLevel;

  protected AttributeInterface<Node> level;

  protected AttributeInterface<Node> pos;

  AttributeInterface<Edge> inner_segment_map;

  protected List<Node>[] upper_neighbors;

  protected List<Node>[] lower_neighbors;

  protected boolean[] edge_is_marked;

  protected double[][] xPositions;

  protected double[] xMedian;

  protected Node[] root;

  protected Node[] align;

  Node[] sink;

  double[] shift;

  double[] xCoordinates;

  /**
   * Computes the horizontal coordinates. Does nothing if the active network has no edge
   * attribute "inner_seg".
   * 
   * @param mediator gives access to the active network
   */
  public HorCordAssignment(final Mediator mediator, final List<Node>[] levels,
      final AttributeInterface<Node> level, final AttributeInterface<Node> pos,
      final List<Node>[] upperNeighbors, final List<Node>[] lowerNeighbors) {
    this.mediator = mediator;
    Network network = mediator.getActiveNetwork();
    this.viewGraph = network.getGraph2D();
    this.level = level;
    this.pos = pos;
    this.levels = levels;
    this.maxLevel = this.levels.length - 1;
    this.upper_neighbors = upperNeighbors;
    this.lower_neighbors = lowerNeighbors;

    // Without "inner_seg" the constructor returns here, and xPositions and xMedian stay null, so
    // the getters return null.
    if (!mediator.getActiveNetwork().getEdgeAttributeManager().isAttribute("inner_seg")) {
      return;
    }
    inner_segment_map = mediator.getActiveNetwork()
        .getEdgeAttributeManager().getAttribute("inner_seg");
    // Indexed by edge index(). preprocess sets entries to true, and vertical_alignment never aligns
    // along a marked edge.
    this.edge_is_marked = new boolean[viewGraph.edgeCount()];
    for (int i = 0; i < viewGraph.edgeCount(); i++) {
      edge_is_marked[i] = false;
    }

    // preprocessing is needed for the upcoming layouting
    preprocess();

    // compute the vertical alignments and compaction for each direction
    // xPositions[] is the x-Coordinates on the graph in different directions
    this.xPositions = new double[4][];
    this.xMedian = new double[viewGraph.nodeCount()];

    // i < 2 selects the upward pass and an even i selects left to right. So slots 0 to 3 are UL,
    // UR, DL and DR, matching the getters. horizontal_compaction allocates a new xCoordinates on
    // each call, so keeping the reference is enough.
    for (int i = 0; i < 4; i++) {
      vertical_alignment(i < 2, i % 2 == 0);
      horizontal_compaction(i < 2, i % 2 == 0);
      xPositions[i] = this.xCoordinates;
    }

    // now compute the smallest width
    double minX[] = new double[4];
    double maxX[] = new double[4];
    double widths[] = new double[4];
    for (int k = 0; k < 4; k++) {
      minX[k] = Double.MAX_VALUE;
      maxX[k] = Double.MIN_VALUE;
    }

    // find minimum and maximum coordinates in each direction
    NodeCursor nc = viewGraph.nodes();
    while (nc.ok()) {
      int id = nc.node().index();
      for (int k = 0; k < 4; k++) {
        if (xPositions[k][id] < minX[k]) {
          minX[k] = xPositions[k][id];
        }
        if (xPositions[k][id] > maxX[k]) {
          maxX[k] = xPositions[k][id];
        }
      }
      nc.next();
    }

    // find the smallest width
    double smallestWidth = Double.MAX_VALUE;
    int smallestWidthLayoutNumber = -1;
    for (int i = 0; i < widths.length; i++) {
      widths[i] = maxX[i] - minX[i];
      if (widths[i] < smallestWidth) {
        smallestWidthLayoutNumber = i;
        smallestWidth = widths[i];
      }
    }
    if (smallestWidthLayoutNumber == -1) {
      System.out.println("couldn't find smallest layout. exiting.");
      return;
    }

    // align the layouts with the one of smallest width:
    // left layouts by their minimum, right layouts by their maximum coordinate
    NodeCursor nc2 = viewGraph.nodes();
    while (nc2.ok()) {
      int id = nc2.node().index();
      // 1. upper left layout
      if (smallestWidthLayoutNumber != 0) {
        this.xPositions[0][id] -= (minX[0] - minX[smallestWidthLayoutNumber]);
      }

      // 2. upper right layout
      if (smallestWidthLayoutNumber != 1) {
        this.xPositions[1][id] -= (maxX[1] - maxX[smallestWidthLayoutNumber]);
      }

      // 3. lower left layout
      if (smallestWidthLayoutNumber != 2) {
        this.xPositions[2][id] -= (minX[2] - minX[smallestWidthLayoutNumber]);
      }

      // 4. lower right layout
      if (smallestWidthLayoutNumber != 3) {
        this.xPositions[3][id] -= (maxX[3] - maxX[smallestWidthLayoutNumber]);
      }

      // combine the four layouts by the average of the two median coordinates
      this.xMedian[id] = averageMedian(id);
      nc2.next();
    }

  }

  /**
   * The medium of a node's x-positions is the average of the two median x-positions
   * 
   * @param nodeID the index of the node
   */
  double averageMedian(int nodeID) {
    // sort x positions of the node in the given array
    double x[] = new double[4];

    // assumes the all the layouts are already aligned
    x[0] = this.xPositions[0][nodeID];
    x[1] = this.xPositions[1][nodeID];
    x[2] = this.xPositions[2][nodeID];
    x[3] = this.xPositions[3][nodeID];
    // Only the local copy is sorted. For example, 1, 4, 2 and 8 sort to 1, 2, 4, 8, and the result
    // is (2 + 4) / 2 = 3.
    Arrays.sort(x);

    // take the average of the two middle x coordinates
    return (x[1] + x[2]) / 2.0;
  }

  /**
   * Preprocessing for the positioning of the nodes: All the edges crossing an inner
   * segment in an graph layout are marked.
   */
  public void preprocess() {
    // Positions from pos are 1-based. Level i + 1 is scanned in segments, each ending at its last
    // node or at a node with an inner segment up to level i.
    for (int i = 2; i < maxLevel - 1; i++) {
      int lastPorNodeK0 = 0;
      int Level_l = 1;
      for (int l = 1; l <= levels[i + 1].size(); l++) {
        boolean isInnerNode = false;
        Node nodeVl = levels[i + 1].get(l - 1);
        Node nodeVf = null;

        // iterate through the edges of Vl
        for (EdgeCursor ec = nodeVl.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          // e is an inner segment
          if (inner_segment_map.getBool(e) && level.getInt(e.opposite(nodeVl)) == i) {
            isInnerNode = true;
            nodeVf = e.opposite(nodeVl);
          }
        }
        // node is the last one on the level or is incident to an inner segment
        if (l == levels[i + 1].size() || isInnerNode) {
          int por_k1 = levels[i].size();
          // there is an inner segment
          if (isInnerNode) {
            // this is the position k1 of Vf of the edge (f,v)
            por_k1 = pos.getInt(nodeVf);
          }

          // the nodes from level l_Level to l have to be processed
          for (int l1 = Level_l; l1 <= l; l1++) {
            Node nodeVwi = levels[i + 1].get(l1 - 1);
            // iterate through the upper neighbors of Vwi
            for (Node nodeX : upper_neighbors[nodeVwi.index()]) {
              Edge nodesEdge = nodeVwi.getEdgeTo(nodeX);

              // this is the position k of X of the edge (wi,X)
              int por_k = pos.getInt(nodeX);
              // Edges from nodes in the segment to upper neighbors outside [lastPorNodeK0, por_k1]
              // are marked, so they cannot take part in an alignment.
              if (((por_k < lastPorNodeK0) || (por_k > por_k1)) && (nodesEdge != null)) {
                this.edge_is_marked[nodesEdge.index()] = true;

              }
            }

          }
          // update the bounds
          lastPorNodeK0 = por_k1;
          Level_l = l + 1;
        }
      }
    }
  }

  /**
   * Vertical alignment for the nodes.
   */
  void vertical_alignment(boolean isLevelAlignedUpward, boolean isVerticalDirectionLeftToRight) {
    // initializations:
    root = new Node[viewGraph.nodeCount()];
    align = new Node[viewGraph.nodeCount()];

    NodeCursor nc = viewGraph.nodes();
    while (nc.ok()) {
      root[nc.node().index()] = nc.node();
      align[nc.node().index()] = nc.node();
      nc.next();
    }

    // now do the alignments
    if (maxLevel < 2) {
      return;
    }

    int i;
    if (isLevelAlignedUpward) {
      i = 1;
    } else {
      i = maxLevel;
    }

    while ((isLevelAlignedUpward && i <= maxLevel) || (!isLevelAlignedUpward && i > 0)) {
      int r;
      int k; // 1-based position in the current level
      if (isVerticalDirectionLeftToRight) {
        r = Integer.MIN_VALUE;
        k = 1;
      } else {
        r = Integer.MAX_VALUE;
        k = levels[i].size();
      }

      while ((isVerticalDirectionLeftToRight && k <= levels[i].size())
          || (!isVerticalDirectionLeftToRight && k > 0)) {
        Node nodek = levels[i].get(k - 1);
        Node[] neighbor;
        if (isLevelAlignedUpward) {
          neighbor = (upper_neighbors[nodek.index()].toArray(new Node[] {}));
        } else {
          neighbor = (lower_neighbors[nodek.index()].toArray(new Node[] {}));
        }

        if (neighbor.length > 0) {
          // For example, 4 neighbors give 2.5 and indices 1 and 2, while 3 neighbors give 2 and
          // index 1 twice.
          double median = (neighbor.length + 1) / 2.0;
          int medianHighIndex = (int) Math.ceil(median) - 1;
          int medianLowIndex = (int) Math.floor(median) - 1;

          int mMin;
          int mMax;
          if (isVerticalDirectionLeftToRight) {
            mMin = medianLowIndex;
            mMax = medianHighIndex;
          } else {
            mMin = medianHighIndex;
            mMax = medianLowIndex;
          }
          int m = mMin;
          while ((isVerticalDirectionLeftToRight && m <= mMax) || (!isVerticalDirectionLeftToRight && m >= mMax)) {
            if (align[nodek.index()] == nodek) {
              // medians from the left or right are aligned
              Node nodem = neighbor[m];
              Edge edgesm = nodem.getEdgeTo(nodek);
              // r is the position of the last neighbor aligned in this level. Requiring the new
              // one to lie strictly beyond it in the sweep direction keeps alignments from
              // crossing.
              if ((edgesm != null) && (!edge_is_marked[edgesm.index()])
                  && (((isVerticalDirectionLeftToRight && (r < pos.getInt(nodem))) || (!isVerticalDirectionLeftToRight && (r > pos.getInt(nodem)))))) {
                // align to the median node
                align[nodem.index()] = nodek;
                // align links the block cyclically from root through its members and back to root,
                // which place_block walks.
                root[nodek.index()] = root[nodem.index()];
                align[nodek.index()] = root[nodek.index()];
                r = pos.getInt(nodem);
              }
            }
            if (isVerticalDirectionLeftToRight) {
              m++;
            } else {
              m--;
            }
          }
        }
        if (isVerticalDirectionLeftToRight) {
          k++;
        } else {
          k--;
        }
      }
      if (isLevelAlignedUpward) {
        i++;
      } else {
        i--;
      }
    }
  }

  /**
   * Horizontal Compaction. Places the blocks computed by vertical_alignment.
   */
  void horizontal_compaction(boolean isLevelAlignedUpward,
      boolean isVerticalDirectionLeftToRight) {
    // initializations
    final int nodesSize = viewGraph.nodeCount();
    sink = new Node[nodesSize];
    shift = new double[nodesSize];
    xCoordinates = new double[nodesSize];

    NodeCursor nodeCursor = viewGraph.nodes();

    // initialize sinks, shifts and coordinates
    while (nodeCursor.ok()) {
      sink[nodeCursor.node().index()] = nodeCursor.node();
      // An infinite shift means no shift has been set for the class, and NaN marks a block as not
      // yet placed.
      shift[nodeCursor.node().index()] = Double.POSITIVE_INFINITY;
      xCoordinates[nodeCursor.node().index()] = Double.NaN;
      nodeCursor.next();
    }

    // compute coordinates relative to the block roots
    nodeCursor = viewGraph.nodes();
    while (nodeCursor.ok()) {
      if (root[nodeCursor.node().index()] == nodeCursor.node()) {
        // place the roots with the recursive function "place_block"
        place_block(nodeCursor.node());
      }
      nodeCursor.next();
    }
    // compute absolute coordinates from the root coordinates and the class shifts
    double xOld[] = new double[xCoordinates.length];
    // Roots are read from the copy because xCoordinates is overwritten in the loop.
    System.arraycopy(xCoordinates, 0, xOld, 0, xOld.length);

    nodeCursor = viewGraph.nodes();
    while (nodeCursor.ok()) {
      Node node = nodeCursor.node();
      Node nodeRoot = root[node.index()];
      xCoordinates[node.index()] = xOld[nodeRoot.index()];
      double shiftK = shift[sink[nodeRoot.index()].index()];

      if (shiftK < Double.POSITIVE_INFINITY) {
        xCoordinates[node.index()] += shiftK;
      }

      nodeCursor.next();
    }
  }

  /**
   * x-coordinates are calculated in the function place_block.
   * 
   * @param node the root of the block to place
   */
  void place_block(Node node) {
    int id = node.index();
    // NaN == NaN is false, but Double.compare treats them as equal, so this is the "not placed"
    // test.
    if (Double.compare(xCoordinates[id], Double.NaN) == 0) {
      xCoordinates[id] = 0.0;
      Node w = node;
      do {
        // A position above 1 means there is a left neighbor, found at index pos - 2 because
        // positions are 1-based.
        if (pos.getInt(w) > 1) {
          Node predP = levels[level.getInt(w)].get(pos.getInt(w) - 2);
          Node predPRoot = root[predP.index()];
          int nodeID = predPRoot.index();
          place_block(predPRoot);
          if (sink[id] == node) {
            sink[id] = sink[nodeID];
          }
          if (sink[id] != sink[nodeID]) {
            // Neighboring blocks stay at least 1.0 apart. Across classes this is recorded as a
            // shift of the other sink, and within a class the block is moved right.
            shift[sink[nodeID].index()] = Math.min(shift[sink[nodeID].index()], xCoordinates[id]
                - xCoordinates[nodeID] - 1.0);
          } else {
            xCoordinates[id] = Math.max(xCoordinates[id], xCoordinates[nodeID] + 1.0);
          }
        }
        w = align[w.index()];
      } while (w != node);
    }
  }

  double[] getXPositionsUL() {
    return xPositions[0];
  }

  double[] getXPositionsUR() {
    return xPositions[1];
  }

  double[] getXPositionsDL() {
    return xPositions[2];
  }

  double[] getXPositionsDR() {
    return xPositions[3];
  }

  double[] getXMedians() {
    return xMedian;
  }

}
