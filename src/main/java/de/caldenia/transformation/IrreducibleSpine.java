package de.caldenia.transformation;

import java.util.Comparator;
import java.util.LinkedList;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * this class calculates the irreducible spine of a given graph and prunes the graph, removing the
 * nodes that do not belong to it.
 */
public class IrreducibleSpine extends TransformationAlgorithm {

  private static Comparator<Node> comp = new Comparator<Node>() {
    @Override
    public int compare(Node p1, Node p2) {
      // sortNodes uses this ascending a() order, so later index positions follow it.
      return Integer.compare(p1.a(), p2.a());
    }
  };

  @Override
  protected void doTransformation() {

    Graph2D g = network.getGraph2D();

    g.firePreEvent();

    try {
      // sort the nodelist in g according to its degree
      g.sortNodes(comp);
      // make all undirected edges directed from lower degree to higher
      // degree

      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();

        network.makeDirected(e);

        if (e.c().d() > e.d().d()) {
          network.reverseDirection(e);
        }
      }

      // sort incoming and outgoing edges according to the degree of their
      // opposite endnode.
      for (Node n : g.getNodeArray()) {
        if (n.b() != 0) {
          n.a(new Comparator<Edge>() {

            @Override
            public int compare(Edge d1, Edge d2) {
              return Integer.compare(d1.c().d(), d2.c().d());
            }
          });
        }

        if (n.c() != 0) {
          n.b(new Comparator<Edge>() {

            @Override
            public int compare(Edge d1, Edge d2) {
              return Integer.compare(d1.d().d(), d2.d().d());
            }
          });
        }

      }

      // helper variables
      int N = g.N();
      boolean found[] = new boolean[N];
      LinkedList<Node> stack = new LinkedList<Node>();

      // Indexed by b(), so b() must lie in [0, E). Counts are doubles because halves are
      // subtracted below.
      double[] reducCount = new double[g.E()];
      Edge[] incomingEdge = new Edge[g.N()];
      Node[] nodes = g.getNodeArray();

      int j;
      Node v, w;
      EdgeCursor ec, e2;
      Edge e;

      // go through all vertices to determine the necessary arcs
      for (int i = nodes.length - 1; i > 0; i--) {
        v = nodes[i];
        // remember incoming edges
        // incomingEdge[w]==null means wv not in E

        for (ec = v.k(); ec.ok(); ec.next()) {
          incomingEdge[ec.edge().c().d()] = ec.edge();
        }
        // check for each incoming edge wv of v whether it is reducible.
        // if it is, we increment the reduciblecounter of each relevant
        // edge
        // if all edges at v are reducible we put v in the
        // queue.
        for (ec = v.k(); ec.ok(); ec.next()) {
          // clear the entry of the current edge (from some w to v)
          incomingEdge[ec.edge().c().d()] = null;
          // for checking whether the edge is reducible we go through
          // the outgoing edges of w
          e = ec.edge();
          w = e.c();

          // Only edges of w listed before the one back to v are examined, so this depends on the
          // sort done above.
          for (e2 = w.l(); e2.ok(); e2.next()) {
            // stop if we reached the edge wv
            if (e2.edge().d().equals(v)) {
              break;
            }

            Edge f = incomingEdge[e2.edge().d().d()];

            // if the current edge is reducible, we add a reduction
            // point to each relevant edge
            if (f != null) {
              // Each match adds one point to all three edges involved.
              reducCount[e2.edge().b()]++;
              reducCount[f.b()]++;
              reducCount[e.b()]++;

            }

          }
          // check if v or w should be added to the queue (no
          // reducible
          // edges left)
          double count = reducCount[e.b()];
          // The else-if queues at most one node per edge. found keeps any node from entering the
          // stack twice.
          if (v.a() - 1 == count && !found[v.d()]) {
            found[v.d()] = true;
            stack.add(v);
          } else if (w.a() - 1 == count && !found[w.d()]) {
            found[w.d()] = true;
            stack.add(w);
          }
        }

      }

      int[] curOuth = new int[g.N()];
      Edge[][] incidence = new Edge[g.N()][];
      int[] adjstart = new int[g.N()];
      int i;

      // set up the edge array entries of the nodes
      for (i = g.N() - 1; i >= 0; i--) {
        // incoming and outgoing edges of the node
        curOuth[i] = nodes[i].a();
        // Rows are filled back to front: first one group of edges, then the other.
        incidence[i] = new Edge[(curOuth[i] = nodes[i].a())];
        j = nodes[i].a();
        for (ec = nodes[i].k(); ec.ok(); ec.next()) {
          j--;
          incidence[i][j] = ec.edge();
        }

        for (ec = nodes[i].l(); ec.ok(); ec.next()) {
          j--;
          incidence[i][j] = ec.edge();
        }
      }

      boolean inred[] = new boolean[g.N()];

      // for all stacknodes do
      while (!stack.isEmpty()) {
        // get a node from the stack
        v = stack.removeFirst();
        // set all out-edges white
        Edge[] adj = incidence[v.d()];
        // A zero here tells the neighbours that v is gone.
        curOuth[v.d()] = 0;

        // remove the edges pointing to nodes without remaining edges
        // and mark all remaining targetnodes
        for (i = adjstart[v.d()]; i < adj.length; i++) {
          Edge f = adj[i];

          w = f.a(v);

          // if w is no longer adjacent to nodes we remove it from
          // the adjacency list of v
          if (curOuth[w.d()] == 0) {
            removeElement(adjstart, v, adj, i, f);
          }
          // otherwise we mark w as red and decrement the outdegree
          // of w
          else {
            inred[w.d()] = true;
            curOuth[w.d()]--;
          }
        }
        // for all white edges vw update the edges adjacent to w
        for (i = adjstart[v.d()]; i < adj.length; i++) {
          Edge ef = adj[i];
          w = ef.a(v);

          Edge[] adjw = incidence[w.d()];

          int wout = curOuth[w.d()];
          // for each remaining adjacent edge of w do
          for (j = adjstart[w.d()]; j < adjw.length; j++) {
            e = adjw[j];
            // stop once the degree of the opposite endnode is below
            // the current outdegree of w

            if (e.a(w).a() < wout) {
              break;
            }

            Node edgendnode = e.a(w);
            // if the current endnode is no longer adjacent to nodes
            // we remove it form the adjacencylist of w
            if (curOuth[edgendnode.d()] == 0) {
              removeElement(adjstart, w, adjw, j, e);
            }
            // otherwise update the reduction counter of the edge
            else {
              if (inred[edgendnode.d()]) {
                // in this case the graph used to contain a
                // digon
                // uw,wu, where u was in the stack;
                // we reduced it to a single edge u,w,
                // so we lower the edge's reduction counter
                if (w.a() >= curOuth[edgendnode.d()])
                  reducCount[e.b()] -= 0.5D;
                else
                  reducCount[e.b()] -= 1;
              }

              // add w to the stack if necessary
              double curcount = Math.floor(reducCount[e.b()]);
              if (wout - 1 == curcount && !found[edgendnode.d()] && !found[w.d()]) {
                stack.add(w);
                found[w.d()] = true;
              }
            }

          }

        }

        // Resetting the marks gives the next stack node a clean start.
        for (i = adjstart[v.d()]; i < adj.length; i++) {
          inred[adj[i].a(v).d()] = false;
        }
        // clear the adjacency entry of the stack node
        incidence[v.d()] = null;
      }

      // clear the graph
      // remove all nodes without remaining adjacent edges
      for (i = g.N() - 1; i >= 0; i--) {
        // Popped nodes have null rows. Other nodes are removed when no live entries remain.
        if (incidence[i] == null || incidence[i].length - adjstart[i] == 0) {
          g.removeNode(nodes[i]);
        }
      }
    } finally {
      g.firePostEvent();
    }

  }

  /**
   * Swaps entry i into the first live slot and advances adjstart, so live entries are always
   * adj[adjstart..end). The entry moved to i came from a slot already scanned, so no entry is
   * skipped.
   */
  private void removeElement(int[] adjstart, Node v, Edge[] adj, int i, Edge ef) {

    adj[i] = adj[adjstart[v.d()]];
    adj[adjstart[v.d()]] = ef;
    adjstart[v.d()]++;

  }

}
