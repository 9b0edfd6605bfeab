/*
 * Removes the nodes that Dominance queued one at a time, lowering neighbours' remaining degrees
 * and the triangle counts of their edges, and queues any neighbour that becomes dominated until
 * the queue runs dry. Edges sit in linked lists ordered from the highest-numbered, and so
 * highest-degree, other end down. Edges to removed nodes are unlinked lazily, whenever a scan
 * meets them.
 */
package de.caldenia.transformation.spine;

import de.caldenia.transformation.spine.EdgeList.EdgeListIterator;

import java.util.LinkedList;

public class SimpleListSpine extends Spine {

    public SimpleListSpine() {
        super("Simple Spine List");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void calcSpine(DirAcyGraph graph, Dominance dom) {
        LinkedList<Integer> remI = dom.getQueue();
        boolean[] dominated = dom.getDominated();
        double[] eTria = dom.getETria();
        start();

        EdgeList[] adj = new EdgeList[graph.n()];
        for (int k = graph.n() - 1; k >= 0; k--) {
            EdgeList edges = new EdgeList();
            for (GraphEdge e : graph.inEdges(k)) {
                // Prepending each ascending run reverses it: an in-edge from 1 followed by
                // out-edges to 5 and 7 ends up as 7, 5, 1.
                edges.addFirst(e);
            }
            for (GraphEdge e : graph.outEdges(k)) {
                edges.addFirst(e);
            }
            adj[k] = edges;
        }

        int[] degree = new int[graph.n()];
        boolean[] fT = new boolean[graph.n()];
        for (int i = graph.n() - 1; i >= 0; i--) {
            degree[i] = graph.deg(i);
        }

        while (!remI.isEmpty()) {

            int k = remI.removeFirst();

            EdgeList list = adj[k];
            EdgeListIterator it = list.iterator();
            degree[k] = 0;
            while (it.hasNext()) {
                GraphEdge e = it.next();
                int u = e.opposite(k);
                if (degree[u] != 0) {
                    fT[u] = true;
                    degree[u]--;
                } else {
                    // Dropping edges to removed nodes here means the later passes over k's list
                    // see only live neighbours.
                    it.remove();
                }
            }

            for (it = list.iterator(); it.hasNext();) {
                GraphEdge e = it.next();
                int u = e.opposite(k);
                EdgeListIterator itU = adj[u].iterator();
                int degreeU = degree[u];

                while (itU.hasNext()) {
                    GraphEdge eU = itU.next();
                    int u2 = eU.opposite(u);
                    // Because of the list order, the first neighbour whose original degree is
                    // below degreeU ends the scan.
                    if (graph.deg(u2) < degreeU) {
                        break;
                    } else if (degree[u2] == 0) {
                        itU.remove();
                    } else {
                        // adjust eTria
                        if (fT[u2]) {
                            // The triangle lost through k counts fully when u's original degree is
                            // below u2's remaining degree, and as half otherwise.
                            if (graph.deg(u) < degree[u2]) {
                                eTria[eU.index()]--;
                            } else {
                                eTria[eU.index()] -= 0.5;
                            }
                        }
                        // u is queued when degreeU minus one equals the whole part of eU's
                        // triangle count: degreeU 3 with eTria 2.5 gives floor 2.
                        if (degreeU - 1 == Math.floor(eTria[eU.index()])
                                && !dominated[u2] && !dominated[u]) {

                            remI.add(u);
                            dominated[u] = true;
                        }
                    }
                }
            }

            for (EdgeListIterator j = list.iterator(); j.hasNext();) {
                GraphEdge e = j.next();
                fT[e.opposite(k)] = false;
            }

            list.clear();
        }

        end();
        m_n = graph.n();
        m_m = 0;
        for (int i = graph.n() - 1; i >= 0; i--) {
            if (degree[i] == 0) {
                m_n--;
            } else {
                for (EdgeListIterator itA = adj[i].iterator(); itA.hasNext();) {
                    GraphEdge e = itA.next();
                    if (!dominated[e.opposite(i)]) {
                        m_m++;
                    }
                }
            }
        }
        // Each counted edge joins two undominated nodes that both kept their lists, so it was seen
        // from both ends.
        m_m = m_m / 2;
    }

}
