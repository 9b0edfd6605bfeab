/*
 * Counts, for each node and edge of the network's graph, how often it takes part in each kind of
 * four-node configuration, and stores the counts as integer node and edge attributes. Nodes are
 * ranked by degree and each edge is oriented toward the higher rank in a DirectedAcyclicGraph.
 * calcK4NIC4Tri walks that orientation to count triangles, 4-cliques and 4-cycles (chords allowed)
 * exactly, and triangleCounts adds per-triangle sums of degrees and triangle counts.
 * finalaizeCounts derives the remaining counts from degrees, these totals and combinatorial
 * identities, each line subtracting counts finalized before it, and setWeights writes them out.
 * Every step shares per-run field arrays that are allocated at the start and dropped by clear().
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Results are not returned; they are written as attributes through the network's node and edge
 * attribute managers.
 */
public class FourNodeEdgeMotifs extends CentralityAlgorithm {

  /**
   * Attribute ids: K3 and F_1 to F_14 each name both a node and an edge attribute, in separate
   * managers.
   */
  private static final String K3 = "k3";
  private static final String F_0 = "f_00";
  private static final String F_1 = "f_01";
  private static final String F_2 = "f_02";
  private static final String F_3 = "f_03";
  private static final String F_4 = "f_04";
  private static final String F_5 = "f_05";
  private static final String F_6 = "f_06";
  private static final String F_7 = "f_07";
  private static final String F_8 = "f_08";
  private static final String F_9 = "f_09";
  private static final String F_10 = "f_10";
  private static final String F_11 = "f_11";
  private static final String F_12 = "f_12";
  private static final String F_13 = "f_13";
  private static final String F_14 = "f_14";
  private static final String F_15 = "f_15";
  private static final String F_16 = "f_16";
  private static final String F_17 = "f_17";
  private static final String F_18 = "f_18";
  private static final String F_19 = "f_19";

  /**
   * Per-node arrays, indexed by Node.index() and sized by node count: m_tnc holds triangles
   * through each node and m_f19 the 4-cliques through it; the other m_f arrays are filled or
   * corrected in finalaizeCounts.
   */
  int[] m_tnc;
  int[] m_f19;
  int[] m_f18;
  int[] m_f17;
  int[] m_f16;
  int[] m_f15;
  int[] m_f14;
  int[] m_f13;
  int[] m_f12;
  int[] m_f11;
  int[] m_f10;
  int[] m_f9;
  int[] m_f8;
  int[] m_f7;
  int[] m_f6;
  int[] m_f5;
  int[] m_f4;
  int[] m_f3;
  int[] m_f2;
  int[] m_f1;
  int[] m_f0;
  /**
   * 4-cycles (chords allowed) through each node, filled by calcK4NIC4Tri.
   */
  int[] m_nic4n;


  /**
   * Per-edge arrays, indexed by Edge.index(): m_tec counts triangles on each edge, m_k4 the
   * 4-cliques containing it, m_nic4e the 4-cycles containing it; m_de and m_ph gather raw sums in
   * triangleCounts, and the rest are set in finalaizeCounts.
   */
  int[] m_tec;
  int[] m_k4;
  int[] m_nic4e;
  int[] m_c4;
  int[] m_dd;
  int[] m_de;
  int[] m_cl;
  int[] m_ph;
  int[] m_pl;
  int[] m_pw;
  int[] m_pm;
  int[] m_po;
  int[] m_ti;
  int[] m_2k2;
  int[] m_3pi;
  int[] m_e2i;

  int[] m_test;

  /**
   * Per node, the sum of its neighbours' degrees, one term per incident edge.
   */
  int[] m_neighDegrees;

  /**
   * Order matters: arrays must exist before the passes add into them, calcK4NIC4Tri must fill
   * m_tec, m_tnc, m_k4, m_f19 and the cycle counts before calcRest reads them, and clear runs only
   * after the attributes are written.
   */
  @Override
  protected void doCentralityAnalysis() {
    Graph2D dataElement = network.getGraph2D();
    int nc = dataElement.nodeCount();
    int ec = dataElement.edgeCount();
    initNodeArrays(nc);
    initEdgeArrays(ec);
    DirectedAcyclicGraph dag = new DirectedAcyclicGraph(dataElement);
    calcK4NIC4Tri(dag);
    calcRest(dataElement, dag);
    clear();

  }

  /**
   * Drops every per-run array once the attributes are written; the next run reallocates them, so
   * no count carries over between runs.
   */
  private void clear(){
    m_tec = null;
    m_k4 = null;
    m_nic4e = null;
    m_c4 = null;
    m_dd = null;
    m_de = null;
    m_cl = null;
    m_ph = null;
    m_pl = null;
    m_pw = null;
    m_pm = null;
    m_po = null;
    m_ti = null;
    m_2k2 = null;
    m_3pi = null;
    m_e2i = null;
    m_test = null;

    m_nic4n = null;
    m_tnc = null;
    m_neighDegrees = null;

    m_f19 = null;
    m_f18 = null;
    m_f17 = null;
    m_f16 = null;
    m_f15 = null;
    m_f14 = null;
    m_f13 = null;
    m_f12 = null;
    m_f11 = null;
    m_f10 = null;
    m_f9 = null;
    m_f8 = null;
    m_f7 = null;
    m_f6 = null;
    m_f5 = null;
    m_f4 = null;
    m_f3 = null;
    m_f2 = null;
    m_f1 = null;
    m_f0 = null;
  }

