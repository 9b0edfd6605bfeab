package de.caldenia.visualization.layout.genealogy;

import de.caldenia.base.Network;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

/**
 * Collects edges whose reversal leaves the graph acyclic, then reverses them in the network.
 */
public class Cycles {

  private Set<d> list;

  protected Network net;

  public void setNetwork(Network net) {
    this.net = net;
  }

  protected void mainrun() {

    V graph = net.getGraph2D();
    list = new HashSet<d>();

    // Nodes are removed from a copy so the network keeps all of its nodes. edgeMap leads from copy
    // edges back to the originals.
    V copy = new V();

    s cache = graph.createNodeMap();

    for (p oldNode : graph.getNodeArray()) {
      p n = copy.createNode(graph.getRealizer(oldNode).createCopy());
      cache.set(oldNode, n);
    }

    g edgeMap = copy.createEdgeMap();
    for (d e : graph.getEdgeArray()) {
      p src = (p) cache.get(e.c());
      p trg = (p) cache.get(e.d());
      d loose = copy.createEdge(src, trg);

      edgeMap.set(loose, e);
    }

    // Each round strips nodes with b() == 0 and then with c() == 0 until none are left. It then
    // removes the node with the largest c() - b() and records its k() edges. At least one node
    // goes per round.
    while (copy.N() > 0) {
      boolean isDirty = true;
      while (isDirty) {
        isDirty = false;
        for (p n : copy.getNodeArray()) {
          if (n.b() == 0) {
            isDirty = true;
            copy.removeNode(n);
          }
        }
      }
      isDirty = true;
      while (isDirty) {
        isDirty = false;
        for (p n : copy.getNodeArray()) {
          if (n.c() == 0) {
            isDirty = true;
            copy.removeNode(n);
          }
        }
      }
      for (p n : copy.getNodeArray()) {
        if (n.a() == 0) {
          copy.removeNode(n);
        }
      }

      if (copy.N() == 0) {
        break;
      }

      p sink = null;
      int sinkScore = Integer.MIN_VALUE;

      for (p n : copy.getNodeArray()) {
        if (n.c() - n.b() > sinkScore) {
          sinkScore = n.c() - n.b();
          sink = n;
        }
      }
      for (e cursor = sink.k(); cursor.ok(); cursor.next()) {
        list.add((d) edgeMap.get(cursor.edge()));
      }

      copy.removeNode(sink);
    }

    // Reversal waits until the loop ends; the Set records each edge only once. Magenta marks the
    // reversed edges.
    for (d e : list) {
      net.getGraph2D().reverseEdge(e);
      net.getGraph2D().getRealizer(e).setLineColor(Color.MAGENTA);
    }
    net.getGraph2D().updateViews();
  }

  public Set<d> getEdgesToReverse() {
    return list;
  }
}
