package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.DepthFirstSearch;
import de.caldenia.analysis.connectedness.GroupConnectednessAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes Krackhardt's four hierarchy dimensions of a network and stores
 * them as network attributes.
 */

public class Krackhardt extends GroupConnectednessAlgorithm {

  @Override
  protected void doMainAnalysis() {
    // get the strongly connected components in the graph. these are needed
    // by all metrics
    StronglyConnectedComponentsDFS1 sccDFS1 = new StronglyConnectedComponentsDFS1(network);
    // The first pass has to finish before the second starts, because the second pass takes its
    // start order from the first.
    sccDFS1.search();
    // Each search tree of this pass receives its own component index, so the resulting map assigns
    // every node a strongly connected component index.
    StronglyConnectedComponentsDFS2 sccDFS2 = new StronglyConnectedComponentsDFS2(network, 1,
        sccDFS1.getFinishOrder());
    sccDFS2.search();

    NodeMap components = sccDFS2.getComponents();
    // The results are stored only as network attributes, so no per-node result is kept.
    nodeResult = null;

    // calculate the 4 metrics proposed by krackhardt
    double[] dims = getDimensions(network.getGraph2D(), components);

    String[] attrNames = { "Krackhardt: Connectivity", "Krackhardt: Hierarchy",
        "Krackhardt: Graph Efficiency", "Krackhardt: Least-upper-boundedness" };
    // The names must stay in the same order as dims: connectedness, hierarchy, efficiency,
    // least-upper-boundedness.
    for (int i = 0; i < 4; i++) {
      NetworkAttribute attribute = network.getNetworkAttributeManager()
          .createAttribute(attrNames[i], AttributeStructure.AttributeType.Decimal);
      attribute.setWriteable(true);
      attribute.set(dims[i]);
    }
  }

  /**
   * returns an array containing the four krackhardt metrics for the given
   * graph.
   * 
   * @param graph
   *          the graph to be analyzed
   * @param components
   *          the strongly connected components of the graph, needed to
   *          calculate metrics 2 and 4.
   * @return a double array containing the 4 proposed metrics in the
   *         following order:
   * 
   *         connectedness, hierarchy, efficiency, least-upper-boundedness.
   */
  private double[] getDimensions(Graph2D graph, NodeMap components) {
    double[] dims = new double[4];
    NodeList[] cons = GraphConnectivity.connectedComponents(graph);
    int n = graph.nodeCount();

    // the first metric depends only on the number of nodes per group, so
    // the connected components suffice.
    dims[0] = dimension1(cons, n);
    dims[1] = dimension2(graph, components, cons);
    dims[2] = dimension3(cons);
    dims[3] = dimension4(graph, components);

    return dims;
  }

  /**
   * calculates the graph connectedness metric: the share of node pairs that
   * lie in the same connected component.
   * 
   * @param cons
   *          the connected components of the graph to be analyzed
   * @param n
   *          the number of nodes in the graph to be analyzed
   * @return the connectedness score of the given graph in [0,1].
   */
  private double dimension1(NodeList[] cons, int n) {
    // Below two nodes there are no pairs, so 1 is returned instead of dividing 0 by 0.
    if (n < 2) {
      return 1.0;
    }

    double acc = 0;
    double div = n * (n - 1) / 2;

    for (NodeList list : cons) {
      int size = list.size();
      // For example, components of sizes 3 and 2 in a graph of 5 nodes give (3 + 1) / 10 = 0.4.
      acc += size * (size - 1) / 2;
    }

    return acc / div;
  }

  /**
   * calculates the hierarchy of the given graph.
   * 
   * @param graph
   *          the graph to be analyzed
   * @param components
   *          the strongly connected components of the graph, already
   *          calculated
   * @param cons
   *          the connected components of the graph, already calculated
   * @return the hierarchy score of the given graph in [0,1].
   */
  private double dimension2(Graph2D graph, NodeMap components, NodeList[] cons) {
    double acc = 0;
    double div = 0;

    // count all pairs
    for (NodeList list : cons) {
      int size = list.size();
      // div counts only the pairs inside a common connected component. Pairs in different
      // components are ignored by this metric.
      div += size * (size - 1) / 2;
    }

    // if there are no pairs...
    if (div == 0) {
      return 1.0;
    }

    NodeList[] sccs = stronglyConnectedCompArray(graph, components);

    // compute hierarchy score
    for (NodeList list : sccs) {
      if (list.size() > 1) {
        // acc counts the pairs that share a strongly connected component, i.e. the mutually
        // reachable pairs. For example, a 4-node component containing a 3-node cycle gives 1 - 3/6
        // = 0.5.
        acc += list.size() * (list.size() - 1) / 2;
      }
    }

    return 1.0 - acc / div;
  }

