package de.caldenia.transformation.spine;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is used to determine, which nodes of a given {@link DirAcyGraph}
 * are dominated by adjacent nodes of higher degree. This information is stored
 * to work with it in the construction of the spine.
 * 
 * @see DirAcyGraph
 * @see Spine
 */
public class Dominance {

    /**
     * Triangle count per edge index. It is a double because the spine classes subtract 0.5 when
     * both ends of an edge have equal degree.
     */
    private final double[] m_eTria;
    private final LinkedList<Integer> m_queue;
    private final boolean[] m_dominated;

    /**
     * Set before the constructor body runs, so getTime also covers allocating the arrays.
     */
    private final long m_start = System.currentTimeMillis();
    private final long m_end;

    /**
     * Creates a Dominance object.
     * 
     * @param graph
     *            The given {@link DirAcyGraph}, on which the domination will be
     *            calculated.
     */
    public Dominance(DirAcyGraph graph) {
        m_eTria = new double[graph.m()];
        m_queue = new LinkedList<>();
        m_dominated = new boolean[graph.n()];
        calcDominance(graph);
        m_end = System.currentTimeMillis();
    }

    /**
     * 
     * @return The time that was needed, in seconds.
     */
    public double getTime() {
        return (m_end - m_start) / 1000d;
    }

    /**
     * This Array informs, how many triangles contain each edge.
     * 
     * @return Returns a copy of the Array, which is used internally.
     */
    public double[] getETria() {
        return Arrays.copyOf(m_eTria, m_eTria.length);
    }

    /**
     * This Array informs, which nodes are currently dominated.
     * 
     * @return Returns a copy of the Array, which is used internally.
     */
    public boolean[] getDominated() {
        return Arrays.copyOf(m_dominated, m_dominated.length);
    }

    /**
     * The queue contains the dominated nodes in the order they were found.
     * 
     * @return Returns a copy of the queue, which is used internally.
     */
    public LinkedList<Integer> getQueue() {
        return new LinkedList<>(m_queue);
    }

    private void calcDominance(DirAcyGraph graph) {

        GraphEdge[] neighbors = new GraphEdge[graph.n()];

        // Node 0 has no in-edges, so the loop stops at 1.
        for (int v = graph.n() - 1; v > 0; v--) {
            for (GraphEdge e : graph.inEdges(v)) {
                // Marks every in-neighbour of v with its edge to v, so adjacency to v can be
                // tested in constant time.
                neighbors[e.source()] = e;
            }
            // d stores one in edge
            for (GraphEdge d : graph.inEdges(v)) {
                // Unmarking the source before its scan leaves the array all null once v is
                // finished, ready for the next v.
                neighbors[d.source()] = null;
                int e = d.source();
                Iterator<GraphEdge> it = graph.outEdges(e).iterator();
                // edges are sorted, so we dont need to check degrees individ.
                while (it.hasNext()) {
                    // Stopping at v is enough: in-neighbours of v all have lower numbers than v.
                    GraphEdge f = it.next();
                    // the remaining out edges lead to higher numbered nodes
                    if (f.target() == v) {
                        break;
                    }
                    GraphEdge alternative = neighbors[f.target()];
                    // Test, if a triangle is seen
                    if (alternative != null) {
                        // Each triangle is counted exactly once, at its highest node v while
                        // scanning from its lowest node e.
                        m_eTria[f.index()]++;
                        m_eTria[alternative.index()]++;
                        m_eTria[d.index()]++;
                    }
                }
                // Because v runs downward and in-edges ascend by source, every triangle through d
                // has been counted by now. Example: deg(v) = 4 and sum = 3 means every other
                // neighbour of v is also adjacent to e, so e dominates v.
                double sum = m_eTria[d.index()];
                if (graph.deg(v) - 1 == sum && !m_dominated[v]) {
                    m_dominated[v] = true;
                    m_queue.add(v);
                } else if (graph.deg(e) - 1 == sum && !m_dominated[e]) {
                    m_dominated[e] = true;
                    m_queue.add(e);
                }
            }
        }
        // Queue entries and flags are set together above, so every queued node is expected to be
        // flagged.
        for (int k : m_queue) {
            if (!m_dominated[k]) {
                System.out.println("INIT IS WRONG");
            }
        }
    }

}
