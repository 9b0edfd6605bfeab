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
      // sortNodes uses this ascending degree() order, so later index positions follow it.
      return Integer.compare(p1.degree(), p2.degree());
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

        if (e.source().index() > e.target().index()) {
          network.reverseDirection(e);
        }
      }

      // sort incoming and outgoing edges according to the degree of their
      // opposite endnode.
      for (Node n : g.getNodeArray()) {
        if (n.inDegree() != 0) {
          n.sortInEdges(new Comparator<Edge>() {

            @Override
            public int compare(Edge d1, Edge d2) {
              return Integer.compare(d1.source().index(), d2.source().index());
            }
          });
        }

        if (n.outDegree() != 0) {
          n.sortOutEdges(new Comparator<Edge>() {

            @Override
            public int compare(Edge d1, Edge d2) {
              return Integer.compare(d1.target().index(), d2.target().index());
            }
          });
        }

      }

      // helper variables
      int N = g.nodeCount();
      boolean found[] = new boolean[N];
      LinkedList<Node> stack = new LinkedList<Node>();

      // Indexed by index(), so index() must lie in [0, E). Counts are doubles because halves are
      // subtracted below.
      double[] reducCount = new double[g.edgeCount()];
      Edge[] incomingEdge = new Edge[g.nodeCount()];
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

        for (ec = v.inEdges(); ec.ok(); ec.next()) {
          incomingEdge[ec.edge().source().index()] = ec.edge();
        }
        // check for each incoming edge wv of v whether it is reducible.
        // if it is, we increment the reduciblecounter of each relevant
        // edge
        // if all edges at v are reducible we put v in the
        // queue.
        for (ec = v.inEdges(); ec.ok(); ec.next()) {
          // clear the entry of the current edge (from some w to v)
          incomingEdge[ec.edge().source().index()] = null;
          // for checking whether the edge is reducible we go through
          // the outgoing edges of w
          e = ec.edge();
          w = e.source();

          // Only edges of w listed before the one back to v are examined, so this depends on the
          // sort done above.
          for (e2 = w.outEdges(); e2.ok(); e2.next()) {
            // stop if we reached the edge wv
            if (e2.edge().target().equals(v)) {
              break;
            }

            Edge f = incomingEdge[e2.edge().target().index()];

            // if the current edge is reducible, we add a reduction
            // point to each relevant edge
            if (f != null) {
              // Each match adds one point to all three edges involved.
              reducCount[e2.edge().index()]++;
              reducCount[f.index()]++;
              reducCount[e.index()]++;

            }

          }
          // check if v or w should be added to the queue (no
          // reducible
          // edges left)
          double count = reducCount[e.index()];
          // The else-if queues at most one node per edge. found keeps any node from entering the
          // stack twice.
          if (v.degree() - 1 == count && !found[v.index()]) {
            found[v.index()] = true;
            stack.add(v);
          } else if (w.degree() - 1 == count && !found[w.index()]) {
            found[w.index()] = true;
            stack.add(w);
          }
        }

      }

      int[] curOuth = new int[g.nodeCount()];
      Edge[][] incidence = new Edge[g.nodeCount()][];
      int[] adjstart = new int[g.nodeCount()];
      int i;

      // set up the edge array entries of the nodes
      for (i = g.nodeCount() - 1; i >= 0; i--) {
        // incoming and outgoing edges of the node
        curOuth[i] = nodes[i].degree();
        // Rows are filled back to front: first one group of edges, then the other.
        incidence[i] = new Edge[(curOuth[i] = nodes[i].degree())];
        j = nodes[i].degree();
        for (ec = nodes[i].inEdges(); ec.ok(); ec.next()) {
          j--;
          incidence[i][j] = ec.edge();
        }

        for (ec = nodes[i].outEdges(); ec.ok(); ec.next()) {
          j--;
          incidence[i][j] = ec.edge();
        }
      }

      boolean inred[] = new boolean[g.nodeCount()];

      // for all stacknodes do
      while (!stack.isEmpty()) {
        // get a node from the stack
        v = stack.removeFirst();
        // set all out-edges white
        Edge[] adj = incidence[v.index()];
        // A zero here tells the neighbours that v is gone.
        curOuth[v.index()] = 0;

        // remove the edges pointing to nodes without remaining edges
        // and mark all remaining targetnodes
        for (i = adjstart[v.index()]; i < adj.length; i++) {
          Edge f = adj[i];

          w = f.opposite(v);

          // if w is no longer adjacent to nodes we remove it from
          // the adjacency list of v
          if (curOuth[w.index()] == 0) {
            removeElement(adjstart, v, adj, i, f);
          }
          // otherwise we mark w as red and decrement the outdegree
          // of w
          else {
            inred[w.index()] = true;
            curOuth[w.index()]--;
          }
        }
        // for all white edges vw update the edges adjacent to w
        for (i = adjstart[v.index()]; i < adj.length; i++) {
          Edge ef = adj[i];
          w = ef.opposite(v);

          Edge[] adjw = incidence[w.index()];

          int wout = curOuth[w.index()];
          // for each remaining adjacent edge of w do
          for (j = adjstart[w.index()]; j < adjw.length; j++) {
            e = adjw[j];
            // stop once the degree of the opposite endnode is below
            // the current outdegree of w

            if (e.opposite(w).degree() < wout) {
              break;
            }

            Node edgendnode = e.opposite(w);
            // if the current endnode is no longer adjacent to nodes
            // we remove it form the adjacencylist of w
            if (curOuth[edgendnode.index()] == 0) {
              removeElement(adjstart, w, adjw, j, e);
            }
            // otherwise update the reduction counter of the edge
            else {
              if (inred[edgendnode.index()]) {
                // in this case the graph used to contain a
                // digon
                // uw,wu, where u was in the stack;
                // we reduced it to a single edge u,w,
                // so we lower the edge's reduction counter
                if (w.degree() >= curOuth[edgendnode.index()])
                  reducCount[e.index()] -= 0.5D;
                else
                  reducCount[e.index()] -= 1;
              }

              // add w to the stack if necessary
              double curcount = Math.floor(reducCount[e.index()]);
              if (wout - 1 == curcount && !found[edgendnode.index()] && !found[w.index()]) {
                stack.add(w);
                found[w.index()] = true;
              }
            }

          }

        }

        // Resetting the marks gives the next stack node a clean start.
        for (i = adjstart[v.index()]; i < adj.length; i++) {
          inred[adj[i].opposite(v).index()] = false;
        }
        // clear the adjacency entry of the stack node
        incidence[v.index()] = null;
      }

      // clear the graph
      // remove all nodes without remaining adjacent edges
      for (i = g.nodeCount() - 1; i >= 0; i--) {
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

    adj[i] = adj[adjstart[v.index()]];
    adj[adjstart[v.index()]] = ef;
    adjstart[v.index()]++;

  }

}
