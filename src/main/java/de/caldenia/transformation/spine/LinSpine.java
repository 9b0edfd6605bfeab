/*
 * Removes the nodes that Dominance queued, one at a time, and then counts the nodes still left
 * with a positive remaining degree. Each node's edges sit in buckets indexed by the other end's
 * degree, capped at the node's own degree. Removing a node lowers its neighbours' degrees, folds
 * their higher buckets down and rescans the bucket of each new degree. There, triangle counts
 * shrink and newly dominated neighbours join the queue.
 */
package de.caldenia.transformation.spine;

import de.caldenia.transformation.spine.EdgeList.EdgeListIterator;

import java.util.LinkedList;

public class LinSpine extends Spine {

    public LinSpine() {
        super("Lin");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void calcSpine(DirAcyGraph graph, Dominance dom) {
        LinkedList<Integer> remI = dom.getQueue();
        boolean[] dominated = dom.getDominated();
        double[] eTria = dom.getETria();
        start();

        // remaining degree
        int[] degree = new int[graph.n()];
        // bucket number of the node
        int[] bucketIdx = new int[graph.n()];
        // bucket-list. first dimension: nodes
        // second dimension: bucket of i depending on deg.
        EdgeList[][] bucketList = new EdgeList[graph.n()][];
        // init bucket-list
        for (int v = graph.n() - 1; v >= 0; v--) {
            int degCur = graph.deg(v);
            degree[v] = degCur;
            bucketIdx[v] = degCur;
            EdgeList[] cur = new EdgeList[degCur + 1];
            for (int i = 0; i <= degCur; i++) {
                cur[i] = new EdgeList();
            }
            for (GraphEdge e : graph.inEdges(v)) {
                // An edge to a node of higher degree goes into the top bucket: for a node of
                // degree 3, an edge to a node of degree 5 lands in bucket 3.
                int opp = Math.min(degCur, graph.deg(e.source()));
                cur[opp].addLast(e);
            }
            for (GraphEdge e : graph.outEdges(v)) {
                int opp = Math.min(degCur, graph.deg(e.target()));
                cur[opp].addLast(e);
            }
            // this list will be altered in future steps
            bucketList[v] = cur;
        }

        boolean[] fT = new boolean[graph.n()];
        EdgeList nodesClose = new EdgeList();
        // until there are no remaining nodes
        while (!remI.isEmpty()) {

            int k = remI.removeFirst();
            // A zero degree marks k as removed, so the later degree tests skip k and drop any edge
            // that leads to it.
            degree[k] = 0;
            EdgeList[] nodeBucket = bucketList[k];
            for (int i = bucketIdx[k]; i >= 0; i--) {
                EdgeList list = nodeBucket[i];
                for (EdgeListIterator it = list.iterator(); it.hasNext();) {
                    GraphEdge e = it.next();
                    int opp = e.opposite(k);
                    // Only neighbours still present lose a degree and are gathered in nodesClose,
                    // and fT flags them as adjacent to k for the triangle test below.
                    if (degree[opp] != 0) {
                        fT[opp] = true;
                        degree[opp]--;
                        nodesClose.addLast(e);
                    }
                }
                list.clear();
            }

            for (EdgeListIterator itO = nodesClose.iterator(); itO.hasNext();) {
                GraphEdge eOpp = itO.next();
                int oppo = eOpp.opposite(k);
                EdgeList[] bucketOpp = bucketList[oppo];
                int degreeU = degree[oppo];
                EdgeList neighbor = bucketOpp[degreeU];
                // The buckets above the new degree are appended to it, which keeps the cap at
                // degreeU: a neighbour falling from 4 to 3 gets bucket 4 merged into bucket 3.
                for (int i = bucketIdx[oppo]; i > degreeU; i--) {
                    neighbor.add(bucketOpp[i]);
                    bucketOpp[i].clear();
                }

                bucketIdx[oppo] = degreeU;

                for (EdgeListIterator itN = neighbor.iterator(); itN.hasNext();) {
                    GraphEdge closeEdge = itN.next();
                    int other = closeEdge.opposite(oppo);

                    if (degree[other] != 0) {
                        // if the next node (other) has a lower degree, then
                        // move the edge into the bucket of that degree.
                        if (degree[other] < degreeU) {
                            // An edge whose other end now has a lower degree moves into that lower
                            // bucket and leaves this scan.
                            bucketOpp[degree[other]].addLast(closeEdge);
                            itN.remove();
                            continue;
                        }
                        // adjust eTria
                        if (fT[other]) {
                            // If other was also adjacent to k, the triangle through k is lost. The
                            // edge then loses a whole triangle when the two remaining degrees
                            // differ and half of one when they are equal.
                            if (degreeU != degree[other]) {
                                eTria[closeEdge.index()]--;
                            } else {
                                eTria[closeEdge.index()] -= 0.5;
                            }
                        }

                        // oppo is queued when its remaining degree minus one equals the whole part
                        // of the edge's triangle count: degreeU 4 with eTria 3.5 gives floor 3. A
                        // node already dominated is never queued again.
                        if (degreeU - 1 == Math.floor(eTria[closeEdge.index()])
                                && !dominated[other] && !dominated[oppo]) {

                            remI.add(oppo);
                            dominated[oppo] = true;
                        }
                    } else {
                        // remove the edge to the already removed node
                        itN.remove();
                    }
                }
            }
            // clear fT
            for (EdgeListIterator it = nodesClose.iterator(); it.hasNext();) {
                GraphEdge e = it.next();
                fT[e.opposite(k)] = false;
            }
            nodesClose.clear();
        }
        end();

        m_n = graph.n();
        // Nodes that were removed, or that were left without edges, have degree 0 and are
        // subtracted from the total.
        for (int i = graph.n() - 1; i >= 0; i--) {
            if (degree[i] < 1) {
                m_n--;
            }
        }
    }

}
