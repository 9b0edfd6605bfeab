package de.caldenia.transformation.spine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements a directed acyclic graph, which is built from an undirected
 * general graph of the class {@link IOGraph}. The nodes are renumbered in
 * ascending order of their degree and every edge is directed from the node
 * with the lower number to the node with the higher number, so the graph is
 * acyclic. The graph only represents the biggest connected component, all
 * other nodes and their edges are removed.
 * 
 * @see IOGraph
 */
public class DirAcyGraph {

    private int m_edgeCount = 0;
    private int[] m_degree;
    ArrayList<GraphEdge>[] m_inEdges, m_outEdges;

    /**
     * 
     * @param graph
     *            The undirected input graph.
     */
    public DirAcyGraph(IOGraph graph) {
        // Node ids of the largest component in breadth-first order. An empty input graph gives an
        // empty array.
        Integer[] largest = getLargestComp(graph);
        final IOGraph g = graph;
        // Position in this sorted array becomes the new node number, so lower numbers mean lower
        // or equal degree. Arrays.sort on objects is stable, so nodes of equal degree keep their
        // breadth-first order.
        Arrays.sort(largest, new Comparator<Integer>() {

            @Override
            public int compare(Integer arg0, Integer arg1) {
                return Integer.compare(g.degree(arg0), g.degree(arg1));
            }
        });

        // Maps an input node id to its new number. Nodes outside the component keep -1. They are
        // never looked up below, because a component contains all neighbours of its nodes.
        int[] order = new int[graph.n()];
        Arrays.fill(order, -1);

        for (int i = 0; i < largest.length; i++) {
            order[largest[i]] = i;
        }

        m_inEdges = new ArrayList[largest.length];
        m_outEdges = new ArrayList[largest.length];

        init(m_inEdges, largest.length);
        init(m_outEdges, largest.length);

        m_degree = new int[largest.length];

        int curIndex = 0;
        // Every undirected edge is met once from each end, and j > cur keeps only one copy,
        // directed from the lower to the higher number. Edge indices run densely from 0 to m()-1,
        // because Dominance and the spine classes use them as array positions.
        for (int cur = 0; cur < n(); cur++) {
            for (Integer i : graph.getNeighbors(largest[cur])) {
                int j = order[i];
                if (j > cur) {
                    GraphEdge e = new GraphEdge(cur, j, curIndex++);
                    m_outEdges[cur].add(e);
                    m_inEdges[j].add(e);
                    m_degree[cur]++;
                    m_degree[j]++;
                    m_edgeCount++;
                }
            }
        }
        // Lists are ordered by the number of the opposite node. Dominance and IterativeSpine rely
        // on out-edges ascending by target so they can stop scanning at the current node.
        sort(m_inEdges);
        sort(m_outEdges);
    }

    private void sort(ArrayList<GraphEdge>[] in) {
        for (int k = 0; k < n(); k++) {
            final int index = k;
            Collections.sort(in[k], new Comparator<GraphEdge>() {

                @Override
                public int compare(GraphEdge arg0, GraphEdge arg1) {
                    return Integer.compare(arg0.opposite(index), arg1
                            .opposite(index));
                }

            });
        }

    }

    private void init(ArrayList<GraphEdge>[] in, int k) {
        for (int i = 0; i < k; i++) {
            in[i] = new ArrayList<GraphEdge>();
        }
    }

    /**
     * Breadth-first search from every unvisited node. On equal sizes the strict comparison keeps
     * the component found first.
     */
    private Integer[] getLargestComp(IOGraph graph) {
        boolean[] used = new boolean[graph.n()];
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < graph.n(); i++) {
            if (!used[i]) {
                ArrayList<Integer> comp = new ArrayList<>();
                used[i] = true;
                comp.add(i);
                for (int k = 0; k < comp.size(); k++) {
                    for (int j : graph.getNeighbors(comp.get(k))) {
                        if (!used[j]) {
                            used[j] = true;
                            comp.add(j);
                        }
                    }
                }
                if (result.size() < comp.size()) {
                    result = comp;
                }
            }
        }

        Integer[] ret = new Integer[result.size()];
        for (int i = 0; i < result.size(); i++) {
            ret[i] = result.get(i);
        }
        return ret;
    }

    /**
     * Gives a list of all incoming edges of the requested node.
     * 
     * @param k
     *            The index of the requested node in this graph.
     * @return A list of all edges, which are oriented from a node with lower
     *         degree onto the requested node.
     */
    public List<GraphEdge> inEdges(int k) {
        return m_inEdges[k];
    }

    /**
     * Gives a list of all outgoing edges of the requested node.
     * 
     * @param k
     *            The index of the requested node in this graph.
     * @return A list of all edges, which are oriented from the requested node
     *         onto a node with higher degree.
     */
    public List<GraphEdge> outEdges(int k) {
        return m_outEdges[k];
    }

    /**
     * 
     * @return The number of nodes on this graph. This value should be smaller
     *         or equal to the node count of the complete input graph.
     */
    public int n() {
        // Counts only nodes of the largest component; input node ids do not carry over.
        return m_inEdges.length;
    }

    /**
     * 
     * @return The number of edges of the up-built graph. This edge count
     *         represents only the edges of the biggest connected component.
     */
    public int m() {
        return m_edgeCount;
    }

    /**
     * 
     * @param i
     *            The index of the node.
     * @return The degree of the specified node
     */
    public int deg(int i) {
        // In-degree plus out-degree. Parallel input edges are each counted, because each one
        // becomes a separate GraphEdge.
        return m_degree[i];
    }

}
