package de.caldenia.gui.view.stressmode;

import de.caldenia.base.Mediator;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.f.Bfs;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;

public class StressModeHandler {

  private Graph2DView view;
  private final StressCore m_core;

  // List of all StressTerm of actual moving nodes.
  private ArrayList<StressTerm> m_currStressTerms;
  // List of all StressTerm of all nodes.
  private ArrayList<StressTerm> m_stressTerms;
  private final StressModeInfo m_stressInfo;
  private double[] m_distStabilities;
  // Length of an edge in the graph.
  private double m_edgeLength = 200;
  // Maximum layer depth of nodes which are moving.
  private int m_layerDepth = 3;

  private boolean[] m_freed;
  private ArrayList<Node> m_freedNodes;
  private ArrayList<Node> m_newlyFreedNodes;
  // Iteration count per node; nodes with a count of at least 1 are moved.
  private int[] m_nodeIterations;

  /**
   * Scaling-factor for checking if a node is now to be considered freed.
   * <p>
   * node v is considered freed from node w if the euclidean distance
   * between v and w is... <br>
   * bigger then the shortest path distance of v and w---multiplied by the factor ---^2
   * <br>
   * OR <br>
   * smaller then the shortest path distance of v and w---divided by the factor ---^2
   * <br>
   */
  private double COMPARE_FACTOR = 2.0;

  /**
   * Step size for freed nodes. After every iteration the alpha for every freed node is increased by
   * this value.
   */
  private double ADDED_ALPHA = 0.05;

  /**
   * Initial alpha for all nodes at the beginning.
   */
  private double m_initialAlpha = 0.0;

  /**
   * Anchor position for every node. The anchor position is the actual position of the
   * node before moving it.
   */
  private List<P2D> m_anchorClones;

  /**
   * Ratio that decides how stress to selected nodes and their neighborhood is weighted vs. the rest
   * of the graph.
   */
  private double m_selectedWeightRatio = .75;

  /**
   * Variable for the thread of StressMode.
   */
  private volatile boolean b_runThread;

  /**
   * Thread that moves the nodes.
   */
  private Thread m_stressThread;

  // Stresstesting
  private final boolean b_pauseStressMin = true;
  private boolean b_stressMinIsPaused = false;
  private final double m_pauseStressMinCriteria = 0.00001;
  // How often the view should be refreshed according to our last update.
  private long m_lastUpdateView;
  private final long m_updateViewDelay = 50;

  private Object mon;

  /**
   * Relax criteria.
   */
  public enum MOVE_CRITERIA {
    ALL("all"), KTHNEIGHBOR("k-th neighborhood"), DISTANCE("distance");

    private String readableName;

    MOVE_CRITERIA(String readableName) {
      this.readableName = readableName;
    }

    @Override
    public String toString() {
      return readableName;
    }
  }

  /**
   * Checking of distances...
   */
  public enum CheckDistanceOf {
    neighborhood, bfs_all, bfs_threshold
  };

  /**
   * Checking of distances from..
   */
  public enum CheckDistanceCompareTo {
    neighor, freed, selected
  };


  protected MOVE_CRITERIA e_moveMode = MOVE_CRITERIA.KTHNEIGHBOR;

  /** Config for the distance criteria relaxing. */
  private boolean b_updateAnchorPos = true;
  private boolean b_euclDist = true;
  private CheckDistanceOf e_checkDistanceOf = CheckDistanceOf.neighborhood;
  private CheckDistanceCompareTo e_checkDistanceCompareTo = CheckDistanceCompareTo.neighor;
  private boolean b_linearStab = true;
  private boolean b_checkLowerThresh = true;

  public StressModeHandler(Mediator mediator, StressMode mode) {
    this.m_core = new StressCore();
    this.m_stressInfo = new StressModeInfo(mediator, mode);
  }

  public void setView(final Graph2DView view) {
    this.view = view;
  }

  public void set_edgeLength(double d) {
    m_edgeLength = d;
  }

  public double get_edgeLength() {
    return m_edgeLength;
  }

  public void set_moveMode(MOVE_CRITERIA mode) {
    e_moveMode = mode;
  }

  public MOVE_CRITERIA get_moveMode() {
    return e_moveMode;
  }

  public void set_layerDepth(int i) {
    m_layerDepth = i;
  }

  public int get_layerDepth() {
    return m_layerDepth;
  }

