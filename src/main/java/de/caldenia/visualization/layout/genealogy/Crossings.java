/*
 * Reduces edge crossings in a layered drawing once the inherited mainrun has filled the layer map
 * and the layer lists. Each edge that spans more than one layer is first split into a chain of red
 * dummy nodes, one per skipped layer, and the original edge is recorded in dummyMap and
 * hiddenEdges. NodePosition then mirrors each node's index in its layer list, and every barycenter
 * and crossing count reads it, so any reorder must update the list and the map together. An
 * optional barycenter sort, run from the last layer back to the first, is followed by optional
 * greedy swap rounds. These rounds repeat while the total crossing count, found by merge-sort
 * inversion counting, keeps dropping.
 */
package de.caldenia.visualization.layout.genealogy;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class Crossings extends Layers {

  /**
   * Sort modes for sortNeighbours: SOURCEORDER orders edges by where their source stands in the
   * given list, and TARGETORDER by where their target stands.
   */
  protected static final int SOURCEORDER = 1;

  protected static final int TARGETORDER = 2;

  /**
   * Maps each edge that got dummies to the list of its dummy nodes, in order from the source side
   * to the target side; it is never set for edges without dummies.
   */
  private EdgeMap dummyMap;

  private GraphHider hiddenEdges;

  private boolean useBaryCenter = true;

  private boolean useGreedySwitch = true;

  /**
   * Index of each node within its layer list, kept equal to that index and read by the barycenters
   * and the crossing counts.
   */
  private NodeMap NodePosition;

  public Crossings() {
  }

  protected EdgeMap getDummyMap() {
    return dummyMap;
  }

  public void setUseBaryCenter(boolean active) {
    useBaryCenter = active;
  }

  public void setUseGreedySwitch(boolean active) {
    useGreedySwitch = active;
  }

  protected GraphHider getHiddenEdges() {
    return hiddenEdges;
  }

  @Override
  protected void mainrun() {

    // Dummy insertion below reads the layer map and the layer lists after this inherited run.
    super.mainrun();
    insertDummyNodes();

    // Positions are seeded after dummy insertion, so the dummies, appended at the end of their
    // layers, also get an index.
    NodePosition = net.getGraph2D().createNodeMap();

    ArrayList<List<Node>> layers = getNodeLayers();

    for (int z = 0; z < layers.size(); z++) {
      List<Node> layer = layers.get(z);
      for (int x = 0; x < layer.size(); x++) {
        Node n1 = layer.get(x);
        NodePosition.setInt(n1, x);
      }
    }

    if (useBaryCenter) {
      minimizeCrossingsBaryCenter();
    }

    if (useGreedySwitch) {
      minimizeCrossingsGreedySwitch();
    }
  }

  // Replaces every edge spanning more than one layer by a chain of dummy nodes
  // and hides the original edge.
  private void insertDummyNodes() {
    NodeMap nodeLayer = getNodeLayer();
    Graph2D graph = net.getGraph2D();
    ArrayList<List<Node>> layers = getNodeLayers();

    dummyMap = net.getGraph2D().createEdgeMap();
    hiddenEdges = new GraphHider(net.getGraph2D());

    EdgeCursor edges = graph.edges();
    while (edges.ok()) {
      Edge e = edges.edge();

      int sourceLayer = (nodeLayer.getInt(e.source()));
      int targetLayer = (nodeLayer.getInt(e.target()));

      // Only edges whose e.target() layer lies at least two above the e.source() layer get dummies. For
      // example, layers 1 and 4 give dummies in layers 2 and 3 plus three new edges. Differences
      // of 1, 0 or less are left alone.
      if (targetLayer - sourceLayer > 1) {

        Node lastNode2;
        Node hideNode2 = e.source();
        Node hideNodeTarget = e.target();
        lastNode2 = hideNode2;

        List<Node> dummyNodes = new LinkedList<Node>();

        // One dummy per skipped layer, each linked from the previous chain element, so the chain
        // has one edge per layer step.
        for (int y = sourceLayer + 1; y < targetLayer; y++) {
          hideNode2 = graph.createNode();

          dummyNodes.add(hideNode2);

          // The dummy gets the intermediate layer both in the layer map and at the end of that
          // layer's list, so later passes handle it like any other node.
          nodeLayer.setInt(hideNode2, y);

          layers.get(y).add(hideNode2);

          NodeRealizer realizer = graph.getRealizer(hideNode2);
          // Vertical placement is the layer index times SCALE; the red fill marks the node as a
          // dummy.
          realizer.setCenterY(y * SCALE);
          realizer.setFillColor(new Color(255, 0, 0));

          graph.createEdge(lastNode2, hideNode2);

          lastNode2 = hideNode2;
        }
        graph.createEdge(lastNode2, hideNodeTarget);

        dummyMap.set(e, dummyNodes);

        hiddenEdges.hide(e);
      }

      edges.next();
    }
  }

  /**
   * Orders nodes ascending by the double stored for them in the given map, so sorting puts low
   * barycenters first.
   */
  private class ComparatorBaryCenter implements Comparator<Node> {
    private final NodeMap n;

    public ComparatorBaryCenter(NodeMap n) {
      this.n = n;
    }

    @Override
    public int compare(Node o1, Node o2) {
      if (n.getDouble(o1) < n.getDouble(o2)) {
        return -1;
      } else if (n.getDouble(o1) > n.getDouble(o2)) {
        return 1;
      } else
        return 0;

    }
  }

  /**
   * For each y from the last index down to 1, layer y-1 gets barycenters from the positions
   * currently stored, is sorted, and has its positions rewritten to the new list indices.
   * Collections.sort is stable, so nodes with equal barycenters keep their relative order.
   */
  private void minimizeCrossingsBaryCenter() {

    NodeMap baryCenters = net.getGraph2D().createNodeMap();

    for (int y = getNodeLayers().size() - 1; y > 0; y--) {
      goThroughLayerBaryCenter(y - 1, y, y - 1, baryCenters);

      List<Node> nodes = getNodeLayers().get(y - 1);

      Collections.sort(nodes, new ComparatorBaryCenter(baryCenters));

      for (int x = 0; x < nodes.size(); x++) {
        NodePosition.setInt(nodes.get(x), x);
      }
    }
  }

  /**
   * Stores for every node of the layer the mean of position + 1 over the nodes at the other end of
   * its out-edges. For example, neighbours at positions 0 and 3 give (1 + 4) / 2 = 2.5. Nothing is
   * written when adjacentLayer equals sourceLayer.
   */
  private void goThroughLayerBaryCenter(int layer, int adjacentLayer, int sourceLayer,
      NodeMap baryCenters) {
    List<Node> nodes = getNodeLayers().get(layer);

    if (adjacentLayer != sourceLayer) {

      for (Node node : nodes) {
        double baryCenter = 0;
        long crossings = 0;

        double degree = node.outDegree();

        EdgeCursor ec = node.outEdges();

        while (ec.ok()) {
          Node n2 = ec.edge().opposite(node);

          // The + 1 keeps every node that has out-edges at 1 or more, strictly behind the 0 given
          // to nodes without them.
          crossings += NodePosition.getInt(n2) + 1;

          ec.next();
        }

        // When node.outDegree() is 0 the barycenter is 0, which moves the node to the front of its layer.
        if (degree == 0) {
          baryCenters.setDouble(node, 0);
        } else {
          baryCenter = crossings / degree;
          baryCenters.setDouble(node, baryCenter);
        }
      }
    }
  }

  /**
   * Each round counts crossings over all adjacent layer pairs, then runs a pass over increasing y
   * that swaps neighbours in layer y+1 against layer y using in-edges. It then runs a pass over
   * decreasing y that swaps neighbours in layer y-1 against layer y using out-edges, and counts
   * again. The next round's old count equals this round's new count, so rounds continue only while
   * the total strictly falls, and the loop ends because that total is a non-negative integer.
   */
  private void minimizeCrossingsGreedySwitch() {
    Graph2D underlying = net.getGraph2D();

    ArrayList<List<Node>> layers = getNodeLayers();

    boolean thrift = true;

    while (thrift == true) {
      thrift = false;

      int oldCrossings = 0;
      for (int y = 0; y < layers.size() - 1; y++) {
        oldCrossings += giveCrossings(y, y + 1, y + 1);
      }

      for (int y = 0; y < layers.size() - 1; y++) {
        goThroughLayer(y + 1, y, y + 1);
      }

      for (int y = layers.size() - 1; y > 0; y--) {
        goThroughLayer(y - 1, y, y);
      }

      int newCrossings = 0;
      for (int y = 0; y < layers.size() - 1; y++) {
        newCrossings += giveCrossings(y, y + 1, y + 1);
      }

      if (newCrossings < oldCrossings) {
        thrift = true;
      }
      underlying.updateViews();
    }
  }

  /**
   * Makes a bubble-style pass over layer x: each adjacent pair is swapped, its crossings are
   * recounted, and the swap is undone unless the count strictly drops. A node that moves right is
   * then compared with its new right neighbour, so it can travel several places in one pass.
   * Returns the total reduction; for example, pair counts of 3 then 1 add 2.
   */
  private int goThroughLayer(int x, int layer, int sourceLayer) {
    List<Node> nodes = getNodeLayers().get(x);

    int moveCount = 0;

    for (int i = 0; i < nodes.size() - 1; i++) {
      int newCrossings = 0;
      int oldCrossings = 0;

      oldCrossings = givePairCrossing(x, layer, sourceLayer, i, i + 1);

      swapList(nodes, i, i + 1);

      newCrossings = givePairCrossing(x, layer, sourceLayer, i, i + 1);

      // Equal counts undo the swap, so ties never reorder nodes.
      if (newCrossings < oldCrossings) {
        moveCount += (oldCrossings - newCrossings);
      } else {
        swapList(nodes, i, i + 1);
      }
    }
    return moveCount;
  }

  /**
   * Counts crossings between the edges of the nodes at indices x0 and x1, using in-edges when x is
   * sourceLayer and out-edges otherwise. A pair crosses when node1's neighbour stands left of
   * node0's. For example, neighbours at 2 for node0 and 1 for node1 give one crossing, and the
   * same call after swapList gives none. Equal positions never count.
   */
  private int givePairCrossing(int x, int layer, int sourceLayer, int x0, int x1) {
    int crossings = 0;

    List<Node> nodesLayer = getNodeLayers().get(x);

    EdgeCursor ecAdjacent0 = null;
    EdgeCursor ecAdjacent1 = null;

    Node node0 = nodesLayer.get(x0);
    Node node1 = nodesLayer.get(x1);

    // In the source layer the edges come from inEdges(); otherwise they come from outEdges().
    if (x == sourceLayer) {
      ecAdjacent0 = node0.inEdges();
      ecAdjacent1 = node1.inEdges();
    } else {
      ecAdjacent0 = node0.outEdges();
      ecAdjacent1 = node1.outEdges();
    }

    while (ecAdjacent0.ok()) {
      // The inner cursor is fetched anew for each outer edge because the previous inner loop left
      // it exhausted.
      ecAdjacent1 = (x == sourceLayer) ? node1.inEdges() : node1.outEdges();
      while (ecAdjacent1.ok()) {
        Node other0 = ecAdjacent0.edge().opposite(node0);
        Node other1 = ecAdjacent1.edge().opposite(node1);

        int position0 = NodePosition.getInt(other0);
        int position1 = NodePosition.getInt(other1);

        if (position1 < position0) {
          crossings++;
        }
        ecAdjacent1.next();
      }
      ecAdjacent0.next();
    }
    return crossings;
  }

  /**
   * The positions and the list are swapped together, so NodePosition keeps matching the list
   * indices for later counts.
   */
  private void swapList(List<Node> nodes, int n1, int n2) {
    NodePosition.setInt(nodes.get(n1), n2);
    NodePosition.setInt(nodes.get(n2), n1);

    Node helpNode = nodes.get(n1);
    nodes.set(n1, nodes.get(n2));
    nodes.set(n2, helpNode);
  }

  /**
   * In-edges of layer adjacentX are listed node by node, with ties ordered by source index in
   * layer x, and keyed by source position. Crossings are the inversions among those keys: for
   * example, keys 2, 0, 1 give the inversions (2,0) and (2,1), so 2 crossings.
   */
  private int giveCrossings(int x, int adjacentX, int sourceLayer) {

    List<Node> rawNodesLayer = getNodeLayers().get(adjacentX);
    List<Node> nodesAdjacentLayer = getNodeLayers().get(x);

    Graph2D underlying = net.getGraph2D();
    EdgeMap indexMap = underlying.createEdgeMap();
    EdgeMap crossMap = underlying.createEdgeMap();

    List<Edge> sortedNodes = getEdgeOrder(indexMap, rawNodesLayer, nodesAdjacentLayer, adjacentX,
        sourceLayer);

    for (Edge edge : sortedNodes) {
      crossMap.setInt(edge, NodePosition.getInt(adjacentX == sourceLayer ? edge.source() : edge.target()));
    }

    // toArray fills a fresh array, so the merge sort reorders that array and not sortedNodes.
    return mergeSort(sortedNodes.toArray(new Edge[sortedNodes.size()]), crossMap);
  }

  /**
   * Walks sourceNodes in list order and appends each node's edges, sorted by where e.source() or e.target()
   * stands in adjacentLayerOrder. indexMap records each edge's index in the result.
   */
  private List<Edge> getEdgeOrder(EdgeMap indexMap, List<Node> sourceNodes,
      List<Node> adjacentLayerOrder, int sourceLayer, int adjacentX) {
    List<Edge> result = new ArrayList<Edge>();

    int sortMode;

    // Only whether the two layer numbers match matters: equal selects in-edges with SOURCEORDER,
    // and different selects out-edges with TARGETORDER.
    if (sourceLayer == adjacentX) {
      sortMode = SOURCEORDER;
    } else {
      sortMode = TARGETORDER;
    }

    for (Node node : sourceNodes) {
      EdgeCursor cursor = null;
      Edge[] edges = null;

      if (sourceLayer == adjacentX) {
        cursor = node.inEdges();
      } else {
        cursor = node.outEdges();
      }

      int index = 0;

      edges = new Edge[cursor.size()];

      while (cursor.ok()) {
        Edge e = (Edge) cursor.current();
        edges[index++] = e;
        cursor.next();
      }

      edges = sortNeighbours(edges, sortMode, adjacentLayerOrder);
      for (Edge edge : edges) {
        indexMap.setInt(edge, result.size());
        result.add(edge);
      }
    }

    return result;
  }

  /**
   * Exchange sort in place on each endpoint's index in predefinedPositions, using a linear indexOf
   * per comparison; an endpoint missing from the list has index -1 and sorts first. An unknown
   * sortMode throws only when there are at least two edges, because otherwise the loops never run.
   */
  protected Edge[] sortNeighbours(Edge[] edges, int sortMode, List<Node> predefinedPositions) {
    for (int m = 0; m < edges.length - 1; m++) {
      for (int x = m + 1; x < edges.length; x++) {
        if (sortMode == SOURCEORDER) {
          int n1 = predefinedPositions.indexOf(edges[m].source());
          int n2 = predefinedPositions.indexOf(edges[x].source());

          if (n1 > n2) {
            Edge edge = edges[m];
            edges[m] = edges[x];
            edges[x] = edge;
          }
        } else if (sortMode == TARGETORDER) {
          int n1 = predefinedPositions.indexOf(edges[m].target());
          int n2 = predefinedPositions.indexOf(edges[x].target());

          if (n1 > n2) {
            Edge edge = edges[m];
            edges[m] = edges[x];
            edges[x] = edge;
          }
        } else {
          throw new RuntimeException("Wrong Arguments.");
        }
      }
    }
    return edges;
  }

  // Counts inversions of the edge indices, which equals the number of crossings.
  public int mergeSort(Edge[] items, EdgeMap crossings) {
    Edge[] tempArray = new Edge[items.length];
    // Also sorts items by their keys; an empty array gives upperIndex -1 and a count of 0.
    return mergeSort(items, tempArray, 0, items.length - 1, crossings);
  }

  private int mergeSort(Edge[] items, Edge[] tempArray, int lowerIndex, int upperIndex,
      EdgeMap crossings) {
    int cross = 0;
    if (lowerIndex < upperIndex) {
      int middle = (lowerIndex + upperIndex) / 2;

      int crossLeft = mergeSort(items, tempArray, lowerIndex, middle, crossings);
      int crossRight = mergeSort(items, tempArray, middle + 1, upperIndex, crossings);

      // middle + 1 is passed as the first index of the right half.
      int crossMerge = merge(items, tempArray, lowerIndex, middle + 1, upperIndex, crossings);

      cross = crossLeft + crossRight + crossMerge;
    }
    return cross;
  }

  private int merge(Edge[] items, Edge[] tempArray, int lowerIndex, int middle, int upperIndex,
      EdgeMap crossings) {
    int crossings2 = 0;
    int lowerCounter = lowerIndex;
    int upperCounter = middle - 1;
    int compareAt = lowerCounter;
    int lengthToCopy = upperIndex - lowerIndex + 1;

    while ((lowerCounter <= upperCounter) && (middle <= upperIndex)) {
      // Using <= takes equal keys from the left without counting them, so edges from the same
      // source position never count as crossing.
      if (crossings.getInt(items[lowerCounter]) <= crossings.getInt(items[middle])) {
        tempArray[compareAt++] = items[lowerCounter++];
      }
      else {
        tempArray[compareAt++] = items[middle++];
        // A right key smaller than the current left key is smaller than every left key still
        // waiting, so each of them adds one inversion. For example, left 3, 5 and right 4 adds 1
        // for the 5.
        crossings2 += ((upperCounter - lowerCounter) + 1);
      }
    }

    while (lowerCounter <= upperCounter) {
      tempArray[compareAt++] = items[lowerCounter++];
    }

    while (middle <= upperIndex) {
      tempArray[compareAt++] = items[middle++];
    }

    // The merged run is copied back from the top index down; lengthToCopy fixes the count because
    // upperIndex is reused as the cursor.
    for (int i = 0; i < lengthToCopy; i++) {
      items[upperIndex] = tempArray[upperIndex];
      upperIndex--;
    }
    return crossings2;
  }
}
