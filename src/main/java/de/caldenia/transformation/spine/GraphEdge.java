/*
 * An immutable triple of source, target and edge index, all plain ints. Callers are expected to
 * number nodes and edges densely so the numbers work as array indices. opposite is the only logic
 * here.
 */
package de.caldenia.transformation.spine;

/**
 * An edge of a {@link DirAcyGraph}, directed from the node with the lower
 * number to the node with the higher number. Nodes and edges are plain
 * indices, so the index of an edge can serve as an array position.
 */
public class GraphEdge {

    private final int m_source;
    private final int m_target;
    private final int m_index;

    /**
     * 
     * @param source
     *            The number of the source node.
     * @param target
     *            The number of the target node.
     * @param index
     *            The number of this edge.
     */
    public GraphEdge(int source, int target, int index) {
        m_source = source;
        m_target = target;
        m_index = index;
    }

    public int source() {
        return m_source;
    }

    public int target() {
        return m_target;
    }

    /**
     * 
     * @param node
     *            One end of this edge.
     * @return The other end of this edge.
     */
    public int opposite(int node) {
        // Any node other than m_source, even one not on this edge, returns m_source. Callers must
        // pass an actual end.
        return node == m_source ? m_target : m_source;
    }

    public int index() {
        return m_index;
    }
}