  public double get_compareFactor() {
    return COMPARE_FACTOR;
  }

  public void set_compareFactor(double d) {
    COMPARE_FACTOR = d;
  }

  public double get_addedAlpha() {
    return ADDED_ALPHA;
  }

  public void set_addedAlpha(double d) {
    ADDED_ALPHA = d;
  }

  public double get_initialAlpha() {
    return m_initialAlpha;
  }

  public void set_initialAlpha(double d) {
    m_initialAlpha = d;
  }

  public boolean get_updateAnchor() {
    return b_updateAnchorPos;
  }

  public void set_updateAnchor(boolean b) {
    b_updateAnchorPos = b;
  }

  public boolean get_euclDist() {
    return b_euclDist;
  }

  public void set_euclDist(boolean b) {
    b_euclDist = b;
  }

  public CheckDistanceOf get_checkDistanceOf() {
    return e_checkDistanceOf;
  }

  public void set_checkDistanceOf(CheckDistanceOf e) {
    e_checkDistanceOf = e;
  }

  public CheckDistanceCompareTo get_checkDistanceCompareTo() {
    return e_checkDistanceCompareTo;
  }

  public void set_checkDistanceCompareTo(CheckDistanceCompareTo e) {
    e_checkDistanceCompareTo = e;
  }

  public double get_selectedWeightRatio() {
    return m_selectedWeightRatio;
  }

  public void set_selectedWeightRatio(double d) {
    m_selectedWeightRatio = d;
  }

  public boolean get_checkLowerThresh() {
    return b_checkLowerThresh;
  }

  public void set_checkLowerThresh(boolean b) {
    b_checkLowerThresh = b;
  }

  public boolean get_linearStab() {
    return b_linearStab;
  }

  public void set_linearStab(boolean b) {
    b_linearStab = b;
  }

  public Graph2D get_graph() {
    if (m_stressInfo != null) {
      return m_stressInfo.getGraph();
    } else {
      return null;
    }
  }

  void startMode() {
    m_stressInfo.init(view.getGraph2D());
    // Iteration counts start at zero for every node when the mode starts.
    m_nodeIterations = new int[m_stressInfo.getGraph().nodeCount()];
    view.updateView();
  }

  void stopMode() {
    m_stressTerms = null;
    m_anchorClones = null;
    m_freedNodes = null;
    m_core.clear();
    view.updateView();
  }

  void startDrag() {
    // The previous daemon must have ended before the shared state is set up again.
    if (m_stressThread != null) {
      m_stressThread.interrupt();
      try {
        m_stressThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    Graph2D graph = m_stressInfo.getGraph();
    double[][] shortestDist = m_stressInfo.getShortestDist();
    double[][] ds = TermManager.createLocalizedWeights(shortestDist, 2.0);

    m_stressTerms = new ArrayList<StressTerm>(graph.nodeCount());

    Node nodes2[] = graph.getNodeArray();

    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      int i = nc.node().index();
      StressTerm term = new StressTerm(i);

      // Stress towards selected nodes gets the ratio and stress towards all other nodes gets 1 -
      // ratio; with 0.75 that is 0.75 against 0.25.
      TermBlock quality = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, m_selectedWeightRatio,
          graph.selectedNodes().size());
      TermBlock quality2 =
          new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1 - m_selectedWeightRatio,
              graph.nodeCount() - graph.selectedNodes().size());

      for (int j = 0; j < graph.nodeCount(); j++) {
        if (i != j) {
          if (graph.isSelected(nodes2[j]))
            quality.addTerm(new Term(j, shortestDist[j][i] * m_edgeLength, ds[j][i]));
          else
            quality2.addTerm(new Term(j, shortestDist[j][i] * m_edgeLength, ds[j][i]));
        }
      }

      term.addBlock(quality);
      term.addBlock(quality2);
      m_stressTerms.add(term);

      nc.next();
    }

    // Only k-th neighborhood. Extends the core with TermBlocks.
    if (e_moveMode == MOVE_CRITERIA.KTHNEIGHBOR)
      setupCore(m_layerDepth);
    // Every distance criteria node are checked. Extends the core with TermBlocks.
    else if (e_moveMode == MOVE_CRITERIA.DISTANCE)
      setupCore();
    // Every node iterates until stress minimum is reached.
    else if (e_moveMode == MOVE_CRITERIA.ALL)
      setupCore();

