/*
 * Removes the nodes that Dominance queued one by one, updating remaining degrees and per-edge
 * triangle counts and queueing neighbours that become dominated. It then reports the remaining
 * nodes and edges and the summed original degree of the removed nodes. Each node's edges are held
 * in an array ordered from the highest-numbered, and so highest-degree, other end down. Edges to
 * removed nodes are swapped into a front prefix whose length void_pos holds.
 */
package de.caldenia.transformation.spine;

import java.util.LinkedList;

public class SimpleArraySpine extends Spine {

    public SimpleArraySpine() {
        super("Simple Spine Array");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void calcSpine(DirAcyGraph graph, Dominance dom) {
        LinkedList<Integer> remI = dom.getQueue();
        boolean[] dominated = dom.getDominated();
        double[] eTria = dom.getETria();
        start();
        int[] degree = new int[graph.n()];
        GraphEdge[][] adj = new GraphEdge[graph.n()][];
        int[] void_pos = new int[graph.n()];

        for (int v = graph.n() - 1; v >= 0; v--) {
            int deg = graph.deg(v);
            degree[v] = deg;
            GraphEdge[] nodeEdges = new GraphEdge[deg];
            // Filling from the back, first with ascending in-edges and then with ascending
            // out-edges, leaves the array in descending order of the other end: an in-edge from 1
            // and out-edges to 5 and 7 give 7, 5, 1.
            for (GraphEdge e : graph.inEdges(v)) {
                nodeEdges[--deg] = e;
            }
            for (GraphEdge e : graph.outEdges(v)) {
                nodeEdges[--deg] = e;
            }
            adj[v] = nodeEdges;
        }
        boolean[] fT = new boolean[graph.n()];
        while (!remI.isEmpty()) {

            int k = remI.removeFirst();
            GraphEdge[] nodeEdges = adj[k];
            degree[k] = 0;
            for (int i = void_pos[k]; i < nodeEdges.length; i++) {
                GraphEdge e = nodeEdges[i];
                int opp = e.opposite(k);
                if (degree[opp] != 0) {
                    fT[opp] = true;
                    degree[opp]--;
                } else {
                    // The edge it is swapped with was already visited, so the loop skips nothing.
                    removeElement(void_pos, k, nodeEdges, i, e);
                }
            }
            for (int i = void_pos[k]; i < nodeEdges.length; i++) {
                int oppo = nodeEdges[i].opposite(k);
                GraphEdge[] oppEdges = adj[oppo];
                int degreeU = degree[oppo];

                for (int j = void_pos[oppo]; j < oppEdges.length; j++) {
                    GraphEdge closeEdge = oppEdges[j];
                    int other = closeEdge.opposite(oppo);
                    // Relies on the array order: the first neighbour whose original degree is
                    // below oppo's remaining degree ends the scan.
                    if (graph.deg(other) < degreeU) {
                        // we found a lower degree neighbor: ordered list, so
                        // jump out here
                        // all neighbors with same degree are already being
                        // checked
                        break;
                    } else if (degree[other] == 0) {
                        removeElement(void_pos, oppo, oppEdges, j, closeEdge);
                    } else {
                        // adjust eTria
                        if (fT[other]) {
                            // A triangle lost through k costs the edge a whole unit when oppo's
                            // original degree is below other's remaining degree, and only half
                            // otherwise.
                            if (graph.deg(oppo) < degree[other]) {
                                eTria[closeEdge.index()]--;
                            } else {
                                eTria[closeEdge.index()] -= 0.5;
                            }
                        }
                        // Queues oppo when its remaining degree minus one equals the whole part of
                        // the edge's triangle count: degreeU 3 with eTria 2.5 gives floor 2.
                        if (degreeU - 1 == Math.floor(eTria[closeEdge.index()])
                                && !dominated[other] && !dominated[oppo]) {
                            remI.add(oppo);
                            dominated[oppo] = true;
                        }
                    }
                }
            }
            for (int j = void_pos[k]; j < nodeEdges.length; j++) {
                fT[nodeEdges[j].opposite(k)] = false;
            }
            // A released array marks k as removed for the edge count below.
            adj[k] = null;
        }

        end();
        m_n = graph.n();
        m_m = 0;
        m_degRem = 0;
        for (int i = graph.n() - 1; i >= 0; i--) {
            if (degree[i] == 0) {
                m_n--;
                m_degRem += graph.deg(i);
            }
            if (adj[i] != null) {
                GraphEdge[] nodeEdges = adj[i];
                for (GraphEdge e : nodeEdges) {
                    if (!dominated[e.opposite(i)]) {
                        m_m++;
                    }
                }
            }
        }
        // Each counted edge joins two undominated nodes whose arrays both survive, so it was
        // counted once from each end.
        m_m = m_m / 2;
    }

    // moves the edge at position i to the front part of removed edges
    private void removeElement(int[] void_pos, int k, GraphEdge[] nodeEdges,
            int i, GraphEdge e) {
        nodeEdges[i] = nodeEdges[void_pos[k]];
        nodeEdges[void_pos[k]] = e;

        void_pos[k]++;
    }

}
