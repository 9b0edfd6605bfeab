package org.calderio.graphml.label;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.N.DataMapAdapter;

/**
 * A LayoutStage that transforms each bend of the input graph into a dummy
 * node. All core layout stages to be executed within the execution of this stage
 * will then utilize those bends.
 */
public class BendConverter implements LayoutStage {
  /** Edge DataProvider key selecting the edges whose bends are converted. */
  public static final Object SCOPE_KEY = "y.layout.BendConverter#SCOPE_DPKEY";

  private Layouter coreLayouter;
  private DataProvider savedAnchorProvider;
  private DataProvider savedSourceProvider;
  private DataProvider savedTargetProvider;
  private DataProvider savedAuxProvider;
  private DataProvider savedEdgeProvider;
  private Map edgeBends;
  private double nodeSize;
  private Map edgeMap;
  private boolean dataEnabled;
  private boolean groupEnabled;
  private boolean nodeEnabled;
  Object defaultScope;

  /**
   * Initializes a new instance of this bend converter.
   */
  public BendConverter() {
    // A bend becomes a 1 x 1 dummy node by default.
    this(1);
  }

  /**
   * Initializes this bend converter.
   *
   * @param nodeSize the size of the created dummy nodes.
   */
  public BendConverter(double nodeSize) {
    // Zero is accepted, giving point-sized dummy nodes; only negative sizes are rejected.
    if (nodeSize < 0) {
      throw new IllegalArgumentException("Size must be non-negative");
    }
    this.nodeSize = nodeSize;
    this.dataEnabled = true;
    this.groupEnabled = true;
    this.nodeEnabled = true;

    // Dummy edges inherit the original edge's value under this key, so the inner layouter sees the
    // same edge scope.
    this.defaultScope = Layouter.EDGE_SCOPE_KEY;
  }