    // Snapshot of the layout at drag start, used by checkDistance when b_euclDist is set.
    m_stressInfo.updateOriginalEuclDist();

    final Runnable daemon = new Runnable() {
      @Override
      public void run() {
        m_lastUpdateView = System.currentTimeMillis();
        // Thread.interrupted clears the flag, so it is read once per loop pass.
        boolean b_isInterrupted = Thread.interrupted();

        // Runs until stopDrag clears b_runThread or the thread is interrupted.
        while (!b_isInterrupted && b_runThread) {
          iterate(1);
          b_isInterrupted = Thread.interrupted();
        }

        // If thread isn't interrupted, force last iteration and refresh.
        if (!b_isInterrupted) {
          // After a normal stop, 7 more iterations settle the layout before the last refresh.
          iterate(7);
        }

        // The final refresh is posted to the Swing thread.
        SwingUtilities.invokeLater(view::updateView);
      }
    };

    // A new monitor per drag, shared by the pause in iterate and by continueStressMin.
    mon = new Object();
    b_runThread = true;
    m_stressThread = new Thread(daemon, "Stress mode daemon");
    // A daemon thread does not keep the JVM alive.
    m_stressThread.setDaemon(true);
    m_stressThread.start();
  }

  void stopDrag() {
    b_runThread = false;
  }

  /**
   * Sets up the stress core for the distance and the all criteria. For the distance criteria, every
   * node gets an anchored TermBlock at its initial position and an initial stability; for the all
   * criteria, every unselected node is marked as moving.
   */
  private void setupCore() {
    Graph2D graph = m_stressInfo.getGraph();
    int nodeCount = graph.nodeCount();
    List<P2D> positions = Helper4Layouts.getP2DLayout(graph);
    m_nodeIterations = new int[nodeCount];

    if (e_moveMode == MOVE_CRITERIA.DISTANCE) {
      m_distStabilities = new double[nodeCount];

      m_anchorClones = new ArrayList<P2D>();
      m_freedNodes = new ArrayList<Node>();
      m_newlyFreedNodes = new ArrayList<Node>();

      m_freed = new boolean[graph.nodeCount()];

      // Set all moving nodes as freed.
      NodeCursor nc = graph.selectedNodes();
      while (nc.ok()) {
        m_freedNodes.add(nc.node());
        // Selected nodes start as freed and are the roots of the BFS in checkDistance.
        m_freed[nc.node().index()] = true;

        nc.next();
      }

      int counter = 0;
      NodeCursor nodeCursor = graph.nodes();
      // For each node, setup a clone of the initial position, an anchored TermBlock and set the
      // initial stability (aka explicit Alpha) of it.
      while (nodeCursor.ok()) {
        Node node = nodeCursor.node();
        int index = node.index();

        // Init the clone.
        positions.add(positions.get(index).clone());
        // m_anchorClones is filled in cursor order, and setupCore and iterate access it by
        // counter, not by node index.
        m_anchorClones.add(positions.get(index).clone());
        // Init the anchored TermBlock.
        TermBlock anchor =
            new TermBlock(TermBlock.BLOCK_TYPE.ANCHORED, 1.0, new Term(positions.size() - 1,
                0.0, 1.0));
        m_stressTerms.get(counter).addBlock(anchor);

        // Init the stability.
        if (graph.isSelected(node)) {
          // Selected nodes get stability 1, so their anchor weight is 0.
          m_distStabilities[index] = 1.0;
        } else {
          m_distStabilities[index] = m_initialAlpha;
        }

        counter++;
        nodeCursor.next();
      }
    } else if (e_moveMode == MOVE_CRITERIA.ALL) {
      NodeCursor nodeCursor = graph.nodes();
      while (nodeCursor.ok()) {
        Node node = nodeCursor.node();
        int index = node.index();

        if (graph.isSelected(node)) {
          m_nodeIterations[index] = 0;
        } else {
          // In the all criteria every unselected node moves from the first iteration on.
          m_nodeIterations[index] = 1;
        }

        nodeCursor.next();
      }

      // Remove all anchored TermBlocks..
      for (StressTerm term : m_stressTerms) {
        term.removeAllBlocksOfType(TermBlock.BLOCK_TYPE.ANCHORED);
      }
    }

    m_currStressTerms = new ArrayList<StressTerm>();
  }

  /**
   * Marks the nodes of the neighborhood layers 1 to maxLayerDepth - 1 around the selected nodes as
   * moving and removes all anchored TermBlocks.
   * 
   * @param maxLayerDepth number of neighborhood layers, including the layer of the selected nodes.
   */
  private void setupCore(int maxLayerDepth) {
    Graph2D graph = m_stressInfo.getGraph();
    m_nodeIterations = new int[graph.nodeCount()];

    // compute neighborhood layer
    NodeList[] neighborhoodLayers =
        Bfs.getLayers(graph, new NodeList(graph.selectedNodes()));
    // mark the nodes of layers 1 to maxLayerDepth - 1 as moving
    for (int i = 1; i < maxLayerDepth && i < neighborhoodLayers.length; i++) {
      NodeCursor nc = neighborhoodLayers[i].nodes();
      while (nc.ok()) {
        int index = nc.node().index();
        m_nodeIterations[index] = 1;
        nc.next();
      }
    }

    // Remove all anchored TermBlocks..
    for (StressTerm term : m_stressTerms) {
      term.removeAllBlocksOfType(TermBlock.BLOCK_TYPE.ANCHORED);
    }

    m_currStressTerms = new ArrayList<StressTerm>();
  }

  protected void continueStressMin() {
    // The notify is sent only after the daemon has marked itself paused.
    if (b_stressMinIsPaused) {
      synchronized (mon) {
        mon.notify();
      }
    }
  }

  /**
   * A higher count raises a freed node's stability in the distance criteria.
   */
  protected void incrementIterationCount() {
    synchronized (m_nodeIterations) {
      for (Node node : m_freedNodes) {
        m_nodeIterations[node.index()]++;
      }
    }
  }

  /**
   * Runs k stress iterations on the current layout.
   * 
   * @param k number of iterations
   */
  private void iterate(int k) {
    iterate(k, Helper4Layouts.getP2DLayout(m_stressInfo.getGraph()));
  }

  private void iterate(int k, final List<P2D> lastPositions) {
    final Graph2D graph = m_stressInfo.getGraph();

    // For the distance criteria, free further nodes and append the anchor positions.
    if (e_moveMode == MOVE_CRITERIA.DISTANCE) {
      // Only the nodes freed in this round are collected here.
      m_newlyFreedNodes.clear();

      // Check for each non freed if its distance is to long or to short.
      checkDistance();

      // Newly freed nodes are appended only after the BFS, because checkDistance iterates
      // m_freedNodes and must not see the list change meanwhile.
      synchronized (m_nodeIterations) {
        for (Node node : m_newlyFreedNodes) {
          m_freedNodes.add(node);
        }
      }

      // Anchor positions are appended after the N node positions, in cursor order. This matches
      // the index positions.size() - 1 given to each anchored term in setupCore, so node k's
      // anchor sits at index N + k.
      lastPositions.addAll(m_anchorClones);
      m_core.setPositions(lastPositions);
    } else {
      m_core.setPositions(lastPositions);
    }

    m_currStressTerms.clear();

    synchronized (m_nodeIterations) {
      NodeCursor nc = graph.nodes();
      while (nc.ok()) {
        int index = nc.node().index();

        // Selected nodes are never added to the current terms, so they stay where the user drags
        // them; every other node moves once its count is at least 1.
        if (m_nodeIterations[index] >= 1 && !graph.isSelected(nc.node())) {
          m_currStressTerms.add(m_stressTerms.get(index));

          if (e_moveMode == MOVE_CRITERIA.DISTANCE) {
            // Linear growth: initial alpha 0 plus 4 iterations * 0.05 gives 0.2, and 1 is reached
            // after 20 iterations. The other branch gives 1 - 1/n, so n = 1 yields 0 and n = 4
            // yields 0.75.
            if (b_linearStab)
              m_distStabilities[index] =
                  (m_initialAlpha + m_nodeIterations[index] * ADDED_ALPHA);

            else
              m_distStabilities[index] =
                  (m_initialAlpha + (1 - (1.0 / m_nodeIterations[index])));

            // Stability is capped at 1, where the anchor weight becomes 0.
            if (m_distStabilities[index] > 1) {
              m_distStabilities[index] = 1;
            }
          }
        }
        nc.next();
      }
    }

    this.m_core.setStressTerms(m_currStressTerms);

    runAlgorithm(k);

    final List<P2D> positions = m_core.getPositions();

    boolean pauseStressMin = false;

    // Movement is the summed squared displacement over the N graph nodes only; anchor entries past
    // N are ignored. Below 1e-5 the thread pauses.
    if (b_pauseStressMin) {
      double stressMinDist = 0.0;
      List<P2D> oldPos = Helper4Layouts.getP2DLayout(m_stressInfo.getGraph());

      for (int i = 0; i < oldPos.size(); i++) {
        stressMinDist +=
            sqrDistance(oldPos.get(i).convert2YPoint(), positions.get(i).convert2YPoint());
      }

      if (stressMinDist < m_pauseStressMinCriteria)
        pauseStressMin = true;
    }

    // Node centers are written on the Swing thread from the captured positions; selected nodes
    // keep their dragged position.
    SwingUtilities.invokeLater(() -> {
      NodeCursor nc2 = graph.nodes();
      while (nc2.ok()) {
        if (!graph.isSelected(nc2.node())) {
          graph.setCenter(nc2.node(), positions.get(nc2.node().index()).convert2YPoint());
        }
        nc2.next();
      }
    });

    // Anchors follow the last computed positions, so anchored nodes are held near where they are
    // now rather than where the drag began. Anchors of selected nodes are left as they are.
    if (e_moveMode == MOVE_CRITERIA.DISTANCE && b_updateAnchorPos) {
      int counter = 0;
      NodeCursor nc3 = graph.nodes();
      while (nc3.ok()) {
        if (!graph.isSelected(nc3.node())) {
          m_anchorClones.get(counter).setXY(positions.get(nc3.node().index()));
        }
        counter++;
        nc3.next();
      }
    }

    long now = System.currentTimeMillis();
    // Repaints from this thread happen at most once every 50 ms.
    if (now - m_lastUpdateView > m_updateViewDelay) {
      view.updateView();
      m_lastUpdateView = now;
    }

    // Stresstesting
    if (pauseStressMin) {
      // Waits until continueStressMin notifies. On interrupt the flag is set again so the daemon
      // loop's Thread.interrupted check ends the loop.
      try {
        synchronized (mon) {
          b_stressMinIsPaused = true;
          view.updateView();
          mon.wait();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private void runAlgorithm(int k) {
    List<StressTerm> terms = m_core.getStressTerms();
    final Graph2D graph = m_stressInfo.getGraph();
    Node[] nodes2 = graph.getNodeArray();

    if (e_moveMode == MOVE_CRITERIA.DISTANCE) {
      for (StressTerm term : terms) {
        for (TermBlock tb : term.getBlocks()) {
          if (tb.getBlockType() == TermBlock.BLOCK_TYPE.ANCHORED) {
            // The anchor is weighted by 1 - stability, and the quality blocks share the stability
            // by the selection ratio. Example: stability 0.25 and ratio 0.75 give anchor 0.75,
            // selected block 0.1875 and the other block 0.0625.
            tb.updateStability(1 - m_distStabilities[term.getRefIndex()]);
          } else {
            // Whether a block belongs to the selected nodes is decided by the node of its first
            // term.
            if (graph.isSelected(nodes2[tb.getTerms().get(0).getIndex()])) {
              tb.updateStability(m_selectedWeightRatio * m_distStabilities[term.getRefIndex()]);
            } else {
              tb.updateStability((1 - m_selectedWeightRatio) * m_distStabilities[term.getRefIndex()]);
            }
          }
        }
      }
    }

    for (int i = 0; i < k; i++) {
      m_core.nextIteration();
    }
  }

  /**
   * Checks if a node's distance is too big or small.
   */
  private void checkDistance() {
    Graph2D graph = m_stressInfo.getGraph();
    ArrayList<Node> bfs = new ArrayList<Node>();
    boolean[] bfsMarked = new boolean[graph.nodeCount()];

    double[][] origDists;
    if (b_euclDist) {
      origDists = m_stressInfo.getOriginalEuclDist();
    } else {
      origDists = m_stressInfo.getShortestDist();
    }

    // A BFS starting in the freed nodes.
    for (Node node : m_freedNodes) {
      bfsMarked[node.index()] = true;
      bfs.add(node);
    }

    while (!bfs.isEmpty()) {
      // remove(0) makes the list a FIFO queue, so nodes are visited in BFS order.
      Node currentNode = bfs.remove(0);
      int index1 = currentNode.index();
      NodeCursor nc = currentNode.neighbors();

      while (nc.ok()) {
        Node node2 = nc.node();
        int index2 = node2.index();

        // Only nodes that are not yet freed are tested or enqueued; a freed node is never checked
        // again.
        if (!m_freed[index2]) {
          if (e_checkDistanceCompareTo == CheckDistanceCompareTo.neighor) {
            // Both thresholds are squared so they can be compared with the squared distance
            // without a square root. Example: original distance 100 and factor 2 give 40000 and
            // 2500, so the neighbor is freed beyond 200 or below 50.
            double bigDist =
                (origDists[index1][index2] * origDists[index1][index2]) * COMPARE_FACTOR
                    * COMPARE_FACTOR;
            double realBigDist =
                (origDists[index1][index2] * origDists[index1][index2])
                    / (COMPARE_FACTOR * COMPARE_FACTOR);

            double euclDist =
                sqrDistance(graph.getCenter(currentNode), graph.getCenter(node2));

            if (euclDist > bigDist) {
              m_freed[index2] = true;
              m_newlyFreedNodes.add(node2);
            } else if (euclDist < realBigDist) {
              if (b_checkLowerThresh) {
                m_freed[index2] = true;
                m_newlyFreedNodes.add(node2);
              }
            }
          } else if (e_checkDistanceCompareTo == CheckDistanceCompareTo.freed) {
            for (Node freedNode : m_freedNodes) {
              int freedIndex2 = freedNode.index();

              double bigDist =
                  (origDists[freedIndex2][index2] * origDists[freedIndex2][index2])
                      * COMPARE_FACTOR * COMPARE_FACTOR;
              double realBigDist =
                  (origDists[freedIndex2][index2] * origDists[freedIndex2][index2])
                      / (COMPARE_FACTOR * COMPARE_FACTOR);

              double euclDist =
                  sqrDistance(graph.getCenter(freedNode), graph.getCenter(node2));

              if (euclDist > bigDist) {
                m_freed[index2] = true;
                m_newlyFreedNodes.add(node2);
                // One violated pair is enough to free the node, so the remaining comparisons are
                // skipped.
                break;
              } else if (euclDist < realBigDist) {
                if (b_checkLowerThresh) {
                  m_freed[index2] = true;
                  m_newlyFreedNodes.add(node2);
                  break;
                }
              }
            }
          }

          else if (e_checkDistanceCompareTo == CheckDistanceCompareTo.selected) {

            NodeCursor nc2 = graph.selectedNodes();

            while (nc2.ok()) {
              Node freedNode = nc2.node();
              int freedIndex2 = freedNode.index();

              double bigDist =
                  (origDists[freedIndex2][index2] * origDists[freedIndex2][index2])
                      * COMPARE_FACTOR * COMPARE_FACTOR;
              double realBigDist =
                  (origDists[freedIndex2][index2] * origDists[freedIndex2][index2])
                      / (COMPARE_FACTOR * COMPARE_FACTOR);

              double euclDist =
                  sqrDistance(graph.getCenter(freedNode), graph.getCenter(node2));

              if (euclDist > bigDist) {
                m_freed[index2] = true;
                m_newlyFreedNodes.add(node2);
                break;
              } else if (euclDist < realBigDist) {
                if (b_checkLowerThresh) {
                  m_freed[index2] = true;
                  m_newlyFreedNodes.add(node2);
                  break;
                }
              }
              nc2.next();
            }
          }


          // With neighborhood, only direct neighbors of freed nodes are tested. bfs_all walks on
          // through every reachable node once. bfs_threshold continues only from nodes that were
          // just freed.
          if (e_checkDistanceOf == CheckDistanceOf.bfs_all) {
            if (!bfsMarked[index2]) {
              bfs.add(node2);
              bfsMarked[index2] = true;
            }
          } else if (e_checkDistanceOf == CheckDistanceOf.bfs_threshold) {
            if (m_freed[index2]) {
              bfs.add(node2);
            }
          }
        }

        nc.next();
      }
    }
  }

  /**
   * Returns the squared euclidean distance between two points.
   * 
   * @param p1 first point
   * @param p2 second point
   * @return the squared euclidean distance
   */
  protected double sqrDistance(Point p1, Point p2) {
    // Squared distance, with no square root; callers compare it with squared thresholds.
    double tx = p1.getX() - p2.getX();
    double ty = p1.getY() - p2.getY();
    return (tx * tx + ty * ty);
  }
}
