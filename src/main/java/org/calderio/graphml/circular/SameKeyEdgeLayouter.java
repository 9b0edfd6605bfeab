package org.calderio.graphml.circular;

import java.util.HashMap;

import org.calderio.graphml.h.c;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.X;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.LayoutStage;

/**
 * Links nodes that share a non-null SAME_KEY_DPKEY value with temporary edges while the inner
 * layouter runs, then removes those edges again.
 */
class SameKeyEdgeLayouter extends AbstractStage
{
  LayoutStage innerLayouter;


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

  public boolean canLayout(Q graph)
  {
    return true;
  }

  public void doLayout(Q graph)
  {
    boolean interrupted = CircularLayouter.stopFlag;
    final g edgeMap = graph.createEdgeMap();
    f sameKeyEdges = new f();
    c keys = graph.getDataProvider(CircularUtil.SAME_KEY_DPKEY);

    if(keys != null) {
      HashMap keyMap = new HashMap();
      for(q nc = graph.nodes(); nc.ok(); ) {
        p node = nc.node();
        Object key = keys.get(node);
        if(key != null) {
          if (keyMap.containsKey(key)) {
            p other = (p) keyMap.get(key);
            // Each later node with a key is joined to the first node seen with that key. No edge
            // is added if an edge from this node to that one already exists.
            if( node.getEdgeTo(other) == null) {
              d edge = graph.createEdge(node, other);
              // Marks the edge as temporary, so the hiding stage can tell it apart from real
              // edges.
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

    final X coreLayouter = innerLayouter.getCoreLayouter();
    // Wraps the original core layouter. If hideDuplicates is set, the temporary edges are hidden
    // only while the core layout runs and are unhidden afterwards; stages outside the core still
    // see them.
    AbstractStage hider = new AbstractStage() {
      public boolean canLayout(Q graph) {
        return true;
      }

      public void doLayout(Q graph) {
        boolean interrupted = CircularLayouter.stopFlag;
        boolean hiding = false;

        f hiddenEdges = new f();
        hideAndLayout: {
          if(SameKeyEdgeLayouter.shouldHide(SameKeyEdgeLayouter.this)) {
            for(e ec = graph.edges(); ec.ok(); ) {
              d edge = ec.edge();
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
          for(e ec = hiddenEdges.edges(); ec.ok(); ) {
            graph.unhide(ec.edge());
            ec.next();
            if(interrupted) return;
          }
      }
    };
    // The core layouter is swapped in here and restored at the end, so innerLayouter is left as it
    // was.
    innerLayouter.setCoreLayouter(hider);
    innerLayouter.doLayout(graph);

    // Temporary edges are removed only after the whole inner layout has finished.
    for(e ec = sameKeyEdges.edges(); ec.ok(); ) {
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