  /**
   * finalaizeCounts must run exactly once, after triangleCounts and initCounts, because it
   * rewrites m_de, m_ph, m_f14, m_f17 and other raw sums in place.
   */
  private void calcRest(Graph dataElement, DirectedAcyclicGraph dag) {
    initCounts(dataElement);
    triangleCounts(dag);
    finalaizeCounts(dataElement);
    setWeights(dataElement);
  }

  /**
   * Each call takes a fresh cursor because the overloads run their cursor to its end. m_nic4e and
   * m_nic4n feed only the derivations and are not written.
   */
  private void setWeights(Graph dataElement) {
    setWeights(K3, dataElement.edges(), m_tec);
    setWeights(F_14, dataElement.edges(), m_k4);
    setWeights(F_13, dataElement.edges(), m_dd);
    setWeights(F_12, dataElement.edges(), m_de);
    setWeights(F_11, dataElement.edges(), m_c4);
    setWeights(F_10, dataElement.edges(), m_ph);
    setWeights(F_9, dataElement.edges(), m_pl);
    setWeights(F_8, dataElement.edges(), m_pw);
    setWeights(F_7, dataElement.edges(), m_cl);
    setWeights(F_6, dataElement.edges(), m_pm);
    setWeights(F_5, dataElement.edges(), m_po);
    setWeights(F_4, dataElement.edges(), m_ti);
    setWeights(F_3, dataElement.edges(), m_3pi);
    setWeights(F_2, dataElement.edges(), m_2k2);
    setWeights(F_1, dataElement.edges(), m_e2i);
    setWeights(F_19, dataElement.nodes(), m_f19);
    setWeights(F_18, dataElement.nodes(), m_f18);
    setWeights(F_17, dataElement.nodes(), m_f17);
    setWeights(F_16, dataElement.nodes(), m_f16);
    setWeights(F_15, dataElement.nodes(), m_f15);
    setWeights(F_14, dataElement.nodes(), m_f14);
    setWeights(F_13, dataElement.nodes(), m_f13);
    setWeights(F_12, dataElement.nodes(), m_f12);
    setWeights(F_11, dataElement.nodes(), m_f11);
    setWeights(F_10, dataElement.nodes(), m_f10);
    setWeights(F_9, dataElement.nodes(), m_f9);
    setWeights(F_8, dataElement.nodes(), m_f8);
    setWeights(F_7, dataElement.nodes(), m_f7);
    setWeights(F_6, dataElement.nodes(), m_f6);
    setWeights(F_5, dataElement.nodes(), m_f5);
    setWeights(F_4, dataElement.nodes(), m_f4);
    setWeights(F_3, dataElement.nodes(), m_f3);
    setWeights(F_2, dataElement.nodes(), m_f2);
    setWeights(F_1, dataElement.nodes(), m_f1);
    setWeights(F_0, dataElement.nodes(), m_f0);
    setWeights(K3, dataElement.nodes(), m_tnc);
  }

  /**
   * Each node gets the sum of the given arrays at node.index(). This advances the passed cursor to its
   * end.
   */
  private void setWeights(String id, NodeCursor nodes, int[]... ints) {
    AttributeInterface nodeAttribute = (AttributeInterface) network.getNodeAttributeManager().createAttribute(id, AttributeStructure.AttributeType.Integer);
    while (nodes.ok()) {
      Node node2 = nodes.node();
      int d = node2.index();
      int sum = 0;
      for (int[] ai : ints) {
        sum += ai[d];
      }
      nodeAttribute.setInt(node2, sum);
      nodes.next();
    }
  }


  /**
   * Each edge adds each endpoint's degree to the other endpoint's sum; e.g. a path a-b-c (degrees
   * 1, 2, 1) gives a 2, b 1+1=2 and c 2.
   */
  private void initCounts(Graph dataElement) {
    EdgeCursor edges = dataElement.edges();
    while (edges.ok()) {
      Edge edge = edges.edge();
      Node c = edge.source();
      Node d = edge.target();
      m_neighDegrees[c.index()] += d.degree();
      m_neighDegrees[d.index()] += c.degree();
      edges.next();
    }
    NodeCursor nodes = dataElement.nodes();
    while (nodes.ok()) {
      Node node2 = nodes.node();
      int a = node2.degree();
      m_f11[node2.index()] = choose3(a);
      nodes.next();
    }
  }

  /**
   * Exact only while a*(a-1)*(a-2) fits an int, a ≤ 1291; e.g. a=5 gives 10.
   */
  private int choose3(int a) {
    if (a < 3) {
      return 0;
    }
    if (a == 3) {
      return 1;
    }
    return (a * (a - 1) * (a - 2)) / 6;
  }

