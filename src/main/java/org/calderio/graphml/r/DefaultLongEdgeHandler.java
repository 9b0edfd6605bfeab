package org.calderio.graphml.r;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Default implementation: inserts unit-length dummy-node chains
 * along long edges, and collapses them back after layout.
 */
class DefaultLongEdgeHandler implements LongEdgeHandler
{
  public DefaultLongEdgeHandler()
  {
  }

  @Override
  public void splitLongEdges(LayoutGraph graph, NodeMap nodeLayer, NodeMap dummyNodes)
  {
    // visit edges in reverse order
    for (ListCell lc = graph.getEdgeList().lastCell(); lc != null; lc = lc.prev())
    {
      Edge e = (Edge) lc.info();
      createDummyNodes(graph, e, nodeLayer, dummyNodes);
    }
  }

  public Node createDummyNodes(LayoutGraph graph, Edge e, NodeMap layerMap, NodeMap dummyNodeMap)
  {
    Node src = e.source();
    Node tgt = e.target();
    // Same-layer and backward edges give 0 or less and are left as they are. For example, layers 2
    // to 5 give 3, so two dummies go in layers 3 and 4, joined by three segments.
    int length = layerMap.getInt(tgt) - layerMap.getInt(src);

    if (length <= 1)
    {
      // no dummy nodes needed
      return null;
    }

    // This factory map only marks the dummies. mergeLongEdges reads dummyNodeMap, which holds the
    // original edge.
    NodeMap dummyNodes = DummyNodeFactory.create(graph);

    Node lastDummy = null;
    for (Node prev = src; length > 1; length--)
    {
      // add a new dummy to the graph
      Node dummy = graph.createNode();

      // mark node as dummy node
      dummyNodes.set(dummy, DummyNodeFactory.DUMMY);

      // size of the dummy nodes
      graph.setSize(dummy, 1.0, 1.0);

      // location of the dummy nodes
      graph.setLocation(dummy, Point.ORIGIN);

      // connect the dummy to the last dummy or to source
      Edge se = graph.createEdge(prev, dummy);

      // the edge to the first dummy takes the source point of the original edge
      if (prev == src)
      {
        // Only the first segment takes the original source point; the last segment takes the
        // target point after the loop.
        graph.setSourcePointRel(se, graph.getSourcePointRel(e));
      }

      // mark layer of the dummy node
      layerMap.setInt(dummy, layerMap.getInt(prev) + 1);

      // remember the original edge of the dummy node
      dummyNodeMap.set(dummy, e);

      prev = dummy;
      lastDummy = dummy;
    }

    // connect the last dummy to the target
    graph.setTargetPointRel(graph.createEdge(lastDummy, tgt), graph.getTargetPointRel(e));

    // the original edge is no longer needed
    graph.hide(e);

    // lastDummy is never null here, since length > 1 makes the loop run at least once.
    return lastDummy;
  }

  @Override
  public void mergeLongEdges(LayoutGraph graph, NodeMap nodeLayer, NodeMap dummyNodes)
  {
    // reconnect all edges connecting dummy nodes
    NodeCursor nc = graph.nodes();
    Object o = null;
    for (; nc.ok(); nc.next())
    {
      Node n = nc.node();
      o = dummyNodes.get(n);
      if (o == null || graph.contains((Edge) o))
      {
        // n is not a dummy node or its original edge is already restored
        continue;
      }

      // walk back to the first dummy node of the chain
      Node first = n.firstEdge().source();

      // The walk stops at the first node not in dummyNodes, leaving n at the first dummy of the
      // chain.
      while (dummyNodes.get(first) != null)
      {
        n = first;
        first = n.firstEdge().source();
      }

      Edge e = (Edge) o;
      // Unhiding makes contains true for the other dummies of this chain, so each chain is merged
      // only once.
      graph.unhide(e);

      Edge f = n.firstEdge();
      ItemList path = new ItemList();

      while (dummyNodes.get(f.target()) != null)
      {
        Point srcPt = graph.getSourcePointAbs(f);
        path.add(srcPt);

        // insert all intermediate bend points
        path.splice(graph.getPointList(f));

        Point tgtPt = graph.getTargetPointAbs(f);
        // A segment whose end equals its start contributes only one point.
        if (!tgtPt.equals(srcPt))
        {
          path.add(tgtPt);
        }
        f = f.target().nextEdge();
      }

      Point srcPt = graph.getSourcePointAbs(f);
      path.add(srcPt);

      // insert all intermediate bend points
      path.splice(graph.getPointList(f));

      Point tgtPt = graph.getTargetPointAbs(f);
      if (!tgtPt.equals(srcPt))
      {
        // append tgtPt if it's a bendpoint, drop it if it equals srcPt
        path.add(tgtPt);
      }

      // The path lists each segment's end points and bends in chain order, from the original
      // source to the target.
      graph.setPath(e, path);
    }

    // remove dummy nodes
    nc = graph.nodes();
    // Dummies are removed only after all chains are merged, since merging reads their edges.
    while (nc.ok())
    {
      o = dummyNodes.get(nc.node());
      if (o != null)
      {
        graph.removeNode(nc.node());
      }
      nc.next();
    }
  }
}