  /**
   * calculates the efficiency of the given graph.
   * 
   * @param cons
   *          the connected components of the graph to be analyzed
   * @return the efficiency score of the given graph in [0,1].
   */
  private double dimension3(NodeList[] cons) {
    double acc = 0;
    double div = 0;

    for (NodeList list : cons) {
      double size = list.size();
      double a = 0;
      double d = 0;

      // count edge endpoints via the neighbours of each node
      NodeCursor nc = list.nodes();
      while (nc.ok()) {
        a += ((Node) nc.current()).neighbors().size();
        nc.next();
      }

      // divide by two to get the number of edges and subtract the size-1
      // edges of a spanning tree
      double e = a / 2 - size + 1;

      // count node pairs
      for (int i = 1; i < size; i++) {
        d += i;
      }

      // maximal number of edges beyond a spanning tree
      double e1 = d - size + 1;

      // accumulate over all connected components
      acc += e;
      div += e1;
    }

    // If every component has at most two nodes, acc and div both stay 0 and the result is NaN.
    return 1.0 - ((acc / div));
  }

  /**
   * calculates the least-upper-boundedness of the given graph.
   * 
   * @param graph
   *          the graph to be analyzed
   * @param components
   *          the strongly connected components of the graph, computed
   *          before
   * @return the lub score of the given graph in [0,1].
   */
  private double dimension4(Graph2D graph, NodeMap components) {
    double acc = 0;

    // create the condensed graph
    NodeList[] sccs = stronglyConnectedCompArray(graph, components);
    Graph2D cond = new Graph2D();
    cond.firePreEvent();
    for (int i = 0; i < sccs.length; i++) {
      cond.createNode();
    }

    // Condensed node i stands for sccs[i]. Later code indexes sccs by node.index(), so this index
    // correspondence must hold.
    Node[] rna = cond.getNodeArray();
    for (int i = 0; i < sccs.length; i++) {
      for (int j = 0; j < sccs.length; j++) {
        if (i == j) {
          continue;
        }

        // look for an edge between the two components
        NodeCursor nci = sccs[i].nodes();
        while (nci.ok()) {
          NodeCursor ncj = sccs[j].nodes();
          while (ncj.ok()) {
            // The break leaves only the scan of sccs[j]. The c check on rna[i] and rna[j] keeps
            // the condensed graph at one edge per component pair.
            if (nci.node().getEdgeTo(ncj.node()) != null) {
              if (rna[i].getEdgeTo(rna[j]) == null) {
                // The direction of the condensed edge is chosen by whether b finds an edge for the
                // first adjacent node pair found.
                if (nci.node().getEdgeFrom(ncj.node()) == null) {
                  cond.createEdge(rna[i], rna[j]);
                } else {
                  cond.createEdge(rna[j], rna[i]);
                }
              }
              break;
            }
            ncj.next();
          }
          nci.next();
        }
      }
    }

    int nh = 0;

    double a = 0;
    double d = 0;
    double d2 = 0;
    double s3 = 0;

    NodeList[] cons = GraphConnectivity.connectedComponents(cond);

    // build the spanning graph
    for (int i = 0; i < cons.length; i++) {
      Node[] aa = cons[i].toNodeArray();

      HashMap map = new HashMap();
      LinkedList list = new LinkedList();

      // find roots
      for (Node node : aa) {
        // Every node for which firstInEdge() returns null starts its own span set.
        if (node.firstInEdge() == null) {
          list.add(node);
        }
      }

      NodeList[] span = new NodeList[list.size()];
      Stack<Node> s1 = new Stack<Node>();
      Stack<EdgeCursor> s2 = new Stack<EdgeCursor>();

      // dfs from all roots
      int j = 0;
      for (Node node : (LinkedList<Node>) list) {
        // Visited flags are reset for each root, so a node reachable from several roots appears in
        // several span sets.
        boolean[] visi = new boolean[rna.length];
        span[j] = new NodeList();
        s1.push(node);
        s2.push(node.outEdges());

        while (!s2.empty()) {
          if (!visi[s1.peek().index()]) {
            visi[s1.peek().index()] = true;
            span[j].add(s1.peek());
          }
          if (s2.peek().ok()) {
            // The cursor is kept before the push, because the push changes the top of s2. The
            // cursor is then advanced for when the search returns.
            EdgeCursor fuu = s2.peek();
            s1.push(s2.peek().edge().target());
            s2.push(s1.peek().outEdges());

            fuu.next();
          } else {
            s1.pop();
            s2.pop();
          }
        }
        j++;
      }

      // compute m-matrix
      int[][] tupelmatrix = new int[cons[i].size()][cons[i].size() + 1];

      int s2b = 0;
      int aaa = 0;
      for (Node node : aa) {
        // s2b is the number of original nodes in this connected component of the condensed graph.
        s2b += sccs[node.index()].size();
        map.put(node, aaa);
        tupelmatrix[aaa][cons[i].size()] = sccs[node.index()].size();
        aaa++;
      }

      for (NodeList dd : span) {
        NodeCursor ndd1 = dd.nodes();
        while (ndd1.ok()) {
          NodeCursor ndd2 = dd.nodes();
          while (ndd2.ok()) {
            tupelmatrix[(Integer) map.get(ndd1.node())][(Integer) map.get(ndd2.node())] = 1;
            ndd2.next();
          }
          ndd1.next();
        }
      }

      double fnord3 = 0;
      for (int j1 = 0; j1 < cons[i].size(); j1++) {
        for (int j2 = 0; j2 < j1 + 1; j2++) {
          if (tupelmatrix[j1][j2] == 1) {
            if (j1 == j2) {

              // A single-node SCC would add 1*0/2 = 0 anyway. The diagonal adds the pairs inside
              // one SCC, and off-diagonal cells add the products of the two SCC sizes.
              if (tupelmatrix[j1][cons[i].size()] != 1) {
                fnord3 += tupelmatrix[j1][cons[i].size()]
                    * (tupelmatrix[j1][cons[i].size()] - 1) / 2;
              }
            } else {
              fnord3 += tupelmatrix[j1][cons[i].size()] * tupelmatrix[j2][cons[i].size()];
            }
          }
        }
      }
      // s2a counts the original node pairs that share no span set. For example, s2b = 4 and fnord3
      // = 5 give 6 - 5 = 1.
      double s2a = s2b * (s2b - 1) / 2 - fnord3;

      double s3b = 0;
      // For s2b = 5 the divisor is 4*3/2 = 6. For two or fewer nodes the divisor is 1, which
      // avoids dividing by zero.
      if (s2b > 2) {
        s3b = (s2b - 1) * (s2b - 2) / 2;
      } else {
        s3b = 1;
      }

      acc += s2a / s3b;
    }
    return 1.0 - acc;
  }