  /**
   * Determines whether this bend converter is able to layout
   * the given graph.
   *
   * @param graph the graph whose mode to check.
   * @return <code>true</code> if this bend converter is able to layout the
   * given graph; <code>false</code>, otherwise.
   */
  public boolean canLayout(LayoutGraph graph) {
    // With no core layouter this reports true, and doLayout then leaves the graph unchanged.
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /**
   * Performs the layout of the specified graph.
   *
   * @param graph
   *          the graph to layout.
   */
  public void doLayout(LayoutGraph graph) {
    // Insert and restore must run as a pair: restoreBends reads the maps and saved providers that
    // insertBendNodes fills.
    if (coreLayouter != null) {
      insertBendNodes(graph);
      coreLayouter.doLayout(graph);
      restoreBends(graph);
    }
  }

  /**
   * Replaces each bend with a dummy node.
   *
   * @param graph The graph to modify accordingly.
   */
  protected void insertBendNodes(LayoutGraph graph) {
    edgeBends = new HashMap();
    edgeMap = new HashMap();
    // Without a scope provider, every edge with bends is converted.
    DataProvider scp = graph.getDataProvider(SCOPE_KEY);

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      if (scp == null || scp.getBool(e)) {
        EdgeLayout el = graph.getEdgeLayout(e);

        // Edges without bends get no entry in edgeBends, so restoreBends never touches them.
        if (!(el.pointCount() > 0)) {
          continue;
        }

        NodeList lastNode;

        // The chain keeps the dummy nodes in bend order. restoreBends depends on this: the first
        // node's in-edge is the first segment, and the last node's out-edge is the final one.
        edgeBends.put(e, lastNode = new NodeList());

        Node sn = e.source();

        for (int j = 0; j < el.pointCount(); j++) {
          Point p = el.getPoint(j);
          // An edge with k bends becomes k dummy nodes and k + 1 dummy edges, e.g. source -> n1 ->
          // n2 -> target for two bends.
          Node n = graph.createNode();
          Edge ne;
          NodeLayout nl = graph.getNodeLayout(n);

          lastNode.add(n);
          nl.setSize(nodeSize, nodeSize);
          // The location is the top-left corner, so the node is centred on the bend: size 1 at
          // bend (10, 20) gives location (9.5, 19.5).
          nl.setLocation(p.x - nodeSize * 0.5, p.y - nodeSize * 0.5);
          ne = graph.createEdge(sn, n);

          // Every dummy edge maps back to its original edge; the wrapping providers below and the
          // scope lookup use this map.
          edgeMap.put(ne, e);
          sn = n;
        }

        Edge ne = graph.createEdge(sn, e.target());

        edgeMap.put(ne, e);
        // The original port offsets move to the outer dummy segments: the target point goes on the
        // last edge, the source point on the first.
        graph.getEdgeLayout(ne).setTargetPoint(el.getTargetPoint());

        graph.getEdgeLayout(lastNode.firstNode().firstInEdge())
             .setSourcePoint(el.getSourcePoint());

        // The callback sees the chain while the original edge is still visible.
        onBendsCreated(graph, e, lastNode);
        // Hiding rather than removing keeps the original edge out of the core layout while letting
        // restoreBends unhide and reuse it.
        graph.hide(e);
      }
    }

    // Each wrapper is installed only if a provider already exists and the matching flag is set.
    // Non-dummy edges keep their own value. A dummy edge gets the original edge's value only at an
    // end that is not a bend node; otherwise it gets null.
    savedAnchorProvider = graph.getDataProvider(LayoutDataKeys.SOURCE_GROUP_KEY);

    if (savedAnchorProvider != null && isGroupEnabled()) {
      graph.addDataProvider(LayoutDataKeys.SOURCE_GROUP_KEY,
          new DataMapAdapter() {
            public Object get(Object key) {
              Object o = edgeMap.get(key);

              if (o == null) {
                return savedAnchorProvider.get(key);
              } else {
                Edge e = (Edge) key;

                if (sourceAllowsBend(e, edgeMap)) {
                  return savedAnchorProvider.get(o);
                } else {
                  return null;
                }
              }
            }
          });
    }

    savedSourceProvider = graph.getDataProvider(LayoutDataKeys.TARGET_GROUP_KEY);

    if (savedSourceProvider != null && isGroupEnabled()) {
      graph.addDataProvider(LayoutDataKeys.TARGET_GROUP_KEY,
          new DataMapAdapter() {
            public Object get(Object key) {
              Object o = edgeMap.get(key);

              if (o == null) {
                return savedSourceProvider.get(key);
              } else {
                Edge e = (Edge) key;

                if (targetAllowsBend(e, edgeMap)) {
                  return savedSourceProvider.get(o);
                } else {
                  return null;
                }
              }
            }
          });
    }

    savedAuxProvider = graph.getDataProvider(LayoutDataKeys.SOURCE_NODE_KEY);

    if (savedAuxProvider != null && isNodeEnabled()) {
      graph.addDataProvider(LayoutDataKeys.SOURCE_NODE_KEY,
          new DataMapAdapter() {
            public Object get(Object key) {
              Object o = edgeMap.get(key);

              if (o == null) {
                return savedAuxProvider.get(key);
              } else {
                Edge e = (Edge) key;

                if (sourceAllowsBend(e, edgeMap)) {
                  return savedAuxProvider.get(o);
                } else {
                  return null;
                }
              }
            }
          });
    }

    savedTargetProvider = graph.getDataProvider(LayoutDataKeys.TARGET_NODE_KEY);

    if (savedTargetProvider != null && isNodeEnabled()) {
      graph.addDataProvider(LayoutDataKeys.TARGET_NODE_KEY,
          new DataMapAdapter() {
            public Object get(Object key) {
              Object o = edgeMap.get(key);

              if (o == null) {
                return savedTargetProvider.get(key);
              } else {
                Edge e = (Edge) key;

                if (targetAllowsBend(e, edgeMap)) {
                  return savedTargetProvider.get(o);
                } else {
                  return null;
                }
              }
            }
          });
    }

    // Dummy edges report the original edge's scope flag, so a scoped original keeps its whole
    // chain in scope.
    savedEdgeProvider = graph.getDataProvider(getDefaultScope());

    if (savedEdgeProvider != null && isDataEnabled()) {
      graph.addDataProvider(getDefaultScope(),
          new DataMapAdapter() {
            public boolean getBool(Object key) {
              Object o = edgeMap.get(key);

              return (o != null) ? savedEdgeProvider.getBool(o)
                                 : savedEdgeProvider.getBool(key);
            }
          });
    }
  }

