package de.caldenia.visualization.layout.stress;

import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.TermBlock.BLOCK_TYPE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Moves every unselected node towards the barycenter of its neighbours by stress minimization. Selected nodes get no
 * terms and keep their position.
 */
public class BarycenterLayouter implements Layouter {

  final StressCore m_core = new StressCore();
  int m_numberOfIterations;


  public BarycenterLayouter() {
    // Nodes are moved one at a time (serial updates) in shuffled node order.
    m_core.setUpdateStyle(StressCore.UPDATE_STYLE.SERIAL);
    m_core.setShuffleNodeOrder(true);
  }


  /**
   * the number of iterations the algorithm should process
   * 
   * @param iterations
   */
  public void setNumberOfIterations(int iterations) {
    m_numberOfIterations = iterations;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    Graph2D g = (Graph2D) graph;
    // Terms refer to positions by the node index(), so this list is read in that index order.
    ArrayList pos = Helper4Layouts.getP2DLayout(g);
    m_core.setPositions(pos);

    createBarycenterTerms(g);

    m_core.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, m_numberOfIterations, true);
    Helper4Layouts.setLayout(graph, m_core.getPositions());
  }


  private void createBarycenterTerms(Graph2D g) {
    List barycenterTerms = new ArrayList(g.nodeCount());
    HashSet processedNodes = new HashSet();
    NodeCursor nodes = g.nodes();
    while (nodes.ok()) {
      Node v = nodes.node();
      // Selected nodes get no term, so the core never moves them, but they still act as neighbours
      // of unselected nodes.
      if (!g.isSelected(v)) {
        // Marking v first keeps a self-loop from adding v as its own neighbour. The set is cleared
        // for every node, so it only drops neighbours reached again over parallel edges.
        processedNodes.add(v);
        // all direct neighbours get distance 0 and weight 1
        List blockTerms = new ArrayList(v.degree());
        NodeCursor n = v.neighbors();
        while (n.ok()) {
          Node u = n.node();
          if (!processedNodes.contains(u)) {
            processedNodes.add(u);
            // With desired distance 0 and the same weight 1 for every neighbour, v's best position
            // for fixed neighbours is their average position.
            blockTerms.add(new Term(u.index(), 0d, 1d));
          }
          n.next();
        }
        barycenterTerms.add(new StressTerm(v.index(), new TermBlock(BLOCK_TYPE.QUALITY, 1.0, blockTerms)));
      }// not allowed to move
      processedNodes.clear();
      nodes.next();
    }
    m_core.setStressTerms(barycenterTerms);
  }

}