  /**
   * first pass of the strongly connected components search: records the
   * nodes in reverse order of finishing.
   */
  private class StronglyConnectedComponentsDFS1 extends DepthFirstSearch {

    private LinkedList<Node> finishOrder;

    public StronglyConnectedComponentsDFS1(Network network) {
      super(network, 2);
    }

    @Override
    protected void init() {
      super.init();
      finishOrder = new LinkedList<Node>();
    }

    @Override
    protected void onNodeExit(Node node) {
      // Adding at the front leaves the last-finished node first in the list.
      finishOrder.addFirst(node);
    }

    public List<Node> getFinishOrder() {
      return finishOrder;
    }

  }

  /**
   * second pass of the strongly connected components search: starts at the
   * nodes in the recorded finish order and assigns each search tree its own
   * component index.
   */
  private class StronglyConnectedComponentsDFS2 extends DepthFirstSearch {
    private NodeMap components;
    private int componentIndex;
    private final List<Node> finishOrder;

    public StronglyConnectedComponentsDFS2(Network network, int searchMode, List<Node> finishOrder) {
      super(network, searchMode);
      this.finishOrder = finishOrder;
    }

    @Override
    protected void init() {
      super.init();
      componentIndex = 0;
      components = network.getGraph2D().createNodeMap();
      // The second pass visits its start nodes in the first pass's reverse finish order.
      startNodeList = finishOrder;
    }

    @Override
    protected void onNodeExit(Node node) {
      // componentIndex only advances in onEndSearchTree, so every node exited within one search
      // tree gets the same index.
      components.setInt(node, componentIndex);
    }

    @Override
    protected void onEndSearchTree() {
      componentIndex++;
    }

    public NodeMap getComponents() {
      return components;
    }
  }

  /**
   * constructs an array of nodelists, arranged such that the strongly
   * connected components of the given graph can be extracted from it.
   * 
   * @param g
   *          the graph for which the components are needed
   * @param components
   *          a nodemap that maps nodes to indices
   * @return a node list array that contains the strongly connected
   *         components of the given graph G.
   */
  private NodeList[] stronglyConnectedCompArray(Graph2D g, NodeMap components) {
    int ncomp = 0;
    for (Node node : g.getNodeArray()) {
      if (ncomp < components.getInt(node)) {
        ncomp = components.getInt(node);
      }
    }

    // Indices start at 0, so the highest index found plus one gives the number of lists.
    NodeList[] lsts = new NodeList[ncomp + 1];
    for (int i = 0; i < lsts.length; i++) {
      lsts[i] = new NodeList();
    }

    for (Node v : g.getNodeArray()) {
      lsts[components.getInt(v)].add(v);
    }

    return lsts;
  }

}
