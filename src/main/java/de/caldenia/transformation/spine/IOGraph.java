package de.caldenia.transformation.spine;

import de.caldenia.base.Network;

import java.util.ArrayList;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;

/**
 * Implements a general undirected graph, which serves as input for a
 * {@link DirAcyGraph}.
 * 
 * @see DirAcyGraph
 */
public class IOGraph {

    /**
     * Each undirected edge is stored in both endpoints' lists. Duplicates are not filtered out, so
     * parallel edges raise the degree twice.
     */
    ArrayList<Integer>[] m_graph;
    int m;

    /**
     * 
     * @param n
     *            The number of nodes in the network
     */
    public IOGraph(int n) {
        m_graph = new ArrayList[n];
        for (int i = 0; i < n; i++) {
            m_graph[i] = new ArrayList<>();
        }
        m = 0;
    }

    /**
     * Builds the graph from the nodes and edges of a network.
     * 
     * @param net
     *            The input network.
     */
    public IOGraph(Network net) {
        Graph graph = net.getGraph2D();
        // The endpoint values passed to addEdge below index m_graph, so they must lie in 0..nodeCount()-1.
        m_graph = new ArrayList[graph.nodeCount()];
        for (int i = 0; i < graph.nodeCount(); i++) {
            m_graph[i] = new ArrayList<>();
        }
        EdgeCursor ec = graph.edges();
        while (ec.ok()) {
            addEdge(ec.edge().source().index(), ec.edge().target().index());
            ec.next();
        }
    }

    /**
     * How many edges in this graph have been included.
     * 
     * @return the number of edges
     */
    public int m() {
        return m;
    }

    /**
     * Edges must be undirected. That means that<br>
     * IO.addEdge(a,b);<br>
     * have the same effect as<br>
     * IO.addEdge(b,a);<br>
     * Self loops are ignored.
     * 
     * @param k
     *            start node of that edge
     * @param l
     *            end node of that edge
     */
    public void addEdge(int k, int l) {
        // Self loops are dropped here, so they count neither in m nor in any degree.
        if (k != l) {
            m++;
            m_graph[k].add(l);
            m_graph[l].add(k);
        }

    }

    /**
     * The nodes may only be named from 0 to n-1.
     * 
     * @param k
     *            The node requested
     * @return All incidental or adjacent nodes.
     */
    public ArrayList<Integer> getNeighbors(int k) {
        return m_graph[k];
    }

    /**
     * 
     * @param i
     *            The name of the node.
     * @return The number edges connected to this node.
     */
    public int degree(int i) {
        return m_graph[i].size();
    }

    /**
     * 
     * @return The number of nodes in this graph.
     */
    public int n() {
        return m_graph.length;
    }

}
