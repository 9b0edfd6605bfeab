package de.caldenia.transformation.edgeTransformation;

import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ScopedGraphHider;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.V;
import org.calderio.graphml.f.h;
import org.calderio.graphml.f.i;
import org.calderio.graphml.f.w;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.s;

public class TransitiveReduction extends TransformationAlgorithm {

  @Override
  protected void doTransformation() {
    V graph2d = network.getGraph2D();
    // early out: the reduction is applied to the graph directly
    if (h.a(graph2d)) {
      w.b(graph2d);
      return;
    }

    // components[i] holds the nodes with index i in originalComponentMap.
    r[] components = i.f(graph2d);

    s originalComponentMap = graph2d.createNodeMap();
    for (int i = 0; i < components.length; ++i) {
      r component = components[i];
      q vc = component.a();
      while (vc.ok()) {
        originalComponentMap.setInt(vc.node(), i);
        vc.next();
      }
    }

    Map<d, d> newEdgeMap = new HashMap<d, d>();
    Map<r, p> newNodeMap = new HashMap<r, p>();
    // try-with-resources closes gh before the finally block runs, so the hidden originals are back
    // before the cleanup.
    try (ScopedGraphHider gh = new ScopedGraphHider(graph2d)) {
      // hide all edges within the same component
      for (e ec = graph2d.edges(); ec.ok(); ec.next()) {
        d e = ec.edge();
        if (originalComponentMap.getInt(e.c()) == originalComponentMap.getInt(e.d())) {
          gh.hide(e);
        }
      }

      // create one node per component
      for (r component : components) {
        p v = graph2d.createNode();
        newNodeMap.put(component, v);
      }

      // recreate the remaining edges between the newly created nodes
      for (d e : graph2d.getEdgeArray()) {
        // Several original edges between the same two components become parallel edges.
        d newEdge = graph2d.createEdge(newNodeMap.get(components[originalComponentMap.getInt(e.c())]),
            newNodeMap.get(components[originalComponentMap.getInt(e.d())]));
        newEdgeMap.put(e, newEdge);
      }
      // hide the original nodes, so that only the component nodes remain
      for (r component : components) {
        q cur = component.a();
        while (cur.ok()) {
          gh.hide(cur.node());
          cur.next();
        }
        // gh will restore the hidden node and edges when it is closed.
      }
      w.b(graph2d);
    } finally {
      // return the graph into its original state.
      for (Map.Entry<d, d> edgeEntry : newEdgeMap.entrySet()) {
        // An original edge is removed when its replacement is no longer in the graph.
        if (!graph2d.contains(edgeEntry.getValue())) {
          graph2d.removeEdge(edgeEntry.getKey());
        }
      }
      for (Map.Entry<r, p> nodeEntry : newNodeMap.entrySet()) {
        // The component nodes are always removed, even if an exception was thrown.
        graph2d.removeNode(nodeEntry.getValue());
      }
    }
  }

}