  /**
   * Finds each triangle once, from its highest-ranked node nd: in-neighbours of nd are marked in
   * involved, then each in-neighbour oNode's out-list is scanned for a marked iNode, so oNode <
   * iNode < nd. Ranks 0 and 1 cannot top a triangle, hence the start at 2. It reads m_inc and
   * m_out, which calcK4NIC4Tri leaves intact, and needs m_tec complete.
   */
  private void triangleCounts(DirectedAcyclicGraph dag) {
    DAGEdge[] involved = new DAGEdge[dag.m_n];
    for (int node = 2; node < dag.m_n; node++) {
      Node nd = dag.getNode(node);
      // The backward pass marks every in-neighbour and leaves the iterator at the front for the
      // forward pass.
      ListIterator<DAGEdge> incNeighbors = dag.getIncNeighborsBackIter(node);
      while (incNeighbors.hasPrevious()) {
        DAGEdge in = incNeighbors.previous();
        involved[in.m_src] = in;
      }
      while (incNeighbors.hasNext()) {
        DAGEdge in = incNeighbors.next();
        int oNode = in.m_src;
        Node no = dag.getNode(oNode);
        ListIterator<DAGEdge> fwdNeighbors = dag.getOutNeighborsFwdIter(oNode);
        while (fwdNeighbors.hasNext()) {
          DAGEdge fwd = fwdNeighbors.next();
          // Out-lists are sorted by target rank, so once nd is reached no later target can lie
          // between oNode and nd.
          if (fwd.m_target == node) {
            break;
          }
          int iNode = fwd.m_target;
          Node ni = dag.getNode(iNode);
          // e1 is oNode-nd, e2 oNode-iNode, e3 iNode-nd. Each edge gets the triangle counts of the
          // other two (m_de) and the degree of the opposite node (m_ph); each node gets the
          // triangle count of its opposite edge (m_f17) and the degrees of the other two nodes
          // (m_f14).
          if (involved[iNode] != null) { //triangle
            Edge e1 = in.m_edge;
            Edge e2 = fwd.m_edge;
            Edge e3 = involved[iNode].m_edge;
            updateDiamondCounts(e1, e2, e3);
            updateDiamondCounts(e2, e1, e3);
            updateDiamondCounts(e3, e2, e1);
            updateDiamondNodeCounts(no, ni, nd, e3, e1, e2);
            m_ph[e2.index()] += nd.degree();
            m_ph[e3.index()] += no.degree();
            m_ph[e1.index()] += ni.degree();
            m_f14[no.index()] += ni.degree() + nd.degree();
            m_f14[ni.index()] += no.degree() + nd.degree();
            m_f14[nd.index()] += ni.degree() + no.degree();
          }
        }
        // Unmarking oNode once it is done leaves involved all null before the next nd.
        involved[oNode] = null;
      }

    }
  }

  /**
   * Each node is paired with the triangle edge opposite it: no with e3, ni with e1, nd with e2.
   */
  private void updateDiamondNodeCounts(Node no, Node ni, Node nd, Edge e3, Edge e1, Edge e2) {
    m_f17[no.index()] += m_tec[e3.index()];
    m_f17[ni.index()] += m_tec[e1.index()];
    m_f17[nd.index()] += m_tec[e2.index()];
  }

  /**
   * Called once per edge of each triangle with that edge first, so m_de[e] sums m_tec of the two
   * other edges over every triangle on e.
   */
  private void updateDiamondCounts(Edge e1, Edge e2, Edge s3) {
    m_de[e1.index()] += (m_tec[e2.index()] + m_tec[s3.index()]);
  }

