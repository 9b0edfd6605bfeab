package de.caldenia.transformation.spine;

import de.caldenia.transformation.spine.EdgeList.EdgeListIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class IterativeSpine extends Spine {

    public IterativeSpine() {
        super("Iterative");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void calcSpine(DirAcyGraph graph, Dominance dominance) {
        m_iter = 0;
        // Nodes already found dominated by Dominance are left out from the start.
        HashSet<Integer> hs = new HashSet<>(dominance.getQueue());
        LinkedList<Integer> remI = new LinkedList<>();
        int[] count = new int[graph.m()];
        start();
        // With nothing dominated, the spine is the whole graph.
        if (hs.isEmpty()) {
            end();
            m_n = graph.n();
            m_m = graph.m();
            return;
        }

        // remaining degree of each node, i.e. how often it occurs in an
        // inAdj or an outAdj
        int[] degOriginal = new int[graph.n()];
        // adjacency lists of in edges
        EdgeList[] inAdj = new EdgeList[graph.n()];
        // adjacency lists of out edges
        EdgeList[] outAdj = new EdgeList[graph.n()];
        // addFirst leaves remI in descending node order, the same order Dominance used to count
        // triangles.
        for (int i = 0; i < graph.n(); i++) {
            if (!hs.contains(i)) {
                remI.addFirst(i);
                // building inEdge list
                EdgeList edges = new EdgeList();
                for (GraphEdge e : graph.inEdges(i)) {
                    if (!hs.contains(e.source())) {
                        edges.addLast(e);
                    }
                }
                inAdj[i] = edges;
                edges = new EdgeList();
                for (GraphEdge e : graph.outEdges(i)) {
                    if (!hs.contains(e.target())) {
                        edges.addLast(e);
                    }
                }
                outAdj[i] = edges;
                // Counts only edges between nodes that are not dominated.
                degOriginal[i] += outAdj[i].size() + inAdj[i].size();
            }
        }
        // create a set of vertices, which will be dominated in next steps
        HashSet<Integer> rem = new HashSet<>();
        GraphEdge[] neighbors = new GraphEdge[graph.n()];
        do {
            // Nodes removed in the previous round. Their edges are unlinked lazily during the
            // scans below.
            HashSet<Integer> hsRem = rem;
            rem = new HashSet<>();

            // A single remaining node forms a spine with no edges.
            if (remI.size() == 1) {
                end();
                m_n = 1;
                m_m = 0;
                return;
            }
            m_iter++;

            // Triangle counts are rebuilt from scratch each round over the graph that remains.
            if (!hsRem.isEmpty()) {
                // If it isn't the first loop, reset counts
                for (int i = 0; i < count.length; i++) {
                    count[i] = 0;
                }
            }

            for (Iterator<Integer> it = remI.iterator(); it.hasNext();) {
                int v = it.next();
                EdgeList ie = inAdj[v];
                for (EdgeListIterator it2 = ie.iterator(); it2.hasNext();) {
                    GraphEdge e = it2.next();
                    if (hsRem.contains(e.source())) {
                        // make sure, that there are no nodes of past removes
                        it2.remove();
                    } else {
                        // store edges in array for fast search by nodeID
                        neighbors[e.source()] = e;
                    }
                }

                for (EdgeListIterator d = ie.iterator(); d.hasNext();) {
                    GraphEdge in = d.next();
                    neighbors[in.source()] = null;
                    int e = in.source();
                    EdgeList list = outAdj[e];
                    for (EdgeListIterator f = list.iterator(); f.hasNext();) {
                        // Go through the out edges of e up to the edge onto
                        // the current node
                        GraphEdge out = f.next();
                        if (hsRem.contains(out.target())) {
                            // make sure, that there are no nodes of past
                            // removes
                            f.remove();
                        } else if (out.target() == v) {
                            // Edges are sorted, so we don't need to check
                            // degrees individ.
                            break;
                        } else {
                            GraphEdge alternative = neighbors[out.target()];
                            // test, if a triangle can be formed
                            if (alternative != null) {
                                count[out.index()]++;
                                count[alternative.index()]++;
                                count[in.index()]++;
                            }
                        }
                    }
                    double sum = count[in.index()];
                    // Same domination test as in Dominance. rem is a set, so marking a node twice
                    // has no effect.
                    if (degOriginal[v] - 1 == sum) {
                        rem.add(v);
                    } else if (degOriginal[e] - 1 == sum) {
                        rem.add(e);
                    }
                }

                // The node leaves remI at once, but its edge lists stay in place until the end of
                // the round, so later counts in this round still include it.
                if (rem.contains(v)) {
                    it.remove();
                    continue;
                }
            }

            // adjust the degrees of its neighbors
            for (int i : rem) {
                // Neighbours keep their own edges to i. Those edges are purged next round, when i
                // is in hsRem.
                updateDegrees(degOriginal, inAdj[i], outAdj[i]);
                inAdj[i] = null;
                outAdj[i] = null;
            }

        } while (!rem.isEmpty());

        end();

        m_n = 0;
        m_m = 0;

        // filter spine size
        boolean[] visited = new boolean[graph.n()];
        // Nodes whose remaining degree dropped to 0 do not belong to the spine.
        for (int v : remI) {
            if (degOriginal[v] > 0) {
                m_n++;
                visited[v] = true;
            }
        }

        // The last round removed nothing and purged all edges to earlier removals. Each remaining
        // edge is therefore counted once, at its target.
        for (int v : remI) {
            if (degOriginal[v] > 0) {
                EdgeList edges = inAdj[v];
                for (EdgeListIterator it = edges.iterator(); it.hasNext();) {
                    GraphEdge e = it.next();
                    if (visited[e.opposite(v)]) {
                        m_m++;
                    }
                }
            }
        }
    }

    private void updateDegrees(int[] degree, EdgeList inList, EdgeList outList) {
        for (EdgeListIterator it = inList.iterator(); it.hasNext();) {
            degree[it.next().source()]--;
        }
        for (EdgeListIterator it = outList.iterator(); it.hasNext();) {
            degree[it.next().target()]--;
        }
    }



}