  /**
   * Restores the real bends.
   *
   * @param graph The graph to modify accordingly.
   */
  protected void restoreBends(LayoutGraph graph) {
    for (Iterator i = edgeBends.entrySet().iterator(); i.hasNext();) {
      Map.Entry ee = (Map.Entry) i.next();
      Edge e = (Edge) ee.getKey();

      // The original edge is unhidden before its layout is rewritten.
      graph.unhide(e);

      EdgeLayout el = graph.getEdgeLayout(ee.getKey());
      NodeList path = (NodeList) ee.getValue();
      ItemList pl = new ItemList();
      Node sn = path.firstNode();
      Node tn = path.lastNode();
      Edge se = sn.firstInEdge();
      // Port points are read before the loop removes the dummy nodes, because removing a node also
      // removes its edges.
      Point tp = graph.getEdgeLayout(tn.firstOutEdge()).getTargetPoint();
      Point sp = graph.getEdgeLayout(sn.firstInEdge()).getSourcePoint();

      // The result runs: points of the first segment, then each dummy node's centre followed by
      // the points of its out-edge. Bends the core layouter added to dummy edges are kept this
      // way.
      pl.splice(graph.getPointList(se));

      for (NodeCursor c = path.nodes(); c.ok(); c.next()) {
        Node n = c.node();
        NodeLayout nl = graph.getNodeLayout(n);

        pl.add(new Point(nl.getX() + 0.5 * nl.getWidth(),
                nl.getY() + 0.5 * nl.getHeight()));
        pl.splice(graph.getPointList(n.firstOutEdge()));
        graph.removeNode(n);
      }

      el.setSourcePoint(sp);
      el.setTargetPoint(tp);
      graph.setPoints(e, pl);
    }

    Object key = getDefaultScope();

    // Removing unconditionally and re-adding the saved provider restores the earlier registration
    // whether or not a wrapper was installed.
    graph.removeDataProvider(key);

    if (savedEdgeProvider != null) {
      graph.addDataProvider(key, savedEdgeProvider);
    }

    this.savedEdgeProvider = null;

    graph.removeDataProvider(LayoutDataKeys.SOURCE_GROUP_KEY);

    if (savedAnchorProvider != null) {
      graph.addDataProvider(LayoutDataKeys.SOURCE_GROUP_KEY, savedAnchorProvider);
    }

    savedAnchorProvider = null;

    graph.removeDataProvider(LayoutDataKeys.TARGET_GROUP_KEY);

    if (savedSourceProvider != null) {
      graph.addDataProvider(LayoutDataKeys.TARGET_GROUP_KEY, savedSourceProvider);
    }

    savedSourceProvider = null;

    graph.removeDataProvider(LayoutDataKeys.SOURCE_NODE_KEY);

    if (savedAuxProvider != null) {
      graph.addDataProvider(LayoutDataKeys.SOURCE_NODE_KEY, savedAuxProvider);
    }

    savedAuxProvider = null;

    graph.removeDataProvider(LayoutDataKeys.TARGET_NODE_KEY);

    if (savedTargetProvider != null) {
      graph.addDataProvider(LayoutDataKeys.TARGET_NODE_KEY, savedTargetProvider);
    }

    savedTargetProvider = null;
    // Clearing the per-run state leaves nothing from this run for the next call.
    edgeMap = null;
    edgeBends = null;
  }

  // false if the source node is a created bend node
  private boolean sourceAllowsBend(Edge e, Map edgeMap) {
    // A source with exactly one incoming edge that is a dummy edge counts as a bend node.
    return (e.source().inDegree() != 1) ||
    (edgeMap.get(e.source().firstInEdge()) == null);
  }

  // false if the target node is a created bend node
  private boolean targetAllowsBend(Edge e, Map edgeMap) {
    return (e.target().outDegree() != 1) ||
    (edgeMap.get(e.target().firstOutEdge()) == null);
  }

  /**
   * Returns the inner core layouter if any.
   *
   * @return the inner core layouter.
   */
  public Layouter getCoreLayouter() {
    return coreLayouter;
  }

  /**
   * Sets a core layout algorithm that will run in between of the node creation
   * and removal phases of this stage.
   *
   * @param coreLayouter the inner core layouter.
   */
  public void setCoreLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /**
   * Determines whether the source and target node data of the original edges
   * is passed on to the dummy edges.
   */
  public boolean isNodeEnabled() {
    return nodeEnabled;
  }

  /**
   * Determines whether the source and target group data of the original edges
   * is passed on to the dummy edges.
   */
  public boolean isGroupEnabled() {
    return groupEnabled;
  }

  /**
   * Determines whether to set edge scope for subordinated layout stages.
   */
  public boolean isDataEnabled() {
    return dataEnabled;
  }

  /**
   * Callback method that will be called if bends have been replaced by dummy nodes.
   *
   * @param p the graph to layout
   * @param e The edge that provides the bends.
   * @param c The chain of nodes that represent the bends.
   */
  protected void onBendsCreated(LayoutGraph p, Edge e, NodeList c) {
  }

  /**
   * Retrieves the key that defines a scope for a subordinated layout stage.
   * By default, this is {@link CoreLayouter#EDGE_SCOPE_KEY}.
   */
  public Object getDefaultScope() {
    return defaultScope;
  }
}
