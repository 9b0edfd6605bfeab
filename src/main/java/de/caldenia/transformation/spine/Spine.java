/*
 * Gives spine implementations result fields and timing hooks. A subclass's calcSpine reads the
 * graph and dominance data, brackets its work with start() and end(), and fills in the counts for
 * nodes, edges, iterations and removed degree. The result fields start at zero until calcSpine
 * sets them.
 */
package de.caldenia.transformation.spine;

/**
 * Base of the algorithms computing the spine of a {@link DirAcyGraph}: the
 * graph that remains after the nodes dominated by a neighbour of higher
 * degree (see {@link Dominance}) are removed one after the other. An
 * implementation calls {@link #start()} and {@link #end()} around its work
 * and leaves the size of the spine in the protected fields.
 * 
 * @see Dominance
 */
public abstract class Spine {

    private long m_startTime;
    private long m_endTime;

    /** Number of nodes of the spine. */
    protected int m_n;
    /** Number of edges of the spine. */
    protected int m_m;
    /** Number of iterations needed (for iterative implementations). */
    protected int m_iter;
    /** Sum of the degrees of the removed nodes. */
    protected int m_degRem;

    /**
     * The name argument is not stored.
     */
    public Spine(String name) {
    }

    /**
     * Computes the spine.
     * 
     * @param graph
     *            The graph.
     * @param dominance
     *            The dominance information computed on this graph.
     */
    public abstract void calcSpine(DirAcyGraph graph, Dominance dominance);

    protected void start() {
        // Wall-clock milliseconds. m_endTime minus m_startTime gives the run time, once both have
        // been called in that order.
        m_startTime = System.currentTimeMillis();
    }

    protected void end() {
        m_endTime = System.currentTimeMillis();
    }
}