  /**
   * Turns raw sums into final counts by subtracting overlaps already finalized, so each assignment
   * depends on those above it and the order must be kept. For a lone triangle (nc=3) everything
   * cancels: each edge has m_tec 1 and raw m_de 2, so m_de = 2-2*1 = 0, and every other edge count
   * also comes out 0.
   */
  private void finalaizeCounts(Graph dataElement) {
    int nc = dataElement.nodeCount();
    int ec = dataElement.edgeCount();
    EdgeCursor edges = dataElement.edges();
    while (edges.ok()) {
      Edge edge = edges.edge();
      int eb = edge.index();
      int c = edge.source().index();
      int d = edge.target().index();
      // Endpoint degrees without this edge.
      int dc = edge.source().degree() - 1;
      int dd = edge.target().degree() - 1;

      // Pairs of triangles on the edge less the 4-cliques containing it; e.g. three triangles and
      // no 4-clique give choose(3) = 3.
      m_dd[eb] = choose(m_tec[eb]) - m_k4[eb];
      m_de[eb] = m_de[eb] - (2 * m_tec[eb]) - (4 * m_k4[eb]);
      m_c4[eb] = m_nic4e[eb] - (m_de[eb]) - (2 * m_k4[eb]);
      m_ph[eb] = m_ph[eb] - (2 * m_tec[eb]) - (1 * m_de[eb]) - (2 * m_k4[eb]);
      m_pl[eb] = (m_tec[eb] * (edge.source().degree() + edge.target().degree())) - (m_tec[eb] * (m_tec[eb] + 3)) - (m_de[eb]) - (2 * m_dd[eb]) - (2 * m_k4[eb]);
      m_pw[eb] = m_tnc[c] + m_tnc[d] - (2 * m_tec[eb]) - (m_de[eb]) - (2 * m_k4[eb]);
      m_cl[eb] = choose(dc) + choose(dd) - m_pw[eb] - m_pl[eb] - m_de[eb] - (2 * m_dd[eb]) - (2 * m_k4[eb]);
      m_pm[eb] = dc * dd - m_tec[eb] - m_pl[eb] - m_c4[eb] - m_de[eb] - (2 * m_dd[eb]) - (2 * m_k4[eb]);
      m_po[eb] = m_neighDegrees[c] + m_neighDegrees[d] - (2 * (edge.source().degree() + edge.target().degree())) + 2 - 2 * m_tec[eb]
          - 2 * m_pw[eb] - 2 * m_ph[eb] - 2 * m_c4[eb] - 3 * m_de[eb] - 4 * m_k4[eb];
      // m_tec*(nc-3) pairs each triangle on the edge with any fourth node, before the
      // subtractions.
      m_ti[eb] = m_tec[eb] * (nc - 3) - m_pl[eb] - m_ph[eb] - m_de[eb] - 2 * m_dd[eb] - 2 * m_k4[eb];
      // (dc+dd)*(nc-3) pairs each other edge at either endpoint with a fourth node.
      m_3pi[eb] = (dc + dd) * (nc - 3) - 2 * m_ti[eb] - m_po[eb] - 2 * m_pm[eb] - 2 * m_cl[eb] - 2 * m_pw[eb]
          - 3 * m_pl[eb] - 2 * m_ph[eb] - 2 * m_c4[eb] - 3 * m_de[eb] - 4 * m_dd[eb] - 4 * m_k4[eb];
      // ec - deg(source) - deg(target) + 1 counts edges sharing no endpoint with this one; the +1
      // undoes subtracting this edge twice.
      m_2k2[eb] = ec - edge.source().degree() - edge.target().degree() + 1 - m_po[eb] - m_pw[eb] - m_ph[eb] - m_c4[eb] - m_de[eb] - m_k4[eb];
      // choose(nc-2) is every pair of other nodes; whatever the other edge counts leave lands
      // here.
      m_e2i[eb] = choose(nc - 2) - m_2k2[eb] - m_3pi[eb] - m_ti[eb] - m_po[eb] - m_pm[eb] - m_cl[eb] - m_pw[eb] - m_pl[eb] - m_ph[eb]
          - m_c4[eb] - m_de[eb] - m_dd[eb] - m_k4[eb];
      edges.next();
    }
    // Each triangle adds 1 at each of its three nodes, so tp3 is the graph's triangle total.
    int tncS = 0;
    for (int tnc : m_tnc) {
      tncS += tnc;
    }
    int tp3 = tncS / 3;
    long tqc = (nc * (nc - 1L) * (nc - 2L) * (nc - 3L)) / 24;
    // C(nc-1,3), the number of 4-node sets containing a given node; e.g. nc=5 gives 4*3*2/6 = 4.
    // The guard gives 0 below four nodes.
    long tpc = nc < 4 ? 0 : ((nc - 1L) * (nc - 2L) * (nc - 3L)) / 6;
    // Sum of C(deg,2): the two-edge paths, counted at their middle node.
    long tpn = 0;
    NodeCursor nodes2 = dataElement.nodes();
    while (nodes2.ok()) {
      tpn += choose(nodes2.node().degree());
      nodes2.next();
    }
    NodeCursor nodes = dataElement.nodes();
    while (nodes.ok()) {
      Node node2 = nodes.node();
      int nd = node2.index();
      // Raw sums over incident edges, with u the opposite node: pairs of triangles on the edge
      // (m_f18), triangles at u off this edge (m_f15), pairs of u's other neighbours (m_f12), u's
      // neighbour-degree sum less deg(u) (m_f10), pairs of other neighbours of v and u less those
      // that coincide (m_f9), deg(u)-1 into m_f6 and m_f5, and edges sharing no endpoint with this
      // edge (m_f3).
      EdgeCursor edgeCursor = node2.edges();
      while (edgeCursor.ok()) {
        Edge edge = edgeCursor.edge();
        int eb = edge.index();
        int od = edge.opposite(node2).index();
        m_f18[nd] += choose(m_tec[eb]);
        m_f15[nd] += m_tnc[od] - m_tec[eb];
        m_f12[nd] += choose(edge.opposite(node2).degree() - 1);
        m_f10[nd] += m_neighDegrees[od] - edge.opposite(node2).degree();
        m_f9[nd] += (node2.degree() - 1) * (edge.opposite(node2).degree() - 1) - m_tec[eb];
        m_f6[nd] += edge.opposite(node2).degree() - 1;
        m_f5[nd] += edge.opposite(node2).degree() - 1;
        m_f3[nd] += dataElement.edgeCount() - (edge.opposite(node2).degree() + node2.degree() - 1);
        edgeCursor.next();
      }

      // From here each line uses only raw sums and values finalized on earlier lines for this
      // node.
      m_f18[nd] -= (3 * m_f19[nd]);
      m_f17[nd] = m_f17[nd] - m_tnc[nd] - (3 * m_f19[nd]);
      m_f16[nd] = m_nic4n[nd] - (3 * m_f19[nd]) - m_f18[nd] - m_f17[nd];
      m_f15[nd] = m_f15[nd] - (3 * m_f19[nd]) - (2 * m_f17[nd]);
      m_f14[nd] = m_f14[nd] - (4 * m_tnc[nd]) - (6 * m_f19[nd]) - (2 * m_f18[nd]) - (2 * m_f17[nd]);
      m_f13[nd] = m_tnc[nd] * (node2.degree() - 2) - (3 * m_f19[nd]) - (2 * m_f18[nd]);
      m_f12[nd] = m_f12[nd] - (3 * m_f19[nd]) - m_f18[nd] - 2 * m_f17[nd] - m_f15[nd] - m_f14[nd];
      m_f11[nd] = choose3(node2.degree()) - m_f19[nd] - m_f18[nd] - m_f13[nd];
      // The deg*(deg-1) term drops, from the raw sum over neighbours u of deg(w)-1 for each
      // neighbour w of u, the terms where w is this node.
      m_f10[nd] = m_f10[nd] - node2.degree() * (node2.degree() - 1) - 2 * m_tnc[nd] - 6 * m_f19[nd] - 2 * m_f18[nd] - 4 * m_f17[nd] - 2 * m_f16[nd] - 2 * m_f15[nd] - m_f14[nd];
      m_f9[nd] = m_f9[nd] - 6 * m_f19[nd] - 4 * m_f18[nd] - 2 * m_f17[nd] - 2 * m_f16[nd] - m_f14[nd] - 2 * m_f13[nd];
      // tp3 - m_tnc is the number of triangles avoiding this node.
      m_f8[nd] = tp3 - m_tnc[nd] - m_f19[nd] - m_f17[nd] - m_f15[nd];
      m_f7[nd] = m_tnc[nd] * (nc - 3) - 3 * m_f19[nd] - 2 * m_f18[nd] - m_f17[nd] - m_f14[nd] - m_f13[nd];
      // tpn - raw m_f6 - choose(deg) leaves the two-edge paths not touching this node: choose(deg)
      // are centred on it, and raw m_f6, the sum of deg(u)-1, are centred on a neighbour u with it
      // at one end. tpn is long, hence the cast.
      m_f6[nd] = (int) (tpn - m_f6[nd] - choose(node2.degree()) - 3 * m_f19[nd] - m_f18[nd] - 3 * m_f17[nd] - m_f16[nd] - 3 * m_f15[nd]
          - m_f14[nd] - m_f12[nd] - m_f10[nd] - 3 * m_f8[nd]);
      // Raw m_f5 counts paths v-u-w with w not v; times nc-3 adds a fourth node.
      m_f5[nd] = m_f5[nd] * (nc - 3) - 6 * m_f19[nd] - 4 * m_f18[nd] - 4 * m_f17[nd] - 2 * m_f16[nd] - 2 * m_f15[nd]
          - 3 * m_f14[nd] - 2 * m_f13[nd] - 2 * m_f12[nd] - m_f10[nd] - m_f9[nd] - 2 * m_f7[nd];
      // Pairs of this node's neighbours, each with any of nc-3 fourth nodes.
      m_f4[nd] = choose(node2.degree()) * (nc - 3) - 3 * m_f19[nd] - 3 * m_f18[nd] - m_f17[nd] - m_f16[nd] - m_f14[nd]
          - 3 * m_f13[nd] - 3 * m_f11[nd] - m_f9[nd] - m_f7[nd];
      m_f3[nd] = m_f3[nd] - 3 * m_f19[nd] - 2 * m_f18[nd] - 2 * m_f17[nd] - 2 * m_f16[nd] - 1 * m_f15[nd]
          - m_f14[nd] - m_f13[nd] - m_f10[nd] - m_f9[nd];
      // ec - deg edges miss this node, each with nc-3 choices of fourth node.
      m_f2[nd] = (dataElement.edgeCount() - node2.degree()) * (nc - 3) - 3 * m_f19[nd] - 2 * m_f18[nd] - 3 * m_f17[nd] - 2 * m_f16[nd] - 3 * m_f15[nd]
          - 2 * m_f14[nd] - m_f13[nd] - 2 * m_f12[nd] - 2 * m_f10[nd] - m_f9[nd] - 3 * m_f8[nd] - m_f7[nd]
          - 2 * m_f6[nd] - m_f5[nd] - m_f3[nd];
      // Each incident edge with any pair of the nc-2 other nodes.
      m_f1[nd] = choose(dataElement.nodeCount() - 2) * node2.degree() - 3 * m_f19[nd] - 3 * m_f18[nd] - 2 * m_f17[nd]
          - 2 * m_f16[nd] - m_f15[nd] - 2 * m_f14[nd] - 3 * m_f13[nd] - m_f12[nd] - 3 * m_f11[nd] - m_f10[nd]
          - 2 * m_f9[nd] - 2 * m_f7[nd] - m_f5[nd] - 2 * m_f4[nd] - m_f3[nd];
      // Whatever of the tpc four-node sets through this node the nineteen other counts leave; an
      // isolated node in an edgeless graph keeps all tpc.
      m_f0[nd] = (int) (tpc - m_f19[nd] - m_f18[nd] - m_f17[nd] - m_f16[nd] - m_f15[nd]
          - m_f14[nd] - m_f13[nd] - m_f12[nd] - m_f11[nd] - m_f10[nd] - m_f9[nd]
          - m_f8[nd] - m_f7[nd] - m_f6[nd] - m_f5[nd] - m_f4[nd]
          - m_f3[nd] - m_f2[nd] - m_f1[nd]);
      nodes.next();
    }


  }

