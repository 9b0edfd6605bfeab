package de.caldenia.base;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

public class EdgeSelectorFactory {

  /**
   * Marks at most one edge between v and each neighbour in v's pass, so parallel edges are left
   * unselected.
   */
  public static class UndirectedSimpleSelector implements EdgeSelector {

    protected h graph;
    protected g selected;

    public UndirectedSimpleSelector(h graph) {
      this.graph = graph;
      selected = graph.createEdgeMap();
      s lastSelectedNode = graph.createNodeMap();
      for (q nc = graph.nodes(); nc.ok(); nc.next()) {
        p v = nc.node();
        for (e ec = v.k(); ec.ok(); ec.next()) {
          if (selected.getBool(ec.edge())) {
            lastSelectedNode.set(ec.edge().a(v), v);
          }
        }
        for (e ec = v.l(); ec.ok(); ec.next()) {
          p other = ec.edge().a(v);
          Object lsn = lastSelectedNode.get(other);
          // lastSelectedNode[other] == v means an edge between v and other is already selected.
          if (lsn == null || !v.equals(lsn)) {
            selected.setBool(ec.edge(), true);
            lastSelectedNode.set(other, v);
          }
        }
      }
    }

    @Override
    public void dispose() {
      graph.disposeEdgeMap(selected);
      graph = null;
    }

    @Override
    public boolean isSelected(d e) {
      return selected.getBool(e);
    }

  }

  /**
   * Name of the data provider that maps each node of a copy to its original node.
   */
  private static final String KEY = "GTF_COPY";

  private static HashMap<h, s> graph2NodeMap = new HashMap<h, s>();
  private static HashMap<h, h> copy2Original =
      new HashMap<h, h>();

  public static p getOriginalNode(p copyNode) {
    return (p) copyNode.e().getDataProvider(KEY).get(copyNode);
  }

  public static p getCopiedNode(p originalNode) {
    for (Map.Entry<h, h> entry : copy2Original.entrySet()) {
      if (entry.getValue() == originalNode.e()) {
        return (p) graph2NodeMap.get(entry.getKey()).get(originalNode);
      }
    }
    return null;
  }

  public static s getMappingToOriginal(h copy) {
    return (s) copy.getDataProvider(KEY);
  }

  public static s getMappingToCopy(h copy) {
    return graph2NodeMap.get(copy);
  }

  public static void disposeGraph(h graph) {
    graph.disposeNodeMap(getMappingToOriginal(graph));
    h original = copy2Original.get(graph);
    original.disposeNodeMap(getMappingToCopy(graph));
    graph2NodeMap.remove(graph);
    copy2Original.remove(graph);
  }

  public static h createUndirectedSimpleGraph(h graph) {
    return createUndirectedSimpleGraph(graph, null);
  }

  /**
   * Copies every node. A null selector keeps every edge; otherwise, edges that es does not select
   * are dropped.
   */
  public static h createUndirectedSimpleGraph(h graph, EdgeSelector es) {
    h copy = new h();
    s originalMap = copy.createNodeMap();
    s copyMap = graph.createNodeMap();
    copy.addDataProvider(KEY, originalMap);
    // The copy stays referenced from this static map until its entry is removed.
    graph2NodeMap.put(copy, copyMap);
    copy2Original.put(copy, graph);

    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      p v = nc.node();
      p copyV = copy.createNode();
      originalMap.set(copyV, v);
      copyMap.set(v, copyV);
    }

    // scratch[copyT] == copyV records that copyV already has an edge to copyT, so parallel edges
    // collapse into one.
    s scratch = copy.createNodeMap();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      p source = nc.node();
      p copyV = (p) copyMap.get(source);

      for (e ec = copyV.k(); ec.ok(); ec.next()) {
        scratch.set(ec.edge().a(source), copyV);
      }
      for (e ec = source.l(); ec.ok(); ec.next()) {
        if (es == null || es.isSelected(ec.edge())) {
          p target = ec.edge().a(source);
          p copyT = (p) copyMap.get(target);

          Object in = scratch.get(copyT);
          if (in == null || !copyV.equals(in)) {
            copy.createEdge(copyV, copyT);
            scratch.set(copyT, copyV);
          }
        }
      }
    }
    copy.disposeNodeMap(scratch);

    return copy;
  }
}
