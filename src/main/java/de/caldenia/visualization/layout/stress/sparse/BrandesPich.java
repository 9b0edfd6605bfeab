/*
 * Lays out a graph by sparse stress minimization in which only adjacent node pairs contribute
 * terms. doLayout can first compute a pivot MDS start layout. It then builds one stress term per
 * node from that node's incident edges and rescales and jitters the current positions. Finally it
 * runs StressCore for a fixed number of iterations and copies the result back into the graph.
 * calcTerms must run before initializeLayout, because with an edge attribute it replaces
 * m_edgeCost by the mean attribute length that the rescaling and jitter then use.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDSLayouter;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class BrandesPich implements Layouter {

  /**
   * Pivot count handed to the MDS layouter for the start layout.
   */
  private static final int MDSPIVOTS = 200;

  private final StressCore m_stress;
  private final MDSLayouter m_mdsLayouter;
  private AttributeInterface<Edge> m_edgeCostsAttr;
  private int m_numOfIter;
  private double m_edgeCost;
  private boolean m_doMDS;
  private double m_time;

  public BrandesPich() {
    this.m_stress = new StressCore();
    this.m_mdsLayouter = new MDSLayouter();
  }

  public void setNumberOfIterations(int numOfIter) {
    this.m_numOfIter = numOfIter;
  }

  public void setEdgeCosts(double edgeCost) {
    this.m_edgeCost = edgeCost;
  }

  public void setEdgeCostsAttr(AttributeInterface<Edge> ai) {
    this.m_edgeCostsAttr = ai;
  }

  public void doMDS(boolean doit) {
    this.m_doMDS = doit;
  }

  @Override
  public boolean canLayout(LayoutGraph lgraph) {
    // Accepts every graph; no precondition is checked.
    return true;
  }

  private void clear() {
    // Only the edge attribute is reset, so it has to be set again before each run that should use
    // it; m_edgeCost, which calcTerms may have overwritten with the mean attribute length, keeps
    // its value for later runs.
    this.m_edgeCostsAttr = null;
  }

  public double getTime() {
    return m_time;
  }

  @Override
  public void doLayout(LayoutGraph lgraph) {
    long time = System.currentTimeMillis();
    if (m_doMDS) {
      doMDS(lgraph);
    }
    calcTerms(lgraph);
    initializeLayout(lgraph);
    layout(lgraph);
    clear();
    // Elapsed wall-clock time in seconds, covering MDS, term building and minimization.
    m_time = (System.currentTimeMillis() - time) / 1000.0;
  }

  private void layout(LayoutGraph graph) {
    // Nodes are visited in a fixed order, so runs on the same input are repeatable.
    m_stress.setShuffleNodeOrder(false);
    m_stress.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, m_numOfIter, false);
    // transfer positions from layout core to graph
    Helper4Layouts.setLayout(graph, m_stress.getPositions());
    m_stress.clear();
  }

  private void calcTerms(LayoutGraph lgraph) {

    ArrayList<StressTerm> sts = new ArrayList<>(lgraph.nodeCount());
    double avgLen = 0;
    // Each edge is visited once from each endpoint, so dividing every visit by twice the edge
    // count yields the mean per edge; lengths 2 and 4 give 2/4+2/4+4/4+4/4 = 3.
    double N2 = lgraph.edgeCount() * 2.0;
    NodeCursor nc = lgraph.nodes();
    while (nc.ok()) {
      Node v = nc.node();
      TermBlock block = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1);
      EdgeCursor ec = v.edges();
      while (ec.ok()) {
        double desiredEdgeLength = m_edgeCost;
        if (m_edgeCostsAttr != null) {
          desiredEdgeLength = m_edgeCostsAttr.getDouble(ec.edge());
          avgLen += desiredEdgeLength / N2;
        }
        Node w = ec.edge().opposite(v);
        // The target distance is the edge length and the weight is its inverse square, so a length
        // of 2 gives weight 0.25; the partner is addressed by node index, matching the position
        // list.
        block.addTerm(new Term(w.index(), desiredEdgeLength, 1.0 / (desiredEdgeLength * desiredEdgeLength)));
        ec.next();
      }
      sts.add(new StressTerm(v.index(), block));
      nc.next();
    }
    if (m_edgeCostsAttr != null) {
      // The mean attribute length becomes the edge cost used for scaling and jitter in
      // initializeLayout.
      m_edgeCost = avgLen;
    }
    m_stress.setStressTerms(sts);
  }

  private void doMDS(final LayoutGraph graph) {
    m_mdsLayouter.setNumberOfPivots(MDSPIVOTS);
    if (m_edgeCostsAttr == null) {
      m_mdsLayouter.setEdgeLength(m_edgeCost);
    } else {
      m_mdsLayouter.setEdgeAttr(m_edgeCostsAttr);
    }
    m_mdsLayouter.doLayout(graph);
    // Resets the MDS layouter's attribute so a later run without one falls back to the plain edge
    // length.
    m_mdsLayouter.setEdgeAttr(null);
  }

  private void initializeLayout(final LayoutGraph graph) {
    // Starts from the graph's current coordinates, which are the MDS result when doMDS was
    // enabled.
    ArrayList<P2D> pos = Helper4Layouts.getP2DLayout(graph);
    scaleAvgEdgeLength(graph, pos);
    removeOverlaps(pos);
    m_stress.setPositions(pos);
  }

  private void scaleAvgEdgeLength(final LayoutGraph graph, List<P2D> pos) {
    double N = graph.edgeCount();
    double avgLength = 0;
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      double tmp = pos.get(ec.edge().source().index()).calcEuclDist(pos.get(ec.edge().target().index()));
      avgLength += tmp / N;
      ec.next();
    }
    // Scales all coordinates uniformly so the mean edge length equals m_edgeCost; a mean of 50
    // with a cost of 100 doubles every coordinate.
    double scale = m_edgeCost / avgLength;
    for (P2D pp : pos) {
      pp.scale(scale);
    }
  }

  private void removeOverlaps(List<P2D> pos) {
    // With a fixed seed the jitter is the same on every run; each coordinate moves by less than
    // m_edgeCost/2000, which separates coinciding points without changing the layout's shape.
    Random rand = new Random(100);
    for (P2D pp : pos) {
      pp.setXY(
              pp.getX() + ((m_edgeCost / 1000.0) * (rand.nextDouble() - 0.5)),
              pp.getY() + ((m_edgeCost / 1000.0) * (rand.nextDouble() - 0.5)));
    }
  }

}