  /**
   * C(a,2); 0 for a of 0 or 1, exact only while a*(a-1) fits an int, a ≤ 46341.
   */
  private int choose(int a) {
    return (a * (a - 1)) / 2;
  }

  /**
   * Takes nodes in rank order; the top two ranks cannot be the lowest node of a triangle or cycle.
   * temp marks node's out-neighbours ranked above the current neighbour, and inter marks
   * neighbour's out-neighbours, so each triangle node<neighbor<t and each 4-clique
   * node<neighbor<t<k is found exactly once. deg[t] counts two-edge paths node-x-t with x ranked
   * above node. All four scratch arrays are back to null or zero once a node is done.
   */
  private void calcK4NIC4Tri(DirectedAcyclicGraph dag) {
    DAGEdge[] temp = new DAGEdge[dag.m_n];
    DAGEdge[] inter = new DAGEdge[dag.m_n];
    int[] deg = new int[dag.m_n];
    int[] tempCount = new int[dag.m_n];
    for (int node = 0; node < dag.m_n - 2; node++) {
      Node nd = dag.getNode(node);
      // The backward pass marks every out-neighbour and leaves the iterator at the front; the
      // forward pass then leaves it at the back for the cycle pass.
      ListIterator<DAGEdge> outNeighbors = dag.getOutNeighborsBackIter(node);
      while (outNeighbors.hasPrevious()) {
        DAGEdge out = outNeighbors.previous();
        temp[out.m_target] = out;
      }
      while (outNeighbors.hasNext()) {
        DAGEdge out = outNeighbors.next();
        int neighbor = out.m_target;
        // Unmarking the current neighbour keeps only out-neighbours ranked above it, so a triangle
        // is found only at its middle node.
        temp[neighbor] = null;
        ListIterator<DAGEdge> iNNeighbors = dag.getOutNeighborsFwdIter(neighbor);
        while (iNNeighbors.hasNext()) {
          DAGEdge iin = iNNeighbors.next();
          inter[iin.m_target] = iin;
        }
        // Nodes are processed in rank order, and each processed node drops its own edge from the
        // front of each out-neighbour's m_inNout. That list then holds exactly neighbor's
        // neighbours ranked above node, in rank order, and the cycle pass rereads these same
        // trimmed lists.
        dag.removeFirstInNOutNeigh(neighbor);
        ListIterator<DAGEdge> fwdNeighbors = dag.getFwdNeighbors(neighbor);

        while (fwdNeighbors.hasNext()) {
          DAGEdge fwd = fwdNeighbors.next();
          // Incoming edge: t ranks between node and neighbor and feeds only the path counts.
          if (fwd.m_target == neighbor) {//inter
            int t = fwd.m_src;
            deg[t]++;
            tempCount[t]++;
          } else {
            // Clearing inter[t] as each out-neighbour is passed leaves inter all null before the
            // next neighbor.
            int t = fwd.m_target;
            deg[t]++;
            tempCount[t]++;
            inter[t] = null;
            // temp[t] set means node also links to t, closing triangle node<neighbor<t.
            if (temp[t] == null) {
              continue;
            }
            m_tec[out.m_edge.index()]++;
            m_tec[temp[t].m_edge.index()]++;
            m_tec[fwd.m_edge.index()]++;
            m_tnc[nd.index()]++;
            m_tnc[dag.getNodeIndex(neighbor)]++;
            m_tnc[dag.getNodeIndex(t)]++;
            ListIterator<DAGEdge> fwd2 = dag.getOutNeighborsFwdIter(t);
            while (fwd2.hasNext()) {
              DAGEdge fd2 = fwd2.next();
              int k = fd2.m_target;
              // k ranks above t and links to node (temp) and neighbor (inter), so node, neighbor,
              // t, k form a 4-clique whose six edges and four nodes each get one count.
              if (temp[k] == null) {continue;}
              if (inter[k] == null) {continue;}
              m_k4[out.m_edge.index()]++;
              m_k4[fwd.m_edge.index()]++;
              m_k4[fd2.m_edge.index()]++;
              m_k4[inter[k].m_edge.index()]++;
              m_k4[temp[t].m_edge.index()]++;
              m_k4[temp[k].m_edge.index()]++;
              m_f19[nd.index()]++;
              m_f19[dag.getNodeIndex(neighbor)]++;
              m_f19[dag.getNodeIndex(t)]++;
              m_f19[dag.getNodeIndex(k)]++;
            }
          }
        }
      }

      // p is the number of other paths node-x-t, i.e. 4-cycles with node and t at opposite corners
      // through this path; it goes to the middle node and both edges. At t's last visit node and t
      // get choose(deg[t]), one per pair of paths. E.g. three paths to t give p=2 on each and 3
      // cycles for node and t.
      while (outNeighbors.hasPrevious()) { // nic4
        DAGEdge out = outNeighbors.previous();
        int neighbor = out.m_target;
        ListIterator<DAGEdge> fwdNeighbors = dag.getFwdNeighbors(neighbor);
        while (fwdNeighbors.hasNext()) {
          DAGEdge fwd = fwdNeighbors.next();
          int t;
          if (fwd.m_target == neighbor) {//inter
            t = fwd.m_src;
          } else {
            t = fwd.m_target;
          }
          int p = deg[t] - 1;
          tempCount[t]--;
          if (tempCount[t] == 0) {
            int f4 = choose(p + 1);
            m_nic4n[nd.index()] += f4;//add for nodes
            m_nic4n[dag.getNodeIndex(t)] += f4;
            deg[t] = 0;
          }
          m_nic4n[dag.getNodeIndex(neighbor)] += p; // add to third node
          m_nic4e[out.m_edge.index()] += p; // add to first edge
          m_nic4e[fwd.m_edge.index()] += p; //add to second edge
        }
      }
    }
  }

