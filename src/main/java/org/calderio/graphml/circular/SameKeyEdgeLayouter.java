/*
 * Runs a wrapped layout stage on a graph temporarily extended with edges that join nodes sharing a
 * key from the SAME_KEY_DPKEY data provider, so the layout treats them as connected. Each later
 * node with a given key gets an edge to the first node seen with that key. The inner stage's core
 * layouter is swapped for a wrapper that can hide these added edges while the core runs, and the
 * original core is put back after the added edges are deleted.
 */
package org.calderio.graphml.circular;

import java.util.HashMap;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;

class SameKeyEdgeLayouter extends AbstractStage
{
  LayoutStage innerLayouter;


  /**
   * When true, the added edges are hidden only while the core layouter runs, so only the stages
   * wrapping the core see them.
   */
  private boolean hideDuplicates = false;

  void setHideDuplicates(boolean hideDuplicates) {
    this.hideDuplicates = hideDuplicates;
  }

  /**
   * Takes a LayoutStage as parameter, which is typically a AbstractStage.
   * Then this AbstractStage applies its inner layouter to the graph
   * after temporarily connecting nodes with the same data key by edges.
   * @param layouter the layouter that does the actual layout
   */
  public SameKeyEdgeLayouter(LayoutStage layouter)
  {
    super();
    innerLayouter = layouter;
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return true;
  }

  public void doLayout(LayoutGraph graph)
  {
    boolean interrupted = CircularLayouter.stopFlag;
    // Marks the added edges so the wrapper stage can tell them apart from edges already in the
    // graph.
    final EdgeMap edgeMap = graph.createEdgeMap();
    EdgeList sameKeyEdges = new EdgeList();
    DataProvider keys = graph.getDataProvider(CircularUtil.SAME_KEY_DPKEY);

    if(keys != null) {
      HashMap keyMap = new HashMap();
      for(NodeCursor nc = graph.nodes(); nc.ok(); ) {
        Node node = nc.node();
        Object key = keys.get(node);
        // Nodes without a key stay unconnected. For nodes A, B and C that all have key k, A is
        // stored, then B and C each get an edge to A, forming a star.
        if(key != null) {
          if (keyMap.containsKey(key)) {
            Node other = (Node) keyMap.get(key);
            // Skips pairs for which getEdgeTo already finds an edge, so no second edge is added.
            if( node.getEdgeTo(other) == null) {
              Edge edge = graph.createEdge(node, other);
              edgeMap.setBool(edge, true);
              sameKeyEdges.add(edge);
              if(interrupted) keyMap.put(key, node);
            }
          }
          else
            keyMap.put(key, node);
        }
        nc.next();
        if(interrupted) break;
      }
    }

    // Saved so the wrapper can call it and so it can be restored once the layout finishes.
    final Layouter coreLayouter = innerLayouter.getCoreLayouter();
    AbstractStage hider = new AbstractStage() {
      public boolean canLayout(LayoutGraph graph) {
        return true;
      }

      public void doLayout(LayoutGraph graph) {
        boolean interrupted = CircularLayouter.stopFlag;
        boolean hiding = false;

        EdgeList hiddenEdges = new EdgeList();
        hideAndLayout: {
          if(SameKeyEdgeLayouter.shouldHide(SameKeyEdgeLayouter.this)) {
            for(EdgeCursor ec = graph.edges(); ec.ok(); ) {
              Edge edge = ec.edge();
              hiding = edgeMap.getBool(edge);
              if(interrupted) break hideAndLayout;
              if(hiding) {
                hiddenEdges.add(edge);
                graph.hide(edge);
              }
              ec.next();
              if(interrupted) break;
            }
          }
          coreLayouter.doLayout(graph);
          hiding = SameKeyEdgeLayouter.shouldHide(SameKeyEdgeLayouter.this);
        }
        if(hiding)
          for(EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ) {
            graph.unhide(ec.edge());
            ec.next();
            if(interrupted) return;
          }
      }
    };
    // The inner stage now calls the wrapper in place of its own core.
    innerLayouter.setCoreLayouter(hider);
    innerLayouter.doLayout(graph);

    // Deleting the added edges leaves the caller's graph with only its original edges.
    for(EdgeCursor ec = sameKeyEdges.edges(); ec.ok(); ) {
      graph.removeEdge(ec.edge());
      ec.next();
      if(interrupted) return;
    }
    graph.disposeEdgeMap(edgeMap);
    innerLayouter.setCoreLayouter(coreLayouter);
  }

  static boolean shouldHide(SameKeyEdgeLayouter layouter) {
    return layouter.hideDuplicates;
  }
}