  /**
   * Fresh zeroed arrays each run; the += accumulations rely on starting from zero.
   */
  private void initNodeArrays(int dataElement) {
    m_nic4n = new int[dataElement];
    m_tnc = new int[dataElement];
    m_neighDegrees = new int[dataElement];
    m_f19 = new int[dataElement];
    m_f18 = new int[dataElement];
    m_f17 = new int[dataElement];
    m_f16 = new int[dataElement];
    m_f15 = new int[dataElement];
    m_f14 = new int[dataElement];
    m_f13 = new int[dataElement];
    m_f12 = new int[dataElement];
    m_f11 = new int[dataElement];
    m_f10 = new int[dataElement];
    m_f9 = new int[dataElement];
    m_f8 = new int[dataElement];
    m_f7 = new int[dataElement];
    m_f6 = new int[dataElement];
    m_f5 = new int[dataElement];
    m_f4 = new int[dataElement];
    m_f3 = new int[dataElement];
    m_f2 = new int[dataElement];
    m_f1 = new int[dataElement];
    m_f0 = new int[dataElement];
  }

  /**
   * Edge arrays likewise start at zero for the accumulations.
   */
  private void initEdgeArrays(int dataElement) {
    m_tec = new int[dataElement];
    m_k4 = new int[dataElement];
    m_nic4e = new int[dataElement];
    m_c4 = new int[dataElement];
    m_dd = new int[dataElement];
    m_de = new int[dataElement];
    m_cl = new int[dataElement];
    m_ph = new int[dataElement];
    m_pl = new int[dataElement];
    m_pw = new int[dataElement];
    m_pm = new int[dataElement];
    m_po = new int[dataElement];
    m_ti = new int[dataElement];
    m_2k2 = new int[dataElement];
    m_3pi = new int[dataElement];
    m_e2i = new int[dataElement];
  }

  /**
   * Edge version, indexed by edge.index(). Its attributes go to the edge manager, so ids shared with
   * node attributes don't collide.
   */
  private void setWeights(String id, EdgeCursor edges, int[]... ints) {
    AttributeInterface nodeAttribute = (AttributeInterface) network.getEdgeAttributeManager().createAttribute(id, AttributeStructure.AttributeType.Integer);
    while (edges.ok()) {
      int sum = 0;
      Edge edge = edges.edge();
      for (int[] ai : ints) {
        sum += ai[edge.index()];
      }
      nodeAttribute.setInt(edge, sum);
      edges.next();
    }
  }

  /**
   * An edge in rank terms: m_src is always the lower rank and m_target the higher, with the
   * original Edge kept for the per-edge arrays. compareTo looks at the target rank only, so edges
   * to one target compare equal.
   */
  private class DAGEdge implements Comparable<DAGEdge> {
    final private Edge m_edge;
    final private int m_src;
    final private int m_target;

    private DAGEdge(int src, int target, Edge edge) {
      this.m_src = src;
      this.m_target = target;
      this.m_edge = edge;
    }


    @Override
    public int compareTo(DAGEdge o) {
      if (m_target < o.m_target) {
        return -1;
      } else if (o.m_target < m_target) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Nodes are renumbered 0..m_n-1 by ascending degree and each edge points to the higher rank, so
   * no directed cycle can form. m_mapping maps Node.index() to rank and m_reverseMapping maps rank
   * back to Node. m_out[r] holds edges to higher ranks sorted by target, m_inc[r] edges from lower
   * ranks sorted by source, and m_inNout[r] a separate list of both in full rank order.
   */
  private class DirectedAcyclicGraph {
    int[] m_mapping;
    Node[] m_reverseMapping;
    final LinkedList<DAGEdge>[] m_inc;
    final LinkedList<DAGEdge>[] m_out;
    final LinkedList<DAGEdge>[] m_inNout;
    private final int m_n;

    private DirectedAcyclicGraph(Graph dataElement) {
      this.m_n = dataElement.nodeCount();
      this.m_out = new LinkedList[m_n];
      this.m_inc = new LinkedList[m_n];
      this.m_inNout = new LinkedList[m_n];
      createDAG(dataElement);
    }


    /**
     * The list must be non-empty, or LinkedList.removeFirst throws NoSuchElementException.
     */
    public void removeFirstInNOutNeigh(int node) {
      this.m_inNout[node].removeFirst();
    }

    /**
     * Self-loops fail the strict rank test and are skipped. addFirst order does not matter because
     * sort() reorders each list; sort() also fills m_inc, so it needs every list created, and
     * m_inNout is built last so both halves are sorted.
     */
    private void createDAG(Graph dataElement) {
      bucketSort(dataElement);
      NodeCursor nodes = dataElement.nodes();
      while (nodes.ok()) {
        LinkedList<DAGEdge> d = new LinkedList<DAGEdge>();
        Node nd = nodes.node();
        int mind = m_mapping[nd.index()];
        EdgeCursor ec = nd.edges();
        while (ec.ok()) {
          Edge e = ec.edge();
          Node an = e.opposite(nd);
          int mia = m_mapping[an.index()];
          if (mind < mia) {
            d.addFirst(new DAGEdge(mind, mia, e));
          }
          ec.next();
        }
        m_out[mind] = d;
        m_inc[mind] = new LinkedList<DAGEdge>();
        nodes.next();
      }
      sort();

      for (int i = 0; i < m_n; i++) {
        LinkedList<DAGEdge> l = new LinkedList<DAGEdge>();
        l.addAll(m_inc[i]);
        l.addAll(m_out[i]);
        m_inNout[i] = l;
      }

    }

    private Node getNode(int node) {
      return m_reverseMapping[node];
    }

    /**
     * Rank back to Node.index(), for the per-node arrays.
     */
    private int getNodeIndex(int node) {
      return m_reverseMapping[node].index();
    }

    /**
     * Counting sort by degree: freqs counts nodes per degree, a running prefix sum turns it into
     * each degree's first rank, and each node takes the next rank for its degree, ties in cursor
     * order. E.g. degrees 2,1,2 give freqs 0,1,2, then 0,0,1, and ranks 1,0,2.
     */
    private int[] bucketSort(Graph dataElement) {
      int maxDeg = -1;
      NodeCursor nc = dataElement.nodes();
      while (nc.ok()) {
        maxDeg = Math.max(maxDeg, nc.node().degree());
        nc.next();
      }
      int[] freqs = new int[maxDeg + 1];
      NodeCursor nc2 = dataElement.nodes();
      while (nc2.ok()) {
        freqs[nc2.node().degree()]++;
        nc2.next();
      }
      int last = 0;
      for (int i = 0; i <= maxDeg; i++) {
        int a = freqs[i];
        freqs[i] = last;
        last += a;
      }
      m_mapping = new int[dataElement.nodeCount()];
      m_reverseMapping = new Node[dataElement.nodeCount()];
      NodeCursor nc3 = dataElement.nodes();
      while (nc3.ok()) {
        int a = nc3.node().degree();
        int newNode = freqs[a];
        m_mapping[nc3.node().index()] = newNode;
        m_reverseMapping[newNode] = nc3.node();
        freqs[a]++;
        nc3.next();
      }
      return m_mapping;
    }

    private ListIterator<DAGEdge> getOutNeighborsFwdIter(int node) {
      return getFwdListIterator(node, m_out);
    }

    private ListIterator<DAGEdge> getFwdListIterator(int node, LinkedList<DAGEdge>[] out2) {
      return out2[node].listIterator();
    }

    private ListIterator<DAGEdge> getIncNeighborsBackIter(int node) {
      return getBackListIterator(node, m_inc);
    }

    private ListIterator<DAGEdge> getOutNeighborsBackIter(int node) {
      return getBackListIterator(node, m_out);
    }

    /**
     * Starts past the last element so callers step back with previous() first.
     */
    private ListIterator<DAGEdge> getBackListIterator(int node, LinkedList<DAGEdge>[] out2) {
      return out2[node].listIterator(out2[node].size());
    }

    private ListIterator<DAGEdge> getFwdNeighbors(int node){
      return m_inNout[node].listIterator();
    }

    /**
     * m_out is visited in rank order, so each m_inc list receives its edges already sorted by
     * source rank.
     */
    private void sort() {
      for (LinkedList<DAGEdge> l : this.m_out) {

        Collections.sort(l, new Comparator<DAGEdge>() {

          @Override
          public int compare(DAGEdge o1, DAGEdge o2) {
            if (o1.m_target < o2.m_target) {
              return -1;
            } else if (o2.m_target < o1.m_target) {
              return 1;
            }
            return 0;
          }

        });

        for (DAGEdge e : l) {
          m_inc[e.m_target].addLast(e);
        }
      }
    }

  }


}
